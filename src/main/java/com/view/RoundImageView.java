/*
 * Draws the image as a circle instead of ImageView's usual rendering. A colored disc is filled
 * first, then the bitmap, fitted into the view by a shader matrix, is painted into a disc 5 px
 * smaller on top of it. Padding shrinks the radius and shifts the center.
 */
package com.view;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
	public RoundImageView(Context context) {
		this(context,null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	private void setRoundPicture(Canvas canvas) {
		BitmapDrawable b = (BitmapDrawable) getDrawable();
		BitmapShader mBitmapShader = new BitmapShader(b.getBitmap(),Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
		RectF shaderRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
		int bitmapWidth = b.getBitmap().getWidth();
		int bitmapHeight = b.getBitmap().getHeight();
		RectF bitmapRect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
		Matrix shaderMatrix = new Matrix();
		shaderMatrix.setRectToRect(bitmapRect, shaderRect,Matrix.ScaleToFit.CENTER);
		mBitmapShader.setLocalMatrix(shaderMatrix);
		Paint mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(mBitmapShader);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
					      getHeight() / 2, mBitmapPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only the two circles below appear; the cast requires the
		// drawable to be a BitmapDrawable.
		BitmapDrawable b = (BitmapDrawable) getDrawable();
		// Without an image, or with a bitmap that did not decode, nothing is drawn.
		if (b == null || b.getBitmap() == null)
			return;
		BitmapShader mBitmapShader = new BitmapShader(b.getBitmap(),Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
		RectF shaderRect = new RectF(0, 0, getWidth(), getHeight());// 图片绘制的范围
		int bitmapWidth = b.getBitmap().getWidth();
		int bitmapHeight = b.getBitmap().getHeight();
		RectF bitmapRect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
		Matrix shaderMatrix = new Matrix();
		// CENTER scales the bitmap uniformly to fit inside the view and centers it, so a 200 x 100
		// bitmap in a 300 x 300 view scales by 1.5 and shifts down 75.
		shaderMatrix.setRectToRect(bitmapRect, shaderRect,Matrix.ScaleToFit.CENTER);
		mBitmapShader.setLocalMatrix(shaderMatrix);
		Paint mBitmapPaint = new Paint();// 获取图片的画笔
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(mBitmapShader);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#b38800"));
		int x = getWidth() / 2;
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		int radius;
		// The radius follows the smaller side after padding: a 300 x 200 view with 20 px padding
		// on every side has an inner size of 260 x 160, so the radius is 100 - 20 = 80.
		if(getWidth() - paddingWidth > getHeight() - paddingHeight)
			radius = getHeight() / 2 - paddingHeight / 2;
		else
			radius = getWidth() / 2 - paddingWidth / 2;
		int valueHorizontalPadding = getPaddingLeft() - getPaddingRight();
		int valueVerticalPadding = getPaddingTop() - getPaddingBottom();
		// The center moves by half the difference between opposite paddings, so 30 px left and 10
		// px right shift it 10 px right.
		x = getWidth() / 2 + valueHorizontalPadding / 2;
		int y = getHeight() / 2 + valueVerticalPadding / 2;
		canvas.drawCircle(x, y, radius, paint);
		// The image circle is 5 px smaller, leaving a 5 px ring of the first color. The shader
		// still maps the bitmap to the whole view, so the circle shows the part of the fitted
		// image under it.
		canvas.drawCircle(x, y, radius - 5, mBitmapPaint);
	}

}
