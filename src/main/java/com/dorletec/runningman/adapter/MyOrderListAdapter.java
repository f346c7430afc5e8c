/*
 * Fills a list of past orders from MyOrderListItemBean entries: goods category, an icon for the
 * order type, a cancelled marker, the user's rating as stars and comment tags, a mileage and
 * duration line, and the creation time. getView inflates a fresh row and a new
 * MyOrderItemViewHolder on each call and fills every view directly from the bean at that position.
 * setTagData splits the comma-separated rating message into Tag objects that the row's TagListView
 * displays.
 */
package com.dorletec.runningman.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.activity.MyOrderActivity;
import com.dorletec.runningman.bean.MyOrderListItemBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.StarBar;
import com.dorletec.runningman.widget.tag.Tag;
import com.dorletec.runningman.widget.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

    private Activity ctx;
    /**
     * Caller's list held by reference; a null list reports a count of 0.
     */
    private List<MyOrderListItemBean> orderList;

    public MyOrderListAdapter(MyOrderActivity ctx, List<MyOrderListItemBean> orderList) {
        this.ctx = ctx;
        this.orderList = orderList;
    }


    @Override
    public int getCount() {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across changes to orderList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyOrderItemViewHolder holder = new MyOrderItemViewHolder();
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_my_order_list_item, null);
        MyOrderListItemBean myOrderListItemBean = orderList.get(position);

        holder.item_category = (TextView) view.findViewById(R.id.my_order_item_category);
        holder.item_des = (TextView) view.findViewById(R.id.my_order_item_des);
        holder.statBar = (StarBar) view.findViewById(R.id.statBar);
        holder.item_state = (TextView) view.findViewById(R.id.my_order_item_state);
        holder.item_time = (TextView) view.findViewById(R.id.my_order_item_time);
        holder.item_type = (ImageView) view.findViewById(R.id.my_order_item_type);

        holder.tagListView = (TagListView) view.findViewById(R.id.tagListView);
        holder.layout_remark = (RelativeLayout) view.findViewById(R.id.layout_remark);
        holder.layout_item = (LinearLayout) view.findViewById(R.id.layout_item);

        // The row click only writes a log entry; it does not open or change the order.
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("点击 我，，，，，，");
            }
        });
        // Type 4 gets the express icon and type 2 the myorder_list icon; any other type keeps
        // whatever image the freshly inflated layout declares.
        if (myOrderListItemBean.type == 4) {
            holder.item_type.setImageResource(R.mipmap.useexpressdelivery);
        } else if (myOrderListItemBean.type == 2) {
            holder.item_type.setImageResource(R.mipmap.myorder_list);
        }

        holder.item_category.setText(myOrderListItemBean.goodsType);
        // Status 4 shows the text "已取消" (cancelled); every other status hides the state view.
        if (myOrderListItemBean.status == 4) {
            holder.item_state.setText("已取消");
            holder.item_state.setVisibility(View.VISIBLE);
        } else {
            holder.item_state.setVisibility(View.GONE);
        }

        // For rated orders the remark area shows the score as a star mark; tags are set only when
        // ratedMsg is non-empty, otherwise the TagListView stays as inflated.
        if (myOrderListItemBean.isUserRated) {
            holder.layout_remark.setVisibility(View.VISIBLE);
            holder.statBar.setStarMark(myOrderListItemBean.score);
            if (!TextUtils.isEmpty(myOrderListItemBean.ratedMsg)) {
                holder.tagListView.setTags(setTagData(myOrderListItemBean.ratedMsg), R.color.finish_text, R.drawable.corner_rank_black_tag, 10, false);//设置已经被点选的颜色
            }
        } else {
            holder.layout_remark.setVisibility(View.GONE);
        }

        // Builds the summary line from totalMileage through Utils.getKMData and totalTime through
        // Utils.secondToMinute, placed between the fixed labels "里程", "公里，用时".
        String str = "里程" + Utils.getKMData(myOrderListItemBean.totalMileage) + "公里，用时" + Utils.secondToMinute(myOrderListItemBean.totalTime);
        holder.item_des.setText(str);
        holder.item_time.setText(Utils.getLocalHourTime(myOrderListItemBean.createTime));
        return view;
    }

    /**
     * Plain holder of view references, filled and used within a single getView call.
     */
    private class MyOrderItemViewHolder {
        TextView item_category, item_des, item_state, item_time;
        ImageView item_type;
        StarBar statBar;
        TagListView tagListView;
        RelativeLayout layout_remark;
        LinearLayout layout_item;
    }


    /**
     * Turns each comma-separated piece into a Tag with that title, e.g. "fast,polite" gives two
     * tags; null or empty input gives an empty list.
     */
    private List<Tag> setTagData(String str) {
        List<Tag> list = new ArrayList<>();
        String[] str_array = {};
        if (!TextUtils.isEmpty(str)) {
            // String.split drops trailing empty pieces, so "a,b," gives two tags, while "a,,b"
            // gives three, the middle one with an empty title.
            str_array = str.split(",");
        }
        if (str_array.length != 0) {
            for (int i = 0; i < str_array.length; i++) {
                Tag tag = new Tag();
                tag.setTitle(str_array[i]);
                list.add(tag);
            }
        }
        return list;
    }
}
