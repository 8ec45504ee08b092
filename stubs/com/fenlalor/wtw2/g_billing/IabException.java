// Stand-in for Google Play in-app billing's helper (no Play store here): a failed billing call.
package com.fenlalor.wtw2.g_billing;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
