/*
 * Static bitmap helpers that scale by a factor, read an image file's dimensions without decoding
 * pixels, clip a bitmap to a rounded rectangle, and judge whether a width and height are fit to
 * show, based on aspect ratio and size.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class BitmapUtils {

	static {

		int[] maxTextureSize = new int[1];

		GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

		Math.max(maxTextureSize[0], 2048);

	}

	/**
	 * The bitmap resized by the factor, e.g. 0.5 halves each side; at least one pixel a side.
	 */
	public static Bitmap scale(Bitmap bitmap, float factor) {
		int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
		int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static BitmapFactory.Options readBounds(String localpath) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		// A null path returns fresh options, so outWidth and outHeight stay 0.
		if (localpath == null) {
			return opts;
		}

		BufferedInputStream bi = null;

		try {

			bi = new BufferedInputStream(new FileInputStream(localpath));

			// With inJustDecodeBounds set, the decode fills outWidth and outHeight and returns no
			// bitmap. The flag is then reset so the options can be reused for a real decode.
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(bi, null, opts);

			opts.inJustDecodeBounds = false;

		} catch (Throwable e) {

			e.printStackTrace();

		} finally {

			if (bi != null) {
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return opts;
	}
	
	public static Bitmap roundBitmap(Bitmap bitmap, float ratio){
		
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(out);

		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		/* draw transparent background */
		canvas.drawARGB(0, 0, 0, 0);
		/* draw round rect content */
		paint.setColor(0xff424242);
		// The round rect is drawn first as a mask. SRC_IN then keeps the bitmap's pixels only
		// where the mask is opaque, so the corners outside the radius stay transparent.
		canvas.drawRoundRect(rectF, ratio, ratio, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return out;
	}
	
	/**
	 * 注：宽高比大于3的图片最好不要展示，大于1.5并且有一边的需要超过2048的也要适当处理
	 */

	public static boolean isSuitableSize(int width, int height) {

		// Zero sides pass, which also avoids dividing by zero below.
		if (width == 0 || height == 0) {
			return true;
		}

		float wh = height * 1.0f / width;

		if (wh > 3) {
			return false;
		}

		float hw = width * 1.0f / height;

		if (hw > 3) {
			return false;
		}

		// Example: 3000x1500 has a ratio of 2 and a side of at least 2048, so it fails. 1500x1000
		// passes, because its ratio of exactly 1.5 is not greater than 1.5.
		if (wh > 1.5 || hw > 1.5) {

			if (width >= 2048
					|| height >= 2048) {
				return false;
			}
		}

		return true;
	}
}
