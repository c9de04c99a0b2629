/*
 * Custom View that animates an android.graphics.Movie, deriving the frame time from uptime on each
 * draw. It schedules the next frame only while visible and not paused. onMeasure sizes the view
 * from the movie, either fitted to targetSize or, with loadOrigGif, shrunk to the parent's limits,
 * and onLayout centres that box. drawFrame then scales the canvas and draws at the centred offset.
 * Visibility and screen callbacks stop and restart the redraw loop.
 */
package app.gif.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.lib.showlargeimage.showimage.ScreenUtils;

public class GifView extends View {
    /**
     * 75dp in pixels, the initial targetSize.
     */
    public static int DEFAULT_SIZE=ScreenUtils.dpToPx(75.0F);

    /**
     * Interface definition for a callback to be invoked when the size of the view should be changed.
     */
    public interface OnSizeChangeListener{
        /**
         * Suggest to change the view size.
         * 
         * @param newWidth
         *            Suggested new width
         * @param newHeight
         *            Suggested new height
         */
        public void onSizeChanged(int newWidth, int newHeight);
    }

    private Movie movie;

    /**
     * Position within the movie in ms; startTime is the uptime at which time 0 was shown, with 0
     * meaning not started.
     */
    private int movieTime = 0;
    /**
     * Gates the redraw loop; set by the visibility, window and screen callbacks and by onLayout.
     */
    private boolean visible = true;
    /**
     * Volatile, so a write from another thread is seen by the next onDraw.
     */
    private volatile boolean paused = false;
    private int drawWidth;
    private int drawHeight;
    private int targetSize = DEFAULT_SIZE;
    private long startTime;


    /**
     * Canvas scale and centring offsets in view pixels, set by onMeasure and onLayout and read by
     * drawFrame.
     */
    private float scale;
    private float offsetX;
    private float offsetY;

    private OnSizeChangeListener sizeListener;
    private int resId;
    private boolean loadOrigGif=false;

    /**
     * Clears movie and timing so the next movie starts at time 0; onDraw draws nothing until
     * setMovie.
     */
    public void reset() {
    	paused =false;
        movieTime = 0;
        startTime=0;
        movie=null;
        invalidate();
    }

    /**
     * Offsets are divided by scale because they apply after canvas.scale; offsetX 20 at scale 0.5
     * draws at 40 movie units, which is 20 screen pixels. Needs a non-null movie.
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    public GifView(Context context){
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initLayer(context, attrs, defStyle);
    }

    public Movie getMovie() {
        return movie;
    }

    public OnSizeChangeListener getOnUpdateSize() {
        return sizeListener;
    }

    /**
     * Skipping invalidation while hidden stops the animation loop; postInvalidateOnAnimation ties
     * redraws to the display frame where available.
     */
    @SuppressLint("NewApi")
    private void invalidateView() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Draws into a software layer on API 11 and up, so Movie.draw gets a software canvas.
     */
    @SuppressLint("NewApi")
    private void initLayer(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Example: started at uptime 10,000, now 12,500, duration 1,000 gives movieTime 500. A zero
     * duration counts as 1,000 ms so the modulo never divides by zero.
     */
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = now;
        }

        int dur = movie.duration();
        if (dur == 0) {
            dur = 1000;
        }

        movieTime = (int) ((now - startTime) % dur);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateMovieTime();
                drawFrame(canvas);
                invalidateView();
            }else{
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the drawn box: width 200 with drawWidth 150 gives offsetX 25.
        offsetX = (getWidth() - drawWidth) / 2f;
        offsetY = (getHeight() - drawHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            // Example: targetSize 150 px and a 300×200 movie give scale 0.5 and a 150×100 view in
            // the default-size branch.
            if(!loadOrigGif){
                scale = 1f * targetSize / movieHeight;
                // At the default size the width is fitted whatever the orientation; the other two
                // branches fit by orientation.
                if(targetSize==ScreenUtils.dpToPx(75.0F)){
                    scale = 1f * targetSize / movieWidth;
                    drawWidth = targetSize;
                    drawHeight = (int)(scale * movieHeight);
                }else if(movieHeight>movieWidth){//高图
                    scale = 1f * targetSize / movieHeight;
                    drawWidth = targetSize;
                    drawHeight = (int)(scale * movieHeight);
                }else{//宽图
                    scale = 1f * targetSize / movieWidth;
                    drawHeight= targetSize;
                    drawWidth= (int)(scale * movieWidth);
                }
            }else{
                // This mode never enlarges. An 800×600 movie under a 400 px width limit and an
                // unspecified height gets scale 0.5 and a 400×300 view.
                float maxScaleX = 1f;
                float maxScaleY = 1f;

                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    int maxX = MeasureSpec.getSize(widthMeasureSpec);
                    if (movieWidth > maxX) {
                        maxScaleX = 1f * movieWidth / maxX;
                    }
                }

                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    int maxY = MeasureSpec.getSize(heightMeasureSpec);
                    if (movieHeight > maxY) {
                        maxScaleY = 1f * movieHeight / maxY;
                    }
                }

                scale = 1 / Math.max(maxScaleX, maxScaleY);

                drawWidth = (int) (movieWidth * scale);
                drawHeight = (int) (movieHeight * scale);
            }


            setMeasuredDimension(drawWidth, drawHeight);
            // The listener hears the new size on every measure that has a movie.
            if(sizeListener!=null){
                sizeListener.onSizeChanged(drawWidth, drawHeight);
            }
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateView();
    }

    public void setLoadOrigGif(boolean loadOriginal) {
        this.loadOrigGif=loadOriginal;
    }

    /**
     * requestLayout is needed because the view's size follows the movie's dimensions; startTime is
     * kept, and reset() is what clears it.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        invalidate();
        requestLayout();
    }

    /**
     * Decodes the raw resource on the calling thread.
     */
    public void setMovieRawResource(int movieResId) {
        this.resId = movieResId;
        this.movie = Movie.decodeStream(getResources().openRawResource(resId));
        requestLayout();
    }

    /**
     * Takes effect while paused; when running, the next draw recomputes movieTime from startTime.
     */
    public void setMovieTime(int movieTime) {
        this.movieTime = movieTime;
        invalidate();
    }

    public void setOnUpdateSize(OnSizeChangeListener l) {
        sizeListener=l;
    }

    /**
     * Resuming back-dates startTime so playback continues from the frozen frame: paused at 300 ms
     * and resumed at uptime 10,000 gives startTime 9,700.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            this.startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }



}
