package com.renletra.misc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and bitmap helpers of the photo preview and save screens.
 */
public class ImageFileUtils {
    /** Largest side a bitmap may have to be drawn as one texture. */
    private static final int MAX_TEXTURE_SIZE = 4096;

    public static boolean isGifFile(File file) {
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String magic = new String(head);
        return magic.equals("GIF87a") || magic.equals("GIF89a");
    }

    public static boolean isTooLargeForTexture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > MAX_TEXTURE_SIZE || options.outHeight > MAX_TEXTURE_SIZE;
    }

    /** Decodes at the largest power-of-two reduction that still covers width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getVisibleFrameHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    /** Takes the bitmaps off the image views in the group (and its subgroups) and recycles them. */
    public static void releaseViewBitmaps(ViewGroup group, boolean recursive) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();
                ((ImageView) child).setImageDrawable(null);
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
            } else if (recursive && child instanceof ViewGroup) {
                releaseViewBitmaps((ViewGroup) child, true);
            }
        }
    }

    /** The name with an image extension: the one it has, else .gif or .jpg by the file's content. */
    public static String makeImageName(String name, File source) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
            return name;
        }
        return name + (isGifFile(source) ? ".gif" : ".jpg");
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            DyLog2.error("ImageFileUtils", "copy failed: " + e);
            return false;
        }
    }

    /** A new gallery row for the picture, to be filled by copyFileToUri; null if refused. */
    public static Uri insertImageIntoGallery(Context context, File source, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, isGifFile(source) ? "image/gif" : "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean copyFileToUri(Context context, File source, Uri target) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            DyLog2.error("ImageFileUtils", "copy to " + target + " failed: " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
