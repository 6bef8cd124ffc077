/*
 * Decodes image files downsampled to a requested size, optionally rotated upright from EXIF data.
 * It also shrinks bitmaps by re-encoding them as JPEG at falling quality until they fit a byte
 * limit.
 */
package com.valvato.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap loading and shrinking.
 */
public final class ImageUtils {
    /**
     * 102400 bytes, the JPEG size compressBitmap aims for.
     */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least reqWidth x reqHeight.
     *
     * @param rotate turns the picture upright as its EXIF orientation says
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth/outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both requested dimensions;
        // e.g. 4000x3000 with 1000x750 requested goes 1, 2, 4 and stops because 4000/8 is under
        // 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (!rotate || bitmap == null) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // Unreadable EXIF data leaves degrees at 0, so the unrotated bitmap is returned.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Lowers the JPEG quality until the picture takes at most 100 KB, and decodes it again. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Steps quality down by 10 from 100; the floor of 10 ends the loop even if the output is
        // still over the limit.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
