/*
 * Plays a frame animation: setFrames decodes each chunk's bytes into a bitmap and resets playback,
 * an outside caller drives time by calling advanceFrame, and onDraw paints the current frame
 * scaled three times at the top-left corner. advanceFrame does not request a redraw, so the caller
 * must also invalidate the view.
 */
package com.renletra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.data.Chunk;

import java.util.List;

public class EmotionView extends View {

	private List<Chunk> frames;
	private int[] frameDurations;
	Bitmap[] bitmaps;
	boolean loaded;
	int gifWidth;
	int gifHeight;
	float scale = 3f;
	long lastFrameTime;
	int frameIndex = 0;
	int frameTick = 0;
	
	public EmotionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EmotionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFrames(List<Chunk> frames, int[] frameDurations) {
		this.frames = frames;
		this.frameDurations = frameDurations;
		this.bitmaps = new Bitmap[frameDurations.length];
		this.getResources();

		try {
			for (int i = 0; i < frames.size(); i++) {
				bitmaps[i] = BitmapFactory.decodeByteArray(
						this.frames.get(i).data, 0,
						this.frames.get(i).data.length);
			}
			loaded = true;
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding leaves loaded false, so advanceFrame and onDraw
			// do nothing and both reported sizes become 0.
			loaded = false;
		}

		if (loaded) {
			// Sizes come from the first frame, before the threefold drawing scale.
			gifWidth = bitmaps[0].getWidth();
			gifHeight = bitmaps[0].getHeight();
		} else {
			gifWidth = 0;
			gifHeight = 0;
		}
		
		frameIndex = 0;
		frameTick = 0;
		lastFrameTime = System.currentTimeMillis();
	}
	
	public void advanceFrame() {
		if (!this.loaded) {
			return;
		}
		long ts = System.currentTimeMillis();
		// Integer division gives 33 ms, so calls closer together than that are ignored.
		if ((ts - this.lastFrameTime) < (1000/30)) {
			return;
		}
		// Durations count accepted calls: with durations {3, 2}, frame 0 shows for 3 ticks and
		// frame 1 for 2, then playback wraps to frame 0.
		if (++this.frameTick >= this.frameDurations[this.frameIndex]) {
			++this.frameIndex;
			this.frameTick = 0;
		}
		if (this.frameIndex >= this.bitmaps.length) {
			this.frameIndex = 0;
		}
		this.lastFrameTime = System.currentTimeMillis();
	}
	
	public int getGifHeight() {
		return this.gifHeight;
	}
	
	public int getGifWidth() {
		return gifWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!loaded) {
			return;
		}
		canvas.scale(scale, scale);
		canvas.drawBitmap(this.bitmaps[this.frameIndex], 0, 0, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
