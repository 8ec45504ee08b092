// Stand-in for the AdMob SDK (no ad network here): what a banner is to its listener.
package com.google.ads;

public interface Ad {
}
