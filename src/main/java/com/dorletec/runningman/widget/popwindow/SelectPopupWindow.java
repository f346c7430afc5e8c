/*
 * A full-screen photo picker popup on a coloured backdrop: the cancel button and both option rows
 * send clicks to one caller-supplied listener, and a release above my_pop_layout's top edge closes
 * it. The take and pick labels can be retitled after construction, and dismiss resets the host
 * Activity's window alpha to 1.
 */
package com.dorletec.runningman.widget.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorletec.runningman.R;

/**
 * 自定义的弹出框类
 */
public class SelectPopupWindow extends PopupWindow {

	/**
	 * takePhotoBtn and pickPhotoBtn only carry labels; clicks are bound to the rows ll_btn_up and
	 * ll_btn_down.
	 */
	private TextView takePhotoBtn, pickPhotoBtn, cancelBtn;
	private View mMenuView;
	private LinearLayout ll_btn_up;
	private LinearLayout ll_btn_down;
	/**
	 * Must be an Activity, since backgroundAlpha casts it.
	 */
	private Context mContext;

	@SuppressLint("InflateParams")
	public SelectPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_alert_dialog, null);
		takePhotoBtn = (TextView) mMenuView.findViewById(R.id.btn_take_photo1);
		pickPhotoBtn = (TextView) mMenuView.findViewById(R.id.btn_pick_photo1);
		cancelBtn = (TextView) mMenuView.findViewById(R.id.btn_cancel1);
		ll_btn_up = (LinearLayout)mMenuView.findViewById(R.id.ll_btn_up);
		ll_btn_down = (LinearLayout)mMenuView.findViewById(R.id.ll_btn_down);
		// 取消按钮
		cancelBtn.setOnClickListener(itemsOnClick);
		// 设置按钮监听
		ll_btn_up.setOnClickListener(itemsOnClick);
		// All three share one listener, so it must switch on view ID.
		ll_btn_down.setOnClickListener(itemsOnClick);
		
		// 设置SelectPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置SelectPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popWindow_animation);
		// 实例化一个ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.popback));
		// 设置SelectPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {

				// y is in mMenuView's coordinates, and returning true consumes every touch,
				// including taps inside the panel.
				int height = mMenuView.findViewById(R.id.my_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * 重写dismiss()方法,对背景图片进行处理
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Called after super.dismiss, so closing by an outside tap also restores full opacity.
		backgroundAlpha(1.0f);
	}

	public void setTakePhotoText(String text) {
		// The null check covers a layout lacking this ID, where findViewById returned null.
		if (takePhotoBtn != null)
			takePhotoBtn.setText(text);
	}

	public void setPicPhotoText(String text) {
		if (pickPhotoBtn != null)
			pickPhotoBtn.setText(text);
	}

	/**
	 * 设置手机屏幕背景的透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the host Activity's whole window.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().setAttributes(lp);
	}

}
