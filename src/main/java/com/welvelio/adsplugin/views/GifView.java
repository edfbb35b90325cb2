/*
 * Custom View that decodes a GIF from a raw resource into an android.graphics.Movie and animates
 * it by drawing again and again. onMeasure scales the movie to the size the parent allows, on each
 * axis independently, and onLayout centres it. onDraw picks the frame from the time elapsed since
 * the first animated draw, then asks for the next frame. A shared visible flag, set from the
 * layout, visibility and screen-state callbacks, decides whether that next redraw is requested.
 * The paused flag keeps redrawing the current frame without advancing.
 */
package com.welvelio.adsplugin.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welvelio.adsplugin.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gif图片
 */

public class GifView extends View{

	//Gif动画
	private Movie movie;

	//当前播放进度
	private int currentTime;

	//x轴偏移量
	private float offsetX;

	//y轴偏移量
	private float offsetY;

	//x轴缩放比例
	private float scaleX;

	//y轴缩放比例
	private float scaleY;

	/**
	 * Whichever of onLayout or the three visibility callbacks ran last sets this; while it is
	 * false, no further frames are scheduled.
	 */
	private boolean visible = true;


	public GifView(Context context){
		this(context , null);
	}

	public GifView(Context context, AttributeSet attrs){
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defaultStyle){
		super(context, attrs, defaultStyle);
		readAttributes(context, attrs, defaultStyle);
	}

	@SuppressLint("NewApi")
	private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
		// Movie drawing is done on a software layer for this view from API 11 up; older versions
		// keep their default layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GifView, defaultStyle, R.style.Widget_GifView);
		// -1 means no gif attribute was set; the movie then stays null, onMeasure falls back to
		// the suggested minimum size and onDraw draws nothing.
		this.gifResource = arr.getResourceId(R.styleable.GifView_gif, -1);
		this.paused = arr.getBoolean(R.styleable.GifView_paused, false);
		arr.recycle();

		if (gifResource != -1) {
			try (InputStream stream = getResources().openRawResource(gifResource)) {
				movie = Movie.decodeStream(stream);
			} catch (IOException e) {
				// Only closing the stream can fail here, after the movie was read.
			}
		}
	}

	private int gifResource;

	/**
	 * 设置显示的gif
	 *
	 * @param rawResourceId
	 *            gif资源id
	 */
	public void setGifResource(int rawResourceId) {
		this.gifResource = rawResourceId;
		// An id that is not a raw resource makes openRawResource throw
		// Resources.NotFoundException, which this catch does not handle.
		try (InputStream stream = getResources().openRawResource(this.gifResource)) {
			movie = Movie.decodeStream(stream);
		} catch (IOException e) {
			// Only closing the stream can fail here, after the movie was read.
		}
		// requestLayout makes onMeasure recompute the scale and size from the new movie's
		// dimensions.
		requestLayout();
	}

	/**
	 * 获取当前显示的gif
	 *
	 * @return gif资源id
	 */
	public int getGifResource() {
		return this.gifResource;
	}

	/**
	 * Scaled movie size from the last onMeasure; onLayout uses it to centre the movie.
	 */
	private int measuredWidth;
	private int measuredHeight;

	/**
	 * Read on every draw: when true, the same frame is redrawn and no new frame is scheduled.
	 */
	private volatile boolean paused;


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (movie != null){
			final int movieWidth = movie.width();
			final int movieHeight = movie.height();

			final int horizontalMode = MeasureSpec.getMode(widthMeasureSpec);
			// With an EXACTLY or AT_MOST spec, the movie is stretched to the full allowed size on
			// each axis, so its aspect ratio is not kept. Example: a 100x50 movie with both specs
			// at 300 gives scaleX 3, scaleY 6 and a 300x300 view. An UNSPECIFIED axis keeps scale
			// 1.
			float scaleW = 1;
			if (horizontalMode != MeasureSpec.UNSPECIFIED) {
				final int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleW = maximumWidth / (float) movieWidth;
			}

			final int verticalMode = MeasureSpec.getMode(heightMeasureSpec);
			float scaleH = 1;
			if (verticalMode != MeasureSpec.UNSPECIFIED) {
				final int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = maximumHeight / (float) movieHeight;
			}

			this.scaleX = scaleW;
			this.scaleY = scaleH;
			measuredWidth = (int) (movieWidth * this.scaleX);
			measuredHeight = (int) (movieHeight * this.scaleY);
			setMeasuredDimension(measuredWidth, measuredHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Offsets are 0 when the final size equals the measured size; otherwise they split the
		// leftover space evenly so the movie stays centred.
		offsetX = (getWidth() - measuredWidth) / 2f;
		offsetY = (getHeight() - measuredHeight) / 2f;
		visible = getVisibility() == View.VISIBLE;
	}

	private long startTime;

	private void updateTime() {
		final long now = SystemClock.uptimeMillis();

		// startTime is set only on the first animated draw, so the loop is timed from that moment.
		if (startTime == 0) {
			startTime = now;
		}

		int duration = movie.duration();

		// A zero duration would make the modulo below divide by zero, so a 1000 ms loop is used
		// instead. Example: duration 800 and 2050 ms since startTime give frame time 450.
		if (duration == 0) {
			duration = 1000;
		}

		currentTime = (int) ((now - startTime) % duration);
	}

	private void drawFrame(Canvas canvas) {
		movie.setTime(currentTime);
		// The canvas is scaled so the movie is drawn scaled; dividing the offsets by the scale
		// makes them land at their real pixel positions after scaling.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scaleX, scaleY);
		movie.draw(canvas, offsetX / scaleX, offsetY / scaleY);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas){
		if(movie != null){
			// Only this branch advances time and schedules another frame; while paused,
			// currentTime keeps its last value, which is 0 if it never ran.
			if(!paused) {
				updateTime();
				drawFrame(canvas);
				invalidateIfVisible();
			}else{
				drawFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void invalidateIfVisible() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// From API 16, the next frame is posted for the next animation frame; older
				// versions invalidate at once.
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Screen off stops the redraw loop, and screen on restarts it through invalidateIfVisible.
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// changedView may be this view or an ancestor, and the flag follows whichever view's
		// visibility changed.
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}
}
