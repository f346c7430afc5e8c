/*
 * Shows a horizontal row of text labels taken from FilterTimeBean entries, marks one of them as
 * selected, and forwards item clicks to an OnRecyclerViewItemClickListener. onBindViewHolder
 * stores each row's position as the view tag, and the adapter itself, registered as the click
 * listener of every row, reads that tag back in onClick. The selection lives in mSelect, starts at
 * 0 and changes only through changeSelected; a click alone does not move it.
 */
package com.dorletec.runningman.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.bean.FilterTimeBean;
import com.dorletec.runningman.utils.DisplayUtil;

import java.util.List;

public class HorizonRecyclerAdapter extends RecyclerView.Adapter<HorizonRecyclerAdapter.ViewHolder>
        implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<FilterTimeBean> mDatas;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted item; it is not range-checked, so a value outside the list simply
     * leaves no item highlighted.
     */
    private int mSelect = 0;
    private Context context;

    public HorizonRecyclerAdapter(Context context, List<FilterTimeBean> menulist) {
        mInflater = LayoutInflater.from(context);
        mDatas = menulist;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer written in onBindViewHolder, so the reported position is the one
        // the row was last bound to.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void changeSelected(int positon) {
        // Rebinds every row only when the selection really moves, so selecting the current item
        // again costs nothing.
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.activity_line_item, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        // All rows share this adapter as their single click listener; the row's position is taken
        // from its tag, not from a per-row closure.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Every item gets 10dp left padding and the last one also 10dp right, e.g. three items
        // give 10dp before each label and 10dp after the third.
        if (position == mDatas.size() - 1) {
            viewHolder.ll_hori_menu.setPadding(DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10), 0);
        } else {
            viewHolder.ll_hori_menu.setPadding(DisplayUtil.dip2px(context, 10), 0, 0, 0);
        }
        // A null or empty label makes the whole item GONE, so it takes no space but still keeps
        // its index for selection and clicks.
        if (!TextUtils.isEmpty(mDatas.get(position).getLabel())) {
            viewHolder.ll_hori_menu.setVisibility(View.VISIBLE);
            viewHolder.mTxt.setText(mDatas.get(position).getLabel());
        } else {
            viewHolder.ll_hori_menu.setVisibility(View.GONE);
        }
        viewHolder.itemView.setTag(position);
        // Unselected items use INVISIBLE rather than GONE, so the bottom line keeps its space and
        // the item height does not change when the selection moves.
        if (mSelect == position) {
            viewHolder.bottom_line.setVisibility(View.VISIBLE);
            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.main_top_title_bg));
        } else {
            viewHolder.bottom_line.setVisibility(View.INVISIBLE);
            viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxt;
        View bottom_line;
        LinearLayout ll_hori_menu;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxt = (TextView) itemView.findViewById(R.id.tv_horizon_index);
            bottom_line = itemView.findViewById(R.id.bottom_line);
            ll_hori_menu = (LinearLayout) itemView.findViewById(R.id.ll_hori_menu);
        }
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        /**
         * position is the value read back from the clicked row's tag.
         */
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
