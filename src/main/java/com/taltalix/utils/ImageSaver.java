/*
 * Saves a bitmap as a JPEG in the app's private "AppImages" directory and returns the file's
 * absolute path, or null when writing fails. saveImage passes straight to saveBitmapToFile, which
 * gets its path from buildFilePath. That path is a subfolder named by AppUtils.encodeName of the
 * given name, holding a file named by that same encoded name or by the raw name.
 */
package com.taltalix.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageSaver {

    private static SimpleDateFormat SIMPLE_DATE_FORMATTER = new SimpleDateFormat("yyyymmddhhmmss", Locale.getDefault());

    /**
     * Returns null when the file could not be written.
     */
    private String saveBitmapToFile(Context context, String directoryName, Bitmap bitmaptosave, boolean isImageNameEncoded) {

        String path = buildFilePath(context, directoryName, isImageNameEncoded);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Quality is 90 out of 100. FileOutputStream truncates any existing file at this path,
            // so saving under the same name replaces the earlier image.
            bitmaptosave.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    private String buildFilePath(Context context, String directoryName, Boolean isImageNameEncoded) {

        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates this private directory if it does not exist yet.
        File directory = cw.getDir("AppImages", Context.MODE_PRIVATE);
        File dirForImage = new File(directory, AppUtils.encodeName(context, directoryName));
        if (!dirForImage.exists()) {
            dirForImage.mkdirs();
        }
        String dirForImagePath = dirForImage.getAbsolutePath();
        String pathString;
        if (isImageNameEncoded) {
            pathString = dirForImage.getAbsolutePath() + "/" + AppUtils.encodeName(context, directoryName);
        } else {
            pathString = dirForImage.getAbsolutePath() + "/" + directoryName;
        }
        return pathString;
    }

    public String saveImage(Context context, String userName, Bitmap bitmap, boolean isImageNameEncoded) {
        return saveBitmapToFile(context, userName, bitmap, isImageNameEncoded);
    }

}
