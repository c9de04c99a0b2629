package com.renletra.activity;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Puts pictures in the MediaStore of the run, as a camera app would; the photo tests and examples/photos.txt use it. */
public final class Pictures {
    public static Uri put(String folder, String name, long modified, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        // Only the order of these values matters; callers use 100, 200 and 300 to rank pictures by
        // age.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The row is inserted first, and the bytes go into the URI the insert returns.
        write(uri, color);
        return uri;
    }

    /** Writes a picture of one colour into the MediaStore row, as the camera app does into the one it is handed. */
    public static void write(Uri uri, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the main looper while the image loader's threads work. */
    static void settle() throws InterruptedException {
        // 30 rounds of idle plus a 10 ms sleep, about 300 ms, so work posted back from other
        // threads gets run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
