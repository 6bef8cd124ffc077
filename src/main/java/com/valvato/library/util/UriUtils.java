/*
 * Resolves a Uri to a file path: a file Uri gives its own path, a content Uri is queried for the
 * MediaStore DATA column, and any other scheme gives null.
 */
package com.valvato.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a file: or content: Uri.
 */
public final class UriUtils {
    /** null when the Uri names no file */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested, so index 0 below is that column; an empty
                // cursor or a failing query falls through to the null at the end.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on every path, including the early return
                // above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
