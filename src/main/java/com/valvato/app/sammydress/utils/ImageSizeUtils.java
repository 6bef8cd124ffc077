package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image sizes: heights kept in proportion, pictures scaled down and encoded for upload.
 */
public final class ImageSizeUtils {

    /** the height that keeps width:height when the width becomes targetWidth */
    public static int getScaledHeight(int width, int height, int targetWidth) {
        return height * targetWidth / width;
    }

    /** the picture at uri, scaled to width x height */
    public static Bitmap scaleUri(Context context, Uri uri, int width, int height) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
        } finally {
            in.close();
        }
    }

    /** a base64 JPEG */
    public static String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
