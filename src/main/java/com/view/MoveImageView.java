/*
 * Shows an image that pans with one finger, pinch-zooms with two and zooms in around a quick tap.
 * In clipping mode it also draws a square crop frame, and cropVisibleArea cuts that square out of
 * the bitmap and hands it to a listener. The touch handlers share their state. On each press or
 * finger change, startMatrix and matrixValues take a snapshot of the image matrix. Later moves
 * compute the new matrix from that snapshot and apply it through setImageMatrix. onLayout derives
 * the drawable's size from the fitted matrix, and the pan limits and the centering use that size.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("SdCardPath")
public class MoveImageView extends ImageView {
	/**
	 * Added to the accumulated tap zoom factors on each quick tap.
	 */
	private float stepX = 1.5f;
	private float stepY = 1.5f;
	private int startDistance, distance, downX, downY, deltaX, deltaY;
	/**
	 * Holds a PointerAction value; it is POINTER_DOWN while a pinch runs, and onQuickTap zooms
	 * only while it is DOWN.
	 */
	private Object touchState;
	private Matrix startMatrix, matrix;
	private Point pivot;
	private int drawableWidth, drawableHeight;
	/**
	 * matrixValues is the snapshot taken by captureMatrix; during a pan currentValues refers to
	 * the same array, so edits to it change the snapshot too.
	 */
	private float[] matrixValues, currentValues;
	/**
	 * Start at 0 and grow by stepX and stepY on each quick tap, and the sum is posted as the scale
	 * factor, so the first tap scales by 1.5 and the second by 3.0.
	 */
	private float accumulatedScaleX, accumulatedScaleY;
	float originX, originY, baseScaleX,
			baseScaleY;
	private boolean clipping = false;
	/**
	 * Holds the press time until onQuickTap overwrites it with the press duration.
	 */
	private long downTime;
	/**
	 * Index and id of the finger that started the gesture; onPointerUp uses the id to pick the
	 * finger that stays down.
	 */
	int pointerIndex;
	int pointerId;
	private BitmapCallback clippingListener = null;
	/**
	 * Rebuilt on each clipping draw; cropVisibleArea computes the same square itself.
	 */
	Rect clipRect;
	public MoveImageView(Context context) {
		this(context, null);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When the target is not null, its values are overwritten in place with those of source.
	 */
	private void copyMatrix(Matrix target, Matrix source) {

		if (target == null) {
			target = new Matrix(source);
		} else {
			target.reset();
			target.set(source);
		}
	}

	private void onTouchDown(MotionEvent event) {
		touchState = PointerAction.DOWN;
		downX = (int) event.getX();
		downY = (int) event.getY();
		pointerIndex = event.getActionIndex();
		pointerId = event.getPointerId(pointerIndex);
		downTime = event.getEventTime();
		if (startMatrix == null) 
			startMatrix = new Matrix();
		
		startMatrix = getImageMatrix();
		// The current image matrix becomes the baseline that the next pan is measured from.
		captureMatrix();
	}

	/**
	 * Handles a drag toward the right or bottom (delta below zero) of an image larger than the
	 * view. A translation above zero is pinned to 0.1, just inside the view's edge; a translation
	 * below zero becomes origin minus delta, so origin -200 and delta -50 give -150.
	 */
	private void constrainEdgeLow(final float[] values, final int edge, final float origin,final int delta) {
		if (values[edge] > 0) {
			values[edge] = 0.1f;
		} else if (values[edge] < 0) {
			values[edge] = origin - delta;
		}
	}
																							 																						
	/**
	 * Handles a drag toward the left or top (delta above zero). The limit -(drawSize * scale -
	 * canvasSize) puts the image's far edge at the view's far edge. A value within range becomes
	 * origin minus delta, and a value past the limit is set to the limit. For a 400 px image at
	 * scale 2 in a 600 px view the limit is -200: origin -150 with delta 100 first gives -250, and
	 * the next move clamps it to -200.
	 */
	private void constrainEdgeHigh(final float[] values, final int value , final float origin, final int scale , final int delta, final int drawSize, final float canvasSize) {
		if (values[value] > 0) {
			values[value] = origin - delta;
		} else if (values[value] < 0 && values[value] > -(drawSize * values[scale] - canvasSize)) {
			values[value] = origin - delta;
		} else if (values[value] < -(drawSize * values[scale] - canvasSize)) {
			values[value] = -(drawSize * values[scale] - canvasSize);
		}
	}

	private void onPointerDown(MotionEvent event) {
		// Only the second finger starts a pinch. The method records the fingers' distance and
		// their midpoint as the pivot: fingers at x 100 and 300 give dx -200 and cx -100 + 300 =
		// 200. It then copies the image matrix into a fresh startMatrix.
		if (event.getPointerCount() == 2) {
			touchState = PointerAction.POINTER_DOWN;
			float dx = event.getX(0) - event.getX(1);
			float dy = event.getY(0) - event.getY(1);
			startDistance = (int) Math.sqrt(dx * dx + dy * dy);
			if (pivot == null) {
				pivot = new Point();
			}
			int cx = (int) (dx / 2 + event.getX(1));
			int cy = (int) (dy / 2 + event.getY(1));
			pivot.set(cx, cy);
			startMatrix = new Matrix();
			startMatrix.reset();
			startMatrix.set(getImageMatrix());
			captureMatrix();
		}
	}

	/**
	 * capture origin matrix info
	 */
	private void captureMatrix() {
		// A fresh array each time detaches the new snapshot from currentValues, which a pan edits
		// in place.
		matrixValues = new float[9];
		startMatrix.getValues(matrixValues);
		originX = matrixValues[Matrix.MTRANS_X];
		originY = matrixValues[Matrix.MTRANS_Y];
		baseScaleX = matrixValues[Matrix.MSCALE_X];
		baseScaleY = matrixValues[Matrix.MSCALE_X];
	}

	private void onTouchMove(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		switch (pointerCount) {
		case 1:
			// Deltas are the press point minus the current point, so moving the finger left gives
			// a positive deltaX.
			deltaX = (int) (downX - event.getX());
			deltaY = (int) (downY - event.getY());
			matrix = startMatrix;
			currentValues = matrixValues;
			// Only an image wider than the view pans horizontally; a narrower one is centered, so
			// a 600 px view with a 400 px drawable at scale 1 gets translation 100. The vertical
			// check below works the same way.
			if (drawableWidth * currentValues[Matrix.MSCALE_X] > getWidth()) {
				if (deltaX > 0) 
					constrainEdgeHigh(currentValues, Matrix.MTRANS_X, originX, Matrix.MSCALE_X , deltaX, drawableWidth, getWidth());
				
				else if (deltaX < 0) 
					constrainEdgeLow(currentValues, Matrix.MTRANS_X, originX, deltaX);
				
			}else 
				currentValues[Matrix.MTRANS_X] = (getWidth() - drawableWidth
						* currentValues[Matrix.MSCALE_X]) / 2;
						
			if (drawableHeight * currentValues[Matrix.MSCALE_Y] > getHeight()) {
				if (deltaY > 0) 
					constrainEdgeHigh(currentValues, Matrix.MTRANS_Y, originY , Matrix.MSCALE_Y , deltaY, drawableHeight, getHeight());
				
				else if (deltaY < 0) 
					constrainEdgeLow(currentValues, Matrix.MTRANS_Y, originY, deltaY);
				
			} else 
				currentValues[Matrix.MTRANS_Y] = (getHeight() - drawableHeight
						* currentValues[Matrix.MSCALE_Y]) / 2;
			matrix.setValues(currentValues);
			break;
		case 2:
			distance = pointerDistance(event);
			// The scale is the ratio of the current to the starting finger distance, so 200 px
			// apart at the start and 300 now give 1.5, posted about the pivot found when the
			// second finger went down.
			float scale = 1.0f * distance / startDistance;
			copyMatrix(matrix, startMatrix);
			matrix.postScale(scale, scale, pivot.x, pivot.y);
			break;
		}
		applyMatrix(matrix);
	}

	private void onQuickTap(MotionEvent event) {
		// A release less than 150 ms after the press, while touchState is DOWN, zooms about the
		// press point. Afterwards any dimension smaller than the view is centered, as in a pan.
		downTime = event.getEventTime() - downTime;
		if (downTime < 150 && PointerAction.DOWN == touchState) {
			accumulatedScaleX += stepX;
			accumulatedScaleY += stepY;
			Matrix currentMatrix = getImageMatrix();
			float[] currentValue = new float[9];
			currentMatrix.postScale(accumulatedScaleX, accumulatedScaleY,downX, downY);
			currentMatrix.getValues(currentValue);
			if (drawableWidth * currentValue[Matrix.MSCALE_X] < getWidth()) 
				currentValue[Matrix.MTRANS_X] = (getWidth() - drawableWidth * currentValue[Matrix.MSCALE_X])/ 2;
			if (drawableHeight * currentValue[Matrix.MSCALE_Y] < getHeight()) 
				currentValue[Matrix.MTRANS_Y] = (getHeight()- drawableHeight * currentValue[Matrix.MSCALE_Y]) / 2;
			currentMatrix.setValues(currentValue);
			applyMatrix(currentMatrix);
		}
	}

	private void onPointerUp(MotionEvent event) {
		touchState = PointerAction.DOWN;
		// With at most two fingers, the pan baseline moves to the finger that stays down. Index 1
		// is used if the lifting finger started the gesture, else index 0. The matrix is captured
		// again, so the next pan starts from the zoomed state.
		if (event.getPointerCount() <= 2) {
			int index = 0;
			if (event.getPointerId(event.getActionIndex()) == pointerId)
				index = 1;
			downX = (int) event.getX(index);
			downY = (int) event.getY(index);
			startMatrix = getImageMatrix();
			captureMatrix();
		}
	}

	private int pointerDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	private void applyMatrix(Matrix matrix) {
		setImageMatrix(matrix);
		invalidate();
	}

	/**
	 * 获取裁剪可视图，结果通过监听器返回
	 */
	public Bitmap cropVisibleArea() {
		// Maps the on-screen crop square back to bitmap pixels by taking the view coordinate minus
		// the translation and dividing by the scale. A 600 px wide view with translation -200 and
		// scale 2 gives x = 100 + 25 = 125 and a side of 500 / 2 = 250.
		Matrix currentMatrix = getImageMatrix();
		float[] currentMatrixValues = new float[9];
		currentMatrix.getValues(currentMatrixValues);
		Point origin = new Point();
		origin.x = (int) ((int) -currentMatrixValues[Matrix.MTRANS_X] / currentMatrixValues[Matrix.MSCALE_X] + 50 / currentMatrixValues[Matrix.MSCALE_X]);
		origin.y = (int) ((int) -currentMatrixValues[Matrix.MTRANS_Y] / currentMatrixValues[Matrix.MSCALE_Y] + ((getHeight() - (getWidth() - 100)) / 2) / currentMatrixValues[Matrix.MSCALE_Y]);
		int currentCropWidth = (int) ((getWidth() - 100)/ currentMatrixValues[Matrix.MSCALE_X]);
		int currentCropHeight = (int) ((getWidth() - 100)/ currentMatrixValues[Matrix.MSCALE_Y]);
		BitmapDrawable b = (BitmapDrawable) getDrawable();
		// Without an image (it failed to load) there is nothing to crop.
		if (b == null)
			return null;
		Bitmap bm = b.getBitmap();
		// The region is clamped to the bitmap, so createBitmap gets a region inside it.
		if (origin.x < 0)
			origin.x = 0;
		if (origin.y < 0)
			origin.y = 0;
		if (origin.x + currentCropWidth > bm.getWidth())
			currentCropWidth = bm.getWidth() - origin.x;
		if (origin.y + currentCropHeight > bm.getHeight())
			currentCropHeight = bm.getHeight() - origin.y;
		Bitmap bitmap = Bitmap.createBitmap(bm, origin.x, origin.y,currentCropWidth, currentCropHeight);
		// The cropped bitmap reaches callers only through the listener.
		if (clippingListener != null)
			clippingListener.onBitmapReady(bitmap);
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (clipping) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#20454545"));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			// The square has a side of getWidth() - 100, sits 50 px from the left and right and is
			// centered vertically, so a 600 x 1000 view gives top 250 and bottom 750. It is
			// lightly shaded, four darker bands cover the area around it, and a white outline is
			// drawn last.
			clipRect = new Rect(50, (getHeight() - (getWidth() - 100)) / 2,	getWidth() - 50, (getHeight() - (getWidth() - 100)) / 2+ (getWidth() - 100));
			canvas.drawRect(clipRect, paint);
			paint.setColor(Color.parseColor("#60454545"));
			Rect r1 = new Rect(0, (getHeight() - (getWidth() - 100)) / 2, 50,
					(getHeight() - (getWidth() - 100)) / 2 + (getWidth() - 100));
			Rect r2 = new Rect(0, 0, getWidth(), (getHeight() - (getWidth() - 100)) / 2);
			Rect r3 = new Rect(getWidth() - 50,	(getHeight() - (getWidth() - 100)) / 2, getWidth(), getHeight());
			Rect r4 = new Rect(0, (getHeight() - (getWidth() - 100)) / 2 + (getWidth() - 100), getWidth() - 50, getHeight());
			canvas.drawRect(r1, paint);
			canvas.drawRect(r2, paint);
			canvas.drawRect(r3, paint);
			canvas.drawRect(r4, paint);
			paint.setColor(Color.parseColor("#ffffff"));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(50, (getHeight() - (getWidth() - 100)) / 2, getWidth() - 50, (getHeight() - (getWidth() - 100)) / 2 + (getWidth() - 100), paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout sets the fit matrix again, so the drawable size is derived from it anew
		// whenever there is a drawable: (600 - 2 * 0) / 1.5 gives 400.
		if (getDrawable() != null) {
			Matrix m = getImageMatrix();
			float[] fs = new float[9];
			m.getValues(fs);
			drawableWidth = (int) ((getWidth() - (Math.abs(fs[Matrix.MTRANS_X]) * 2)) / fs[Matrix.MSCALE_X]);
			drawableHeight = (int) ((getHeight() - (Math.abs(fs[Matrix.MTRANS_Y]) * 2)) / fs[Matrix.MSCALE_Y]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking the action lets second-finger down and up events reach their own handlers.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			onQuickTap(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(event);
			break;
		}
		return true;
	}

	public void setDragMode(DragMode mode) {
		switch (mode) {
		case MOVE:
			clipping = false;
			break;
		case CLIPPING:
			clipping = true;
			break;
		}
		// Redraws at once so the crop frame appears or disappears with the mode.
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void setOnClippingListener(BitmapCallback listener) {
		clippingListener = listener;
	}

}
