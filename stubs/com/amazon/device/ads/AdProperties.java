// Stand-in for the Amazon Mobile Ads SDK (no ad network here).
package com.amazon.device.ads;

public class AdProperties {
}
