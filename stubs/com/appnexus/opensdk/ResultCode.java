// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): why an ad request failed,
// as AdListener.onAdRequestFailed is told.
package com.appnexus.opensdk;

public class ResultCode {

    private final String message;

    ResultCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
