/*
 * Assigns six names distinct int constants, numbered consecutively from zero.
 */
package com.jalnetro.jalnetro;

public class BR {
  public static final int _all = 0;

  public static final int isPostcodeEmpty = 1;

  public static final int item = 2;

  public static final int validator = 3;

  public static final int viewModel = 4;

  public static final int viewmodel = 5;
}
