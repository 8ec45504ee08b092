// Stand-in for the Base64 class that ships with Google Play in-app billing's helper: hands on to
// the platform's Base64.
package com.fenlalor.wtw2.g_billing;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
