/*
 * Draws a filled triangle whose apex is centered horizontally and sits 10px from the top or bottom
 * edge. onLayout records the size that onDraw needs. onDraw draws only the path and never calls
 * super.onDraw, so the button text is not drawn. Touch down and up recolor the paint from the
 * color attribute's state list.
 */
package com.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.brasanor.alarmclock.R;

/**
 * Draws a filled isosceles triangle instead of the button background, pointing up or down.
 * The triangleButton styleable: index 0 sets the direction and index 1 the fill color.
 */
public class TriangleButton extends Button {

	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	private boolean pointingUp = true;
	/**
	 * Kept for the view's lifetime so that onTouchEvent can read the color state list again on
	 * each touch.
	 */
	private TypedArray attrsArray;

	public TriangleButton(Context context) {

		this(context, null);
	}

	public TriangleButton(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public TriangleButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.triangleButton);
		// The direction defaults to up when the attribute is absent; the fill color defaults to
		// green.
		boolean pointingUp = array.getBoolean(R.styleable.triangleButton_direction, true);
		attrsArray = array;
		int triangleColor = attrsArray.getColor(R.styleable.triangleButton_triangleColor, Color.GREEN);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(triangleColor);
		paint.setTypeface(Typeface.SERIF);
		paint.setStyle(Paint.Style.FILL); // 设置填充
		setPointingUp(pointingUp);
	}

	public void setPointingUp(boolean pointingUp) {

		this.pointingUp = pointingUp;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (pointingUp) {
			// Example: width 100 and height 60 give apex (50,10) and base corners (25,50) and
			// (75,50).
			int x0 = viewWidth / 2;
			int y0 = 10;
			// The half base is taken from the height, so the base is height-10 wide, centered on
			// the apex.
			int x1 = x0 - (viewHeight - 10) / 2;
			int y1 = viewHeight - 10;
			int x2 = x0 + (viewHeight - 10) / 2;
			int y2 = viewHeight - 10;

			Path path = new Path();// Path类封装复合（多轮廓几何图形的路径 由直线段*、二次曲线和三次曲线，也可画成）
			path.moveTo(x0, y0); // 此点为多边形的起点
			path.lineTo(x1, y1);
			path.lineTo(x2, y2);
			path.close(); // 封闭

			canvas.drawPath(path, paint); // 绘制路径
		} else {
			int x0 = viewWidth / 2;
			// Pointing down, the apex is at height-10 and the base is at y=20; at height 60 that
			// gives apex (50,50) and corners (25,20) and (75,20).
			int y0 = viewHeight - 10;
			int x1 = x0 - (viewHeight - 10) / 2;
			int y1 = 20;
			int x2 = x0 + (viewHeight - 10) / 2;
			int y2 = 20;

			Path path = new Path();// Path类封装复合（多轮廓几何图形的路径 由直线段*、二次曲线和三次曲线，也可画成）
			path.moveTo(x0, y0); // 此点为多边形的起点
			path.lineTo(x1, y1);
			path.lineTo(x2, y2);
			path.close(); // 封闭

			canvas.drawPath(path, paint); // 绘制路径
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// 记录当前宽度和高度
		viewWidth = this.getWidth();
		// Cached here because onDraw uses these sizes and they are only known after layout.
		viewHeight = this.getHeight();

		invalidate(); // 重绘
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下时切换颜色
				ColorStateList colorStatePressed = attrsArray.getColorStateList(R.styleable.triangleButton_triangleColor);
				if (colorStatePressed != null) {
					int stateColor = colorStatePressed.getColorForState(ENABLED_FOCUSED_STATE_SET, 0x82);

					paint.setColor(stateColor);
				}
				invalidate();

				break;
			// 当松开会弹起时，重新恢复
			case MotionEvent.ACTION_UP:
				// On release the color for the empty state set is used, with its own fallback
				// literal.
				ColorStateList colorStateEmpty = attrsArray.getColorStateList(R.styleable.triangleButton_triangleColor);
				if (colorStateEmpty != null) {
					int stateColor = colorStateEmpty.getColorForState(EMPTY_STATE_SET, 0x21);

					paint.setColor(stateColor);
					invalidate();
				}

				break;
		}

		// The Button's own press and click handling runs too, so click listeners fire.
		return super.onTouchEvent(event);
	}

}
