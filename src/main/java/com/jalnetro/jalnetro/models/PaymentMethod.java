/*
 * Holds one payment option that Gson fills from the JSON keys PaymentTypeId, PaidBy, SubType and
 * Fee, readable through getters only. The PayPal nonce has no SerializedName, starts as an empty
 * string and changes only through its setter.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {

    @SerializedName("PaymentTypeId")
    private int paymentTypeId;

    @SerializedName("PaidBy")
    private int paidBy;

    @SerializedName("SubType")
    private String subtype;

    @SerializedName("Fee")
    private double fee;

    public int getPaymentTypeId() { return paymentTypeId; }

    public int getPaidBy() {
        return paidBy;
    }

    public String getSubtype() {
        return subtype;
    }

    public double getFee() {
        return fee;
    }

    //paypal
    private String payPalNonce = "";
    public String getPayPalNonce() {
        return payPalNonce;
    }
    public void setPayPalNonce(String paypalNonce) {
        payPalNonce = paypalNonce;
    }
}
