package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

/**
 * Stand-in for a MobilePay payment to ask for.
 */
public class Payment {

    private BigDecimal mProductPrice;
    private String mProductName;
    private String mReceiptMessage;
    private String mOrderId;

    public BigDecimal getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        mProductPrice = productPrice;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setReceiptMessage(String receiptMessage) {
        mReceiptMessage = receiptMessage;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }
}
