/*
 * Declares the Constants class, which has no fields or methods.
 */
package com.jalnetro.jalnetro.global;

public class Constants {
}
