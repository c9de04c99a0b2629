package shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the host's GIF decoding behind android.graphics.Movie, which Robolectric leaves
 * native and empty (every decode gives null). It reads a GIF's size and its frames' delays from
 * the file, so a Movie has its real width, height and duration, and draws the first frame.
 * Registered for every test and the launcher in robolectric.properties.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private byte[] data;
    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return decodeByteArray(out.toByteArray(), 0, out.size());
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        if (length < 13 || data[offset] != 'G' || data[offset + 1] != 'I' || data[offset + 2] != 'F') {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.data = Arrays.copyOfRange(data, offset, offset + length);
        shadow.width = u16(shadow.data, 6);
        shadow.height = u16(shadow.data, 8);
        shadow.duration = delays(shadow.data);
        return movie;
    }

    /** The sum of the graphic control extensions' delays, in ms. */
    private static int delays(byte[] d) {
        int total = 0;
        for (int i = 13; i + 5 < d.length; i++) {
            if ((d[i] & 0xff) == 0x21 && (d[i + 1] & 0xff) == 0xf9 && d[i + 2] == 4) {
                total += u16(d, i + 4) * 10;
            }
        }
        return total;
    }

    private static int u16(byte[] d, int at) {
        return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean isOpaque() {
        return false;
    }

    @Implementation
    protected boolean setTime(int time) {
        // The time is ignored, so draw always shows the first frame, unlike Android's Movie, which
        // draws the frame at the time set.
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame != null) {
            canvas.drawBitmap(frame, x, y, paint);
        }
    }
}
