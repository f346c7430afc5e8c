/*
 * A full-screen popup on a coloured backdrop whose cancel button and two option rows all forward
 * clicks to one listener from the caller. A touch released above main_pop_layout's top edge
 * dismisses it. setStartWorkUI and setOffWorkUI swap which pair of views is shown, and dismiss
 * also resets the host Activity's window alpha to 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorletec.runningman.R;

/**
 * 首页开启接单服务Pop界面
 */
public class MainPopWindow extends PopupWindow{

	private TextView cancelBtn;
	private View mMenuView;
	private LinearLayout ll_btn_up;
	private LinearLayout ll_btn_down;
	private Context mContext;
	private TextView tv_continue_work;
	private TextView tv_off_work;
	private ImageView iv_have_box;
	private ImageView iv_no_box;

	@SuppressLint("InflateParams")
	public MainPopWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.main_pop_dialog, null);
		cancelBtn = (TextView)mMenuView.findViewById(R.id.btn_main_pop_cancel);
		ll_btn_up = (LinearLayout)mMenuView.findViewById(R.id.ll_btn_main_pop_up);
		ll_btn_down = (LinearLayout)mMenuView.findViewById(R.id.ll_btn_main_pop_down);
		iv_have_box = (ImageView)mMenuView.findViewById(R.id.iv_have_box);
		iv_no_box = (ImageView)mMenuView.findViewById(R.id.iv_no_box);
		tv_continue_work = (TextView)mMenuView.findViewById(R.id.tv_continue_work);
		tv_off_work = (TextView)mMenuView.findViewById(R.id.tv_off_work);
		
		// One listener serves all three views, so it has to tell them apart by view ID.
		cancelBtn.setOnClickListener(itemsOnClick);
		ll_btn_up.setOnClickListener(itemsOnClick);
		ll_btn_down.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popWindow_animation);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.popback));
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are in mMenuView's coordinates; a release with y above the top of
				// main_pop_layout dismisses, and returning true consumes every touch.
				int height = mMenuView.findViewById(R.id.main_pop_layout).getTop();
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
	 * Shows the two box images and hides the two work texts; setOffWorkUI does the reverse.
	 */
	public void setStartWorkUI(){
		iv_have_box.setVisibility(View.VISIBLE);
		iv_no_box.setVisibility(View.VISIBLE);
		tv_continue_work.setVisibility(View.GONE);
		tv_off_work.setVisibility(View.GONE);
	}
	
	public void setOffWorkUI(){
		iv_have_box.setVisibility(View.GONE);
		iv_no_box.setVisibility(View.GONE);
		tv_continue_work.setVisibility(View.VISIBLE);
		tv_off_work.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 重写dismiss()方法,对背景图片进行处理
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss, so the outside-tap path above also restores full opacity.
		backgroundAlpha(1.0f);
	}
	
	/**
	 * 设置手机屏幕背景的透明度
	 * @param bgAlpha 透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		// Sets the alpha of the whole host window, not just the popup.
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().setAttributes(lp);
	}

}
