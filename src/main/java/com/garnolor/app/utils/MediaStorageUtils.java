package com.garnolor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files for upload: new PNG paths, and downscaled copies of chosen or captured pictures.
 */
public class MediaStorageUtils {
    /**
     * Longest side, in pixels, of a picture prepared for upload.
     */
    private static final int MAX_SIDE = 1024;
    private static int sequence = 0;

    /**
     * Path of a new .png file in the app's own folder on external storage. The name starts with
     * the name of the given picture (or "IMG" when it is null) and always ends with a new number,
     * so every call gives a different path.
     */
    public static synchronized String generateBasePNGFilePath(Uri uri) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.garnolor.app/cache/pictures");
        dir.mkdirs();
        String base = "IMG";
        if (uri != null && uri.getLastPathSegment() != null) {
            base = uri.getLastPathSegment();
            int dot = base.lastIndexOf('.');
            if (dot > 0) {
                base = base.substring(0, dot);
            }
        }
        sequence++;
        return new File(dir, base + "_" + System.currentTimeMillis() + "_" + sequence + ".png").getPath();
    }

    /**
     * Decodes the picture at the file Uri src, scales it so that its longest side is at most
     * MAX_SIDE pixels, and writes it to destPath as PNG.
     */
    public static void revitionImageSize(Uri src, String destPath) throws IOException {
        String srcPath = src.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        FileOutputStream out = new FileOutputStream(destPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
