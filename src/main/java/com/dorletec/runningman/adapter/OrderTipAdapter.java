/*
 * Shows incoming order offers as cards in a RecyclerView hosted by an Activity that acts as the
 * order pop-up, one card per OrderItemBean. onBindViewHolder styles each card by order type ("1"
 * real-time, "2" appointment, anything else express shipping), fills its texts from the bean, and
 * starts a TimerView countdown keyed by the bean's event ID. The adapter holds the caller's list
 * by reference and removes entries from it when a countdown ends or the close icon is tapped,
 * finishing the activity when the last entry is removed. Taps on the accept button are passed on
 * to an IOnItemClickedListener registered through setIOnItemClickedListener.
 */
package com.dorletec.runningman.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.widget.timerview.TimerView;

import java.util.List;

/**
 * 任务弹框接单页面
 */


public class OrderTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host activity, used to inflate cards, read colors, get the screen width and finish the
     * pop-up when no orders remain.
     */
    private Activity ctx;
    private List<OrderItemBean> dataList;//拿到数据，在接单页面上显示
    /**
     * Chooses the countdown source in onBindViewHolder: the bean's own time when true, otherwise
     * the seconds left of a 60-second window counted from the bean's curTime.
     */
    private boolean openedFromOutSide;
    /**
     * Read at click time, so a listener set after binding still receives taps; while null, accept
     * taps are ignored.
     */
    private IOnItemClickedListener onItemClickedListener;//接单按钮点击监听

    /**
     * A non-static inner class, so the constructor can read the adapter's ctx for the screen
     * width.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_tip_layout;
        ImageView img_close;
        TextView extra_words;//附加消息
        LinearLayout ll_extra_words;//附加消息布局
        LinearLayout ll_appointment;//预约 截至时间 布局
        LinearLayout ll_top_layout;
        TextView from_self_dis;
        TextView tv_fee;
        TextView tv_dis_unit;
        TextView order_type;
        TextView order_category;
        TextView text_fee;
        TextView little_fee;
        TextView from_location;
        TextView goal_location;
        TextView total_dis;
        TextView get_time;
        LinearLayout ll_goodsType;
        LinearLayout ll_tip;
        LinearLayout ll_from;
        LinearLayout ll_to;
        LinearLayout ll_other_needs;
        LinearLayout ll_cost;
        TextView tv_total_dis_unit;
        TimerView btn_get_order;//自定义计时控件
        public OrderViewHolder(View itemView) {//用来对界面进行控制以及布局文件的相应处理
            super(itemView);
            from_self_dis = (TextView) itemView.findViewById(R.id.tv_from_self_dis);//用于找到对应的控件
            tv_fee = (TextView) itemView.findViewById(R.id.tv_fee);
            order_type = (TextView) itemView.findViewById(R.id.tv_order_type);
            order_category = (TextView) itemView.findViewById(R.id.tv_order_category);
            little_fee = (TextView) itemView.findViewById(R.id.tv_little_fee);
            text_fee = (TextView) itemView.findViewById(R.id.text_fee);
            from_location = (TextView) itemView.findViewById(R.id.tv_from_location);
            goal_location = (TextView) itemView.findViewById(R.id.tv_goal_location);
            ll_extra_words = (LinearLayout) itemView.findViewById(R.id.ll_extra_words);
            ll_appointment = (LinearLayout) itemView.findViewById(R.id.ll_appointment);
            extra_words = (TextView) itemView.findViewById(R.id.tv_extra_words);
            total_dis = (TextView) itemView.findViewById(R.id.tv_total_dis);
            get_time = (TextView) itemView.findViewById(R.id.tv_get_time);
            ll_top_layout = (LinearLayout) itemView.findViewById(R.id.ll_top_layout);
            ll_goodsType = (LinearLayout) itemView.findViewById(R.id.ll_goodsType);
            ll_tip = (LinearLayout) itemView.findViewById(R.id.ll_tip);
            ll_from = (LinearLayout) itemView.findViewById(R.id.ll_from);
            ll_to = (LinearLayout) itemView.findViewById(R.id.ll_to);
            ll_other_needs = (LinearLayout) itemView.findViewById(R.id.ll_other_needs);
            ll_cost = (LinearLayout) itemView.findViewById(R.id.ll_cost);
            btn_get_order = (TimerView) itemView.findViewById(R.id.btn_get_order);
            ll_tip_layout = (LinearLayout) itemView.findViewById(R.id.ll_tip_layout);

            // Makes each card's tip layout as wide as the screen, with content height, and centers
            // its children; it must come after ll_tip_layout has been found.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getScreenWidth(ctx), LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_tip_layout.setLayoutParams(params);
            ll_tip_layout.setGravity(Gravity.CENTER);
            img_close = (ImageView) itemView.findViewById(R.id.img_close);
            tv_dis_unit = (TextView) itemView.findViewById(R.id.tv_dis_unit);
            tv_total_dis_unit = (TextView) itemView.findViewById(R.id.tv_total_dis_unit);
        }
    }

    /**
     * Keeps the given list by reference, so the removals this adapter makes also change the
     * caller's list.
     */
    public OrderTipAdapter(Activity ctx, List<OrderItemBean> dataList, boolean openedFromOutSide) {//弹框界面适配器
        this.ctx = ctx;
        this.dataList = dataList;
        this.openedFromOutSide = openedFromOutSide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//产生界面的视图
        View orderItemView = LayoutInflater.from(ctx).inflate(R.layout.layout_tip, null);
        return new OrderViewHolder(orderItemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates OrderViewHolder, so this check always passes and the
        // casts below hold.
        if (holder instanceof OrderViewHolder) {
            // Expects a non-null order type. Because holders are recycled, each branch sets the
            // visibility of ll_cost, ll_to, ll_tip and ll_other_needs and every background it
            // uses, so nothing from a card of another type stays on screen.
            String orderType = dataList.get(position).getOrderType();
            if (orderType.equals("1") || orderType.equals("2")) {//实时、预约
                ((OrderViewHolder) holder).ll_cost.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).ll_to.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).ll_tip.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).ll_other_needs.setVisibility(View.VISIBLE);

                ((OrderViewHolder) holder).text_fee.setText("跑腿费");
                // Real-time cards are blue and hide the deadline row; appointment cards are yellow
                // and show it.
                if (orderType.equals("1")) {//实时
                    ((OrderViewHolder) holder).ll_appointment.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).ll_top_layout.setBackgroundResource(R.mipmap.bg_tip_top_blue);
                    ((OrderViewHolder) holder).order_type.setBackgroundResource(R.drawable.shape_right_two_circel_blue);
                    ((OrderViewHolder) holder).order_type.setText("实时代取送");
                    ((OrderViewHolder) holder).ll_goodsType.setBackgroundResource(R.color.bg_tip_pop_blue);
                    ((OrderViewHolder) holder).ll_tip.setBackgroundResource(R.color.bg_tip_pop_blue);
                    ((OrderViewHolder) holder).ll_from.setBackgroundResource(R.color.bg_tip_pop_blue);
                    ((OrderViewHolder) holder).ll_to.setBackgroundResource(R.color.bg_tip_pop_blue);
                    ((OrderViewHolder) holder).total_dis.setTextColor(ctx.getResources().getColor(R.color.tip_type_blue));
                } else {//预约
                    ((OrderViewHolder) holder).ll_appointment.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).ll_top_layout.setBackgroundResource(R.mipmap.bg_tip_top_yellow);
                    ((OrderViewHolder) holder).order_type.setBackgroundResource(R.drawable.shape_right_two_circel_yellow);
                    ((OrderViewHolder) holder).order_type.setText("预约代取送");
                    // The int deadline is turned into a decimal string before
                    // Utils.getLocalHourMin formats it, and the result is shown in yellow.
                    int appointmentTime = dataList.get(position).getAppointmentTime();//获取截至时间
                    ((OrderViewHolder) holder).get_time.setText(Utils.getLocalHourMin(appointmentTime + ""));
                    ((OrderViewHolder) holder).get_time.setTextColor(ctx.getResources().getColor(R.color.tip_type_yellow));

                    ((OrderViewHolder) holder).ll_goodsType.setBackgroundResource(R.color.bg_tip_pop_yellow);
                    ((OrderViewHolder) holder).ll_tip.setBackgroundResource(R.color.bg_tip_pop_yellow);
                    ((OrderViewHolder) holder).ll_from.setBackgroundResource(R.color.bg_tip_pop_yellow);
                    ((OrderViewHolder) holder).ll_to.setBackgroundResource(R.color.bg_tip_pop_yellow);
                    ((OrderViewHolder) holder).total_dis.setTextColor(ctx.getResources().getColor(R.color.tip_type_yellow));
                }
                // Self-distance unit code "0" means meters and any other value means kilometers;
                // for example unit "1" with self_dis "2.5" reads 2.5 km.
                if (dataList.get(position).getSelfDisUnit().equals("0")) {//m
                    ((OrderViewHolder) holder).tv_dis_unit.setText("m");
                } else {//    km
                    ((OrderViewHolder) holder).tv_dis_unit.setText("km");
                }
                ((OrderViewHolder) holder).from_self_dis.setText(dataList.get(position).getSelf_dis());// 自身距离
                ((OrderViewHolder) holder).tv_fee.setText(dataList.get(position).getOrder_cost());
                //商品类型
                ((OrderViewHolder) holder).order_category.setText(dataList.get(position).getGoodsType() == null ? "" : dataList.get(position).getGoodsType());
                //小费
                String free_little = dataList.get(position).getLittle_cash();
                // The tip row was made visible above, but it is set again here: an empty or "0"
                // tip makes it INVISIBLE, which keeps its space in the layout, while "5" shows 5.
                if (!TextUtils.isEmpty(free_little) && !free_little.equals("0")) {//小费不为空，且不等于0
                    ((OrderViewHolder) holder).ll_tip.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).little_fee.setText(free_little);
                } else {
                    ((OrderViewHolder) holder).ll_tip.setVisibility(View.INVISIBLE);
                }

                ((OrderViewHolder) holder).from_location.setText(dataList.get(position).getFrom() == null ? "" : dataList.get(position).getFrom());
                ((OrderViewHolder) holder).goal_location.setText(dataList.get(position).getTo() == null ? "" : dataList.get(position).getTo());

                // GONE is used here, unlike the tip row, so an empty memo takes no space.
                String memo = dataList.get(position).getRemind();//获取到的订单附加消息，如果为空，副加值的布局将会隐藏，若不为空，则显示
                if (TextUtils.isEmpty(memo)) {
                    ((OrderViewHolder) holder).ll_extra_words.setVisibility(View.GONE);
                } else {
                    ((OrderViewHolder) holder).ll_extra_words.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).extra_words.setText(memo);
                }
                // Total distance uses the same "0" unit rule but shows the Chinese unit words;
                // getDistance is joined with "" so its value is shown as text.
                if (dataList.get(position).getDisUnit().equals("0")) {//m
                    ((OrderViewHolder) holder).tv_total_dis_unit.setText("米");
                } else {//    km
                    ((OrderViewHolder) holder).tv_total_dis_unit.setText("公里");
                }
                ((OrderViewHolder) holder).total_dis.setText(dataList.get(position).getDistance() + "");

            } else {//寄快递
                ((OrderViewHolder) holder).ll_cost.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).ll_to.setVisibility(View.GONE);
                ((OrderViewHolder) holder).ll_tip.setVisibility(View.INVISIBLE);
                ((OrderViewHolder) holder).ll_other_needs.setVisibility(View.GONE);

                ((OrderViewHolder) holder).ll_appointment.setVisibility(View.VISIBLE);
                ((OrderViewHolder) holder).ll_top_layout.setBackgroundResource(R.mipmap.bg_tip_top_red);
                ((OrderViewHolder) holder).order_type.setBackgroundResource(R.drawable.shape_right_two_circel_red);
                ((OrderViewHolder) holder).order_type.setText("寄快递");
                ((OrderViewHolder) holder).text_fee.setText("预估费用");
                ((OrderViewHolder) holder).tv_fee.setText(dataList.get(position).getEstimateCost());
                ((OrderViewHolder) holder).ll_goodsType.setBackgroundResource(R.color.bg_tip_pop_red);
                ((OrderViewHolder) holder).ll_tip.setBackgroundResource(R.color.bg_tip_pop_red);
                ((OrderViewHolder) holder).ll_from.setBackgroundResource(R.color.bg_tip_pop_red);
                ((OrderViewHolder) holder).ll_to.setBackgroundResource(R.color.bg_tip_pop_red);
                ((OrderViewHolder) holder).total_dis.setTextColor(ctx.getResources().getColor(R.color.tip_type_red));
                //商品类型
                ((OrderViewHolder) holder).order_category.setText(dataList.get(position).getGoodsType() == null ? "" : dataList.get(position).getGoodsType());
                ((OrderViewHolder) holder).from_location.setText(dataList.get(position).getFrom() == null ? "" : dataList.get(position).getFrom());//寄件人位置
                // Express cards keep the self-distance unit rule but hide the destination and
                // extra-needs rows set just above.
                if (dataList.get(position).getSelfDisUnit().equals("0")) {//m
                    ((OrderViewHolder) holder).tv_dis_unit.setText("m");
                } else {//    km
                    ((OrderViewHolder) holder).tv_dis_unit.setText("km");
                }
                ((OrderViewHolder) holder).from_self_dis.setText(dataList.get(position).getSelf_dis());// 自身距离

                // Express cards always show the deadline row, with the time in red.
                int appointmentTime = dataList.get(position).getAppointmentTime();//获取截至时间
                ((OrderViewHolder) holder).get_time.setText(Utils.getLocalHourMin(appointmentTime + ""));
                ((OrderViewHolder) holder).get_time.setTextColor(ctx.getResources().getColor(R.color.tip_type_red));

            }
            // An order whose event ID matches a finished timer is removed below, so the start
            // value chosen here sets how long the card stays.
            if (openedFromOutSide) {
                ((OrderViewHolder) holder).btn_get_order.setTime(dataList.get(position).getTime());//弹窗中自定义计时控件
            } else {
                // 剩余秒数 = 60 - 已经过去的秒数
                long savecurTime = dataList.get(position).getCurTime();
                // curTime is compared with epoch seconds; if it was saved 45 s ago, diff is 45 and
                // time is 15, and if 70 s ago, time is -10, which the clamp turns into 0.
                int diff = (int) (System.currentTimeMillis() / 1000 - savecurTime);
                int time = 60 - diff;
                // When 60 or more seconds have passed, the timer is set to 0, which shows 00 and
                // does not count, rather than keep the time a recycled holder held.
                ((OrderViewHolder) holder).btn_get_order.setTime(Math.max(time, 0));
            }
            ((OrderViewHolder) holder).btn_get_order.setIndex(dataList.get(position).getEventID());
            ((OrderViewHolder) holder).btn_get_order.start();
            ((OrderViewHolder) holder).btn_get_order.startAnimation();//开启倒计时
            ((OrderViewHolder) holder).btn_get_order.setIOnTimeEndedListener(new TimerView.IOnTimeEndedListener() {
                // Runs when this card's countdown ends: it stops the timer, then drops the order
                // whose event ID matches indexID.
                @Override
                public void timerEnd(String indexID) {//计时结束，抢单移除
                    ((OrderViewHolder) holder).btn_get_order.stop();//弹框计时结束
                    // Any exception while removing is logged and printed instead of being thrown
                    // out of the timer callback.
                    try {
                        // With one order left the pop-up is closed; the removal below still runs
                        // on the same list.
                        if (dataList.size() == 1) {
                            ctx.finish();
                        }
                        // Beans with a null event ID are skipped. The break right after remove
                        // stops the for-each before it reads the changed list again, which with
                        // the standard java.util lists would throw
                        // ConcurrentModificationException.
                        for (OrderItemBean bean : dataList) {
                            if (bean.getEventID() != null && bean.getEventID().equals(indexID)) {
                                dataList.remove(bean);
                                break;
                            }
                        }
                        // A full refresh rebinds every visible card, which restarts its timer;
                        // cards not opened from outside recompute their remaining seconds from
                        // curTime, so their countdown does not start over at 60. If nothing
                        // matched, the list is unchanged but still refreshed.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        LogUtils.e("听单主页面弹框出现问题==》" + e.toString());
                        e.printStackTrace();
                    }
                }
            });
            ((OrderViewHolder) holder).img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is stale once earlier rows are removed; the holder's
                    // adapter position reflects the current row, and is NO_POSITION (-1) once
                    // this row has been removed, so a second tap changes nothing.
                    int adapterPosition = holder.getAdapterPosition();
                    //先判断，防止出现布局加载错乱问题
                    if (adapterPosition >= 0 && dataList.size() > adapterPosition) {
                        // Tapping close on the last order also closes the activity; the row is
                        // still removed.
                        if (dataList.size() == 1) {
                            ctx.finish();
                        }
                        // Removing by index and calling notifyItemRemoved keeps the other cards
                        // bound, so their timers are not restarted.
                        dataList.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);//移除当前弹框
                    }
                }
            });
            ((OrderViewHolder) holder).btn_get_order.setOnClickListener(new View.OnClickListener() {//接单按钮监听
                @Override
                public void onClick(View v) {
                    // Only the position is passed on; the listener must look the order up in the
                    // list, for example through getCurOrderList.
                    int layoutPosition = holder.getLayoutPosition();//当前点击的订单位置
                    // Without a registered listener a tap on the accept button does nothing.
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked(v, layoutPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {//拿到总单数数量
        // A null list counts as empty, so no card is ever bound against it.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns the adapter's own list, not a copy; a caller that changes it must notify the adapter
     * itself.
     */
    public List<OrderItemBean> getCurOrderList() {
        return dataList;
    }

    /**
     * Receives the accept button view and the tapped card's layout position.
     */
    public interface IOnItemClickedListener {
        void onItemClicked(View v, int position);
    }

    /**
     * Replaces any earlier listener; passing null stops accept taps from being delivered.
     */
    public void setIOnItemClickedListener(IOnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }
}
