/*
 * Holds the fixed provider content URI whose last path segment is suggestions.
 */
package com.valvato.app.sammydress.db;

import android.net.Uri;

public class SuggestionsUri {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.valvato.app.sammydress.mycontentprovier/suggestions");
}
