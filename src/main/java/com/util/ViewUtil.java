/*
 * Helpers to inflate a layout, show a full-screen centered popup, and attach one click listener
 * across a view tree in two different ways.
 */
package com.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ViewUtil {

	/***
	 * 加载界面
	 */
	public static View inflateView(Context context,int layoutId){
		LayoutInflater inflater=LayoutInflater.from(context);
		// With a null root, the layout's top-level layout parameters are not applied.
		return inflater.inflate(layoutId, null);
	}
	/***
	 * 构造并居中显示 popupWindow
	 */
	public static PopupWindow showPopup(Context context,View view){
		PopupWindow popupwindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		return popupwindow;
	}
	/**
	 * 递归的给该布局和它的子布局设置点击监听器
	 * @param v
	 * @param l
	 */
	public static void setClickListenerRecursive(View v,View.OnClickListener l){
		// Sets the listener on this view and then on every descendant, containers included.
		v.setOnClickListener(l);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                setClickListenerRecursive(child,l);
            }
        }
	}
	/**给自己的子布局设置监听事件
	 * @param v
	 * @param l
	 */
	public static void setClickListenerChildrenFirst(View v,final View.OnClickListener l){
		 // Only views that are not ViewGroups get the listener; containers are walked but left
		 // without one.
		 if (v instanceof ViewGroup) {
			 ViewGroup parent=(ViewGroup)v;
			 int childCount=parent.getChildCount();
			for(int i=0;i<childCount;++i){
				View child=parent.getChildAt(i);
				setClickListenerChildrenFirst(child,l);
			}
		}
		 else
			 v.setOnClickListener(l);
	}
}
