/*
 * An immutable pair of a response code and a message. Success means exactly code 0, so every other
 * code, positive or negative, counts as a failure.
 */
package com.fenmenia.CrazyBird.util;

/**
 * The outcome of an in-app billing operation: the billing response code (0 is success, the
 * negative codes are IabHelper's own) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
