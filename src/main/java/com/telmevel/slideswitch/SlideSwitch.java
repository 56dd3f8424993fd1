package com.telmevel.slideswitch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brasanor.alarmclock.R;

/**
 * 滑动开关：点击后滑块以动画移到另一端，结束时通知SlideListener
 */
public class SlideSwitch extends View {

	public static final int SHAPE_RECT = 1; // 方形
	public static final int SHAPE_CIRCLE = 2; // 圆角

	boolean checked; // 是否打开
	SlideListener endListener; // 状态改变监听器
	int currentPosition; // 滑块当前位置（左边距）
	int onPosition; // 打开时滑块的位置
	int offPosition; // 关闭时滑块的位置
	int animatedValue; // 动画中滑块的位置
	int alpha; // 主题色的透明度，0~255

	private int themeColor;
	private int shape;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.rgb(62, 180, 137));
		checked = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		a.recycle();
		alpha = checked ? 255 : 0;
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		endListener = listener;
	}

	/**
	 * 只显示状态，不通知监听器
	 */
	public void setState(boolean isChecked) {
		checked = isChecked;
		currentPosition = checked ? onPosition : offPosition;
		animatedValue = currentPosition;
		alpha = checked ? 255 : 0;
		redraw();
	}

	void redraw() {
		invalidate();
	}

	@Override
	public boolean performClick() {
		// 点击后滑块滑向另一端，SlideSwitchEndListener在结束时改变状态
		boolean toChecked = !checked;
		ValueAnimator animator = ValueAnimator.ofInt(currentPosition, toChecked ? onPosition : offPosition);
		animator.setDuration(200);
		animator.addUpdateListener(new SlideSwitchUpdateListener(this));
		animator.addListener(new SlideSwitchEndListener(this, toChecked));
		animator.start();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 滑块是边长为高度的正方形（或圆），从左端滑到右端
		offPosition = 0;
		onPosition = Math.max(w - h, 0);
		setState(checked);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int inset = Math.max(h / 10, 1);
		float radius = shape == SHAPE_CIRCLE ? h / 2f : 0f;

		// 轨道：灰色底，主题色随alpha显现
		rect.set(0, 0, w, h);
		paint.setColor(Color.LTGRAY);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(themeColor);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		rect.set(animatedValue + inset, inset, animatedValue + h - inset, h - inset);
		float knobRadius = shape == SHAPE_CIRCLE ? rect.height() / 2f : 0f;
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, knobRadius, knobRadius, paint);
	}
}
