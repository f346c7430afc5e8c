/*
 * A full-width popup 50dp high showing five time filters in a horizontal list. The constructor
 * configures the window, then initData fills timeBeanList and initView hands that list to the
 * adapter, so the data must be built first. Tapping an item marks it selected, reports its time
 * type to the registered listener and closes the popup.
 */
package com.dorletec.runningman.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorletec.runningman.R;
import com.dorletec.runningman.adapter.HorizonRecyclerAdapter;
import com.dorletec.runningman.bean.FilterTimeBean;
import com.dorletec.runningman.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单筛选时间展示
 * 
 */
public class FilterPopWindow extends PopupWindow {
	private List<FilterTimeBean> timeBeanList = new ArrayList<>(); 
	private Activity context;
	private int timeType;
	private RecyclerView filter_view;
	/**
	 * May stay null; clicks then only change the selection and dismiss.
	 */
	private IOnItemClickedListener onItemClickedListener;
	
	/**
	 * The time type runs from 1 to 5, matching the values set in initData; the item at
	 * timeType - 1 starts selected.
	 */
	public FilterPopWindow(Activity context,int timeType) {
		super(context);
		this.context = context;
		this.timeType = timeType;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.layout_order_filter, null);

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(Utils.dip2px(context, 50));
		// 0xffffff has a zero alpha byte, so this background drawable draws nothing visible.
		ColorDrawable dw = new ColorDrawable(0xffffff);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(android.R.style.Animation_Translucent);
		initData();
		initView(view);
	}

	private void initData() {
		// Cleared first so a second call would not append a duplicate set of five.
		timeBeanList.clear();
		FilterTimeBean bean1 = new FilterTimeBean();
		bean1.setLabel("今天");
		bean1.setTimeType(1);
		timeBeanList.add(bean1);
		
		FilterTimeBean bean2 = new FilterTimeBean();
		bean2.setLabel("昨天");
		bean2.setTimeType(2);
		timeBeanList.add(bean2);

		FilterTimeBean bean3 = new FilterTimeBean();
		bean3.setLabel("本周");
		bean3.setTimeType(3);
		timeBeanList.add(bean3);

		FilterTimeBean bean4 = new FilterTimeBean();
		bean4.setLabel("本月");
		bean4.setTimeType(4);
		timeBeanList.add(bean4);

		FilterTimeBean bean5 = new FilterTimeBean();
		bean5.setLabel("全部");
		bean5.setTimeType(5);
		timeBeanList.add(bean5);
	}

	private void initView(View view) {
		filter_view = (RecyclerView)view.findViewById(R.id.filter_view);
		// HORIZONTAL lays out the five labels side by side in one row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
		filter_view.setLayoutManager(linearLayoutManager);
		final HorizonRecyclerAdapter adapter = new HorizonRecyclerAdapter(context,timeBeanList);
		//根据传入的时间类型设置默认选中项
		adapter.changeSelected(timeType-1);
		filter_view.setAdapter(adapter);
		adapter.setOnItemClickListener(new HorizonRecyclerAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				adapter.changeSelected(position);
				if(onItemClickedListener != null){
					// Positions follow the order of initData, so position 0 reports 1 and position
					// 4 reports 5.
					onItemClickedListener.onItemClicked(timeBeanList.get(position).getTimeType());
				}
				// Runs after the callback, so the listener fires before the popup closes.
				dismiss();
			}
		});
	}
	
	public void setIOnItemClickedListener(IOnItemClickedListener onItemClickedListener){
		this.onItemClickedListener = onItemClickedListener;
	}
	
	/**
	 * Callback receiving the chosen time type, 1 to 5.
	 */
	public interface IOnItemClickedListener{
		void onItemClicked(int timeType);
	}
}
