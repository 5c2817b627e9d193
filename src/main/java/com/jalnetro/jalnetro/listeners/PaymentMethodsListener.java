package com.jalnetro.jalnetro.listeners;

/**
 * Events of the payment-method panel: the user cancelled it, or its payment methods and fees
 * arrived.
 */
public interface PaymentMethodsListener {

    void onCancelClicked();

    void onDataLoaded();
}
