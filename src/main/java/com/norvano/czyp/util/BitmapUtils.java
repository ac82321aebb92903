/*
 * Shrinks images to a size and byte limit. decodeSampledBitmap reads the EXIF rotation, then the
 * bounds, then decodes at a power-of-two sample size and rotates the result upright.
 * compressToMaxBytes then lowers JPEG quality until the output fits. compressWithRotation chains
 * the two after re-encoding a Bitmap to JPEG in memory. One InputStream is read three times, so it
 * must support reset() back to its start, as ByteArrayInputStream does.
 */
package com.norvano.czyp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap工具类
 */
public class BitmapUtils {

    /**
     * Returns null when decoding the re-encoded bytes fails. The passed bitmap stays alive, while
     * the sampled copy is recycled inside compressToMaxBytes.
     */
    public static byte[] compressWithRotation(Bitmap bitmap, int targetMaxWidthAndHeight, int targetMaxBytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        Bitmap temp = decodeSampledBitmap(new ByteArrayInputStream(bytes), targetMaxWidthAndHeight);
        if (temp != null) {
            return compressToMaxBytes(temp, targetMaxBytes);
        }
        return null;
    }

    /**
     * Reads in a fixed order (EXIF, bounds, pixels) and resets between reads. Returns null on
     * IOException or OutOfMemoryError, after logging it.
     */
    public static Bitmap decodeSampledBitmap(InputStream inputStream, int targetMaxWidthAndHeight) {
        Bitmap bitmap = null;
        // Read the image's orientation
        int orientation = getExifRotation(inputStream);
        orientation = orientation % 360;
        try {
            // Read the image's size without decoding it
            final int sampleSize = calculateSampleSize(inputStream, targetMaxWidthAndHeight);
            // Decode the image at given size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inTempStorage = new byte[16384];
            // Rewinds past the bounds-only read in calculateSampleSize; without this the decoder
            // would start at the end of the stream.
            inputStream.reset();
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // Rotate the bitmap if necessary
            if (orientation != 0) {
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Makes a rotated copy, whose width and height are swapped for 90 or 270 degrees,
                // then recycles the unrotated source to free its pixels.
                Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = tmpBitmap;
            }
        } catch (IOException e) {
            Logger.error("Error reading image: " + e.getMessage(), e);
            bitmap = null;
        } catch (OutOfMemoryError e) {
            Logger.error("OOM reading image: " + e.getMessage(), e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Mirrored orientations, an undefined tag,
     * a null stream or a read failure all give 0. It consumes the stream, so later reads must
     * reset first.
     */
    public static int getExifRotation(InputStream inputStream) {
        int orientation = 0;
        try {
            if (inputStream != null) {
                final ExifInterface ei = new ExifInterface(inputStream);
                switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                }
            }
        } catch (final IOException e) {
            Logger.error("Error getting Exif data", e);
        }
        return orientation;
    }

    /**
     * Doubles the sample size until both dimensions divided by it fit the target. For example,
     * 4000x3000 with a target of 1024 rejects 1 and 2 (2000 is too wide) and stops at 4
     * (1000x750). Only the bounds are decoded, so no pixel memory is used.
     */
    public static int calculateSampleSize(InputStream inputStream, int targetMaxWidthAndHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        inputStream.reset();
        BitmapFactory.decodeStream(inputStream, null, options);
        int sampleSize = 1;
        while (options.outHeight / sampleSize > targetMaxWidthAndHeight
                || options.outWidth / sampleSize > targetMaxWidthAndHeight) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * Encodes at quality 100, then at 80% of the previous quality (80, 64, 51, 40, 32, 25, 20, 16,
     * 12, 9, 7) while the output exceeds targetMaxBytes. After those 11 retries the last output is
     * returned even if it is still too large. The input bitmap is recycled, so callers must not
     * reuse it. Returns null on OutOfMemoryError.
     */
    public static byte[] compressToMaxBytes(Bitmap bitmap, int targetMaxBytes) {
        byte[] bytesArray = null;
        ByteArrayOutputStream bao = null;
        try {
            bao = new ByteArrayOutputStream();
            int options = 100;
            int cnt = 0;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bao);
            while (bao.toByteArray().length > targetMaxBytes) {
                if (cnt > 10) {
                    break;
                }
                cnt++;
                // Clears the buffer so each attempt's size is measured alone instead of being
                // appended to the previous output.
                bao.reset();
                options = (int) (options * 0.8);
                Logger.debug("options " + options);
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bao);
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bytesArray = bao.toByteArray();
        } catch (OutOfMemoryError e) {
            Logger.error("OOM " + e.getMessage(), e);
        } finally {
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArray;
    }
}
