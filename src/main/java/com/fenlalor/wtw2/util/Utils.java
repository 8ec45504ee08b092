/*
 * Static helpers with no shared state: reading a stream into text, MD5 hex names, app storage
 * folders, storage and package checks, and the physical screen diagonal.
 */
package com.fenlalor.wtw2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Utils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readFully(InputStream ins) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = ins.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            ins.close();
        }
        // Decoding once, after all bytes are gathered, keeps a multibyte UTF-8 character intact
        // even when it spans two reads.
        return out.toString("UTF-8");
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits, so byte 0x0a gives "0a" and the 16-byte digest always gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only turns the checked
            // exceptions into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    public static File getInternalStorageDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getExternalStorageDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        dir.mkdirs();
        return dir;
    }

    public static long getInternalStorageFreeSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    /**
     * True when external storage is mounted, and writable if that is asked for.
     */
    public static boolean hasExternalStorage(boolean writable) {
        String state = Environment.getExternalStorageState();
        // Example: a read-only mount gives true when writable is false and false when it is true.
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for basic info only; whether the lookup succeeds is the whole test.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The screen's diagonal in inches.
     */
    public static float getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float w = dm.widthPixels / dm.xdpi;
        float h = dm.heightPixels / dm.ydpi;
        // Pixels divided by each axis's physical dpi give inches: 480x800 at 240 dpi gives sides
        // of 2 and 3.33 inches, so sqrt(4 + 11.11) is about 3.89.
        return (float) Math.sqrt(w * w + h * h);
    }
}
