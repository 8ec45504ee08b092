/*
 * Keeps a disk copy of one URL fresh. run() works synchronously on the calling thread and compares
 * the file's age with the TTL in milliseconds. It then either reports the existing file, or
 * streams the URL into a .tmp sibling and renames that over the target. The listener is the only
 * output, since every Exception is caught and passed to onError. setData can point the same object
 * at another path and URL before a later run.
 */
package com.fenlalor.wtw2.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A local copy of a remote file. run() downloads url into path unless a copy younger than ttl
 * milliseconds is already there, and tells the listener which of the two happened.
 */
public class CachedFile implements Runnable {

    public interface CachedFileListener {
        void onGotFile(File file);
        void onUpdateFile(File file);
        void onError(Throwable e);
    }

    Context mContext;
    String mPath;
    String mUrl;
    CachedFileListener mListener;
    long mTtl;

    public CachedFile(Context context, String path, String url, CachedFileListener listener, long ttl) {
        mContext = context;
        mListener = listener;
        mTtl = ttl;
        setData(path, url);
    }

    public void setData(String path, String url) {
        mPath = path;
        mUrl = url;
    }

    @Override
    public void run() {
        File file = new File(mPath);
        // Age is measured from the file's modification time; with a one-week TTL of 604800000 ms,
        // an eight-day-old file is fetched again.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < mTtl) {
            mListener.onGotFile(file);
            return;
        }
        // Written to a temporary file first, so a broken download never stands as the file.
        File tmp = new File(mPath + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                // Any status but 200, such as 404 or 500, becomes an error before a byte is
                // written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + mUrl);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // A failed rename is raised as an error, so the catch below deletes the temporary file
            // and reports onError.
            if (!tmp.renameTo(file)) {
                throw new IOException("can't write " + mPath);
            }
            mListener.onUpdateFile(file);
        } catch (Exception e) {
            tmp.delete();
            mListener.onError(e);
        }
    }
}
