// Stand-in for the AdMob SDK (no ad network here): an ad request.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
