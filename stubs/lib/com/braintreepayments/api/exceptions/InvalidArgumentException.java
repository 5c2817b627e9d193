package com.braintreepayments.api.exceptions;

/**
 * Stand-in for Braintree's error for an unusable client token.
 */
public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
