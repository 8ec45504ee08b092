package com.fenlalor.wtw2.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlalor.wtw2.util.CachedFile;
import com.fenlalor.wtw2.util.Utils;

import java.io.File;

/**
 * Remote images kept in the app's cache folder, each for the time its TTL gives.
 */
public class ImageCache {

    public enum TTL {
        Week(7L * 24 * 60 * 60 * 1000);

        final long millis;

        TTL(long millis) {
            this.millis = millis;
        }
    }

    static File getFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, Utils.md5(url));
    }

    public static boolean isCached(Context context, String url, TTL ttl) {
        File file = getFile(context, url);
        return file.exists() && System.currentTimeMillis() - file.lastModified() < ttl.millis;
    }

    /**
     * Fetches the image unless a copy within the TTL is cached; null when it can't be had.
     */
    public static Bitmap getImage(Context context, String url, TTL ttl) {
        final File file = getFile(context, url);
        final boolean[] ok = {true};
        new CachedFile(context, file.getPath(), url, new CachedFile.CachedFileListener() {
            public void onGotFile(File f) {}
            public void onUpdateFile(File f) {}
            public void onError(Throwable e) {
                ok[0] = false;
            }
        }, ttl.millis).run();
        return ok[0] ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
