/*
 * Holds the name string of one custom permission in a nested permission class.
 */
package com.jalnetro.jalnetro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalnetro.takiikbenhavn.gcm.permission.C2D_MESSAGE";
  }
}
