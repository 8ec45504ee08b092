// Stand-in for Google Play in-app billing's helper (no Play store here): the outcome of a call.
package com.fenlalor.wtw2.g_billing;

public class IabResult {
    final boolean success;
    final String message;

    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
