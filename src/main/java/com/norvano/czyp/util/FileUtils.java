/*
 * Resolves a content or file Uri to a path, deletes files and directory trees, totals the bytes
 * under a directory, and creates temp image files in the external cache. Most failures are logged
 * or turned into null or 0. createTempImageUri instead throws IOException when storage is not
 * mounted or the file cannot be made.
 */
package com.norvano.czyp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norvano.czyp.App;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * <p>Description: 文件工具类</p>
 */
public class FileUtils {

    /**
     * Queries content Uris for the DATA column. Any exception, including one from a null cursor,
     * gives null, as do an empty result and a scheme other than content or file.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static void deleteFile(String file) {
        deleteRecursively(file, true);
    }

    /**
     * Children are always deleted with fileOnly true, so with fileOnly false everything beneath a
     * directory goes but the directory itself stays. A directory is removed only once it is empty,
     * so one whose child could not be deleted survives.
     */
    public static void deleteRecursively(String file, boolean fileOnly) {
        if (TextUtils.isEmpty(file)) return;
        try {
            File f = new File(file);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int n = 0; n < files.length; n++) {
                    deleteRecursively(files[n].getAbsolutePath(), true);
                }
            }
            if (fileOnly) {
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    if (f.listFiles().length == 0) f.delete(); // only delete empty dirs
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Sums file lengths recursively. Passing a plain file makes listFiles return null; the
     * resulting exception is caught and 0 is returned.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            File flist[] = file.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
        return size;
    }

    public static Uri createTempImageUri(String fileSuffix, String folder) throws IOException {
        if (!isSdCardMounted()) {
            throw new IOException("SD card not mounted");
        }
        File tmpFileDir = new File(App.appContext.getExternalCacheDir(), folder);
        if (!tmpFileDir.exists()) {
            tmpFileDir.mkdirs();
        }
        // createTempFile inserts a unique middle part; for example, suffix jpg gives
        // tmp_image_<unique>.jpg in the cache subfolder.
        File tmpFile = File.createTempFile("tmp_image_", "." + fileSuffix, tmpFileDir);
        return Uri.fromFile(tmpFile);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
