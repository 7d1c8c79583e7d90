/*
 * Resolves content URIs under two roots to read-only file descriptors: "files" maps straight into
 * the app's files dir, while "assets" first copies the asset into the cache dir under the same
 * relative path and opens that copy. Any other root, or a failed copy, ends in
 * FileNotFoundException. getType guesses a MIME type from the last path segment, and the provider
 * offers no query, insert, delete or update.
 */
package com.ixlazo.n38287;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Serves content://com.ixlazo.n38287.provider/assets/&lt;path&gt; from the app's assets and
 * .../files/&lt;path&gt; from its files dir, so the page and a downloaded bundle load alike.
 */
public class AssetsContentProvider extends ContentProvider {

    private static final String ASSETS = "assets";
    private static final String FILES = "files";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // For .../assets/www/index.html the segments are [assets, www, index.html], so root is
        // "assets".
        String root = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        // Drops the leading slash, the root and the slash after it: "/assets/www/index.html" has 6
        // + 2 = 8 characters cut, leaving "www/index.html".
        String path = uri.getPath().substring(root.length() + 2);

        if (FILES.equals(root)) {
            return open(new File(getContext().getFilesDir(), path));
        } else if (ASSETS.equals(root)) {
            // An asset may be compressed: it is served from a copy in the cache dir.
            File copy = new File(getContext().getCacheDir(), ASSETS + "/" + path);
            try {
                // Creates cache/assets/www first, or FileOutputStream could not create the copy.
                copy.getParentFile().mkdirs();
                InputStream in = getContext().getAssets().open(path);
                OutputStream out = new FileOutputStream(copy);
                // The copy is rewritten on every open, so it follows the asset as bundled.
                ByteStreams.copy(in, out);
                in.close();
                out.close();
            } catch (IOException e) {
                // A missing asset or a write failure surfaces as the exception that openFile
                // declares.
                throw new FileNotFoundException(uri + ": " + e.getMessage());
            }
            return open(copy);
        }
        throw new FileNotFoundException(uri.toString());
    }

    private static ParcelFileDescriptor open(File file) throws FileNotFoundException {
        // Opened read-only whatever mode the caller passes.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Based only on the file name's extension; an unknown extension yields null.
        return URLConnection.getFileNameMap().getContentTypeFor(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No rows are served; insert likewise gives no URI and delete and update report 0 rows
        // changed.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
