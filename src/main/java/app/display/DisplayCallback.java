/*
 * Declares the one callback through which an image, with its scale settings and DisplayOptions, is
 * shown on a view.
 */
package app.display;

import android.view.View;
import android.widget.ImageView;

import app.image.DisplayOptions;

/**
 *  图片显示回调
 */
public  abstract class DisplayCallback {

	public abstract void display(View view, String uri,
			int working, ImageView.ScaleType scaleType, int scaling, int expectH,
			long scaleTo, DisplayOptions options, int displayType);
}
