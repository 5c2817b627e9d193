package dk.danskebank.mobilepay.sdk.model;

/**
 * Stand-in for a failed MobilePay payment.
 */
public class FailureResult {

    private final String mErrorMessage;

    public FailureResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
