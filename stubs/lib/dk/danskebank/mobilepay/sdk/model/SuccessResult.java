package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

/**
 * Stand-in for a completed MobilePay payment.
 */
public class SuccessResult {

    private final String mSignature;
    private final String mOrderId;
    private final String mTransactionId;
    /**
     * Kept without a getter, unlike MobilePay's SuccessResult, which offers getAmountWithdrawn.
     */
    private final BigDecimal mAmountWithdrawn;

    public SuccessResult(String signature, String orderId, String transactionId, BigDecimal amountWithdrawn) {
        mSignature = signature;
        mOrderId = orderId;
        mTransactionId = transactionId;
        mAmountWithdrawn = amountWithdrawn;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }
}
