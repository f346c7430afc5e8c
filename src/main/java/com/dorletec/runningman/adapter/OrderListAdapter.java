/*
 * Binds a list of OrderItemBean entries to RecyclerView rows, each with a countdown TimerView, and
 * reports row clicks to a single IOnItemClickedListener. onCreateViewHolder inflates a row and
 * wires its click handler; onBindViewHolder picks one of three layouts from the bean's order type
 * and starts the row's timer from the bean's saved time. When a timer reports its end, the adapter
 * removes the bean with the matching event ID from dataList and redraws the whole list, so the
 * list passed to the constructor is changed in place. Clicks are dropped until
 * setOnItemClickedListener supplies a listener.
 */
package com.dorletec.runningman.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.runningman.R;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.bean.OrderListenerBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.widget.timerview.TimerView;

import java.util.List;

/**
 * 订单列表适配器
 */


public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to obtain a LayoutInflater for new rows.
     */
    private Activity ctx;
    /**
     * The caller's list, held by reference: removals made when a timer ends are visible to whoever
     * else holds it.
     */
    private List<OrderItemBean> dataList;

    public OrderListAdapter(Activity ctx, List<OrderItemBean> dataList) {
        this.ctx = ctx;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View orderItemView = LayoutInflater.from(ctx).inflate(R.layout.layout_order_list_item, null);
        final OrderViewHolder holder = new OrderViewHolder(orderItemView);
        // The listener is created once per view holder, so it reads the position at click time
        // instead of capturing it. The holder's layout position is used: the R.id.type_position
        // tag is only set on bind and goes stale when a row is inserted or removed above.
        orderItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClicked(v, holder.getLayoutPosition());
                }
            }
        });

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The whole bind is wrapped so that a malformed bean, such as one whose orderType or
        // disUnit is null and makes equals throw, is logged and the row keeps what it showed from
        // its previous bind.
        try {
            if (holder instanceof OrderViewHolder) {
                // The type is compared with the strings "1" and "2"; any other value falls into
                // the last branch.
                String orderType = dataList.get(position).getOrderType();

                // Type "1" shows the pickup place and distance rows and hides the appointment
                // time; every optional row's visibility is set either way here because a holder
                // may last have been bound to a different type.
                if (orderType.equals("1")) {
                    ((OrderViewHolder) holder).ll_from_place.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).ll_distance.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).order_type.setImageResource(R.mipmap.realtimestake);

                    ((OrderViewHolder) holder).order_get_time.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).tv_money_type.setText("跑腿费");
                    String self_dis = dataList.get(position).getSelf_dis();
                    ((OrderViewHolder) holder).self_dis.setText(self_dis);
                    String goodsType = dataList.get(position).getGoodsType();
                    ((OrderViewHolder) holder).order_category.setText(goodsType);
                    // A disUnit of "0" labels the distance in metres (米), any other value in
                    // kilometres (公里); the distance text itself is shown as received.
                    if (dataList.get(position).getDisUnit().equals("0")) {
                        ((OrderViewHolder) holder).tv_list_dis_unit.setText("米");
                    } else {
                        ((OrderViewHolder) holder).tv_list_dis_unit.setText("公里");
                    }
                    ((OrderViewHolder) holder).distance.setText(dataList.get(position).getDistance());
                    ((OrderViewHolder) holder).cost.setText(dataList.get(position).getOrder_cost());
                    // A null or empty tip hides the whole tip row; otherwise its text is shown in
                    // tip.
                    String little_cash = dataList.get(position).getLittle_cash();
                    if (TextUtils.isEmpty(little_cash)) {
                        ((OrderViewHolder) holder).ll_little_cash.setVisibility(View.GONE);
                    } else {
                        ((OrderViewHolder) holder).ll_little_cash.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).tip.setText(little_cash);
                    }
                    ((OrderViewHolder) holder).from.setText(dataList.get(position).getFrom());
                    ((OrderViewHolder) holder).to.setText(dataList.get(position).getTo());
                    // The reminder row follows the same rule: hidden when the text is null or
                    // empty, shown with the text otherwise.
                    String remind = dataList.get(position).getRemind();

                    if (TextUtils.isEmpty(remind)) {
                        ((OrderViewHolder) holder).ll_remind.setVisibility(View.GONE);
                    } else {
                        ((OrderViewHolder) holder).ll_remind.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).remind.setText(remind);
                    }

                } else if (orderType.equals("2")) {
                    ((OrderViewHolder) holder).ll_from_place.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).ll_distance.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).order_get_time.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).order_type.setImageResource(R.mipmap.appointmentdelivery);
                    ((OrderViewHolder) holder).tv_money_type.setText("跑腿费");

                    // Type "2" fills the same views as type "1" and also shows the appointment
                    // time, turning the int into a string with "" + before formatting it with
                    // Utils.getLocalHourTime.
                    int appointmentTime = dataList.get(position).getAppointmentTime();
                    ((OrderViewHolder) holder).order_get_time.setText(Utils.getLocalHourTime("" + appointmentTime));
                    String self_dis = dataList.get(position).getSelf_dis();
                    ((OrderViewHolder) holder).self_dis.setText(self_dis);
                    String goodsType = dataList.get(position).getGoodsType();
                    ((OrderViewHolder) holder).order_category.setText(goodsType);
                    if (dataList.get(position).getDisUnit().equals("0")) {
                        ((OrderViewHolder) holder).tv_list_dis_unit.setText("米");
                    } else {
                        ((OrderViewHolder) holder).tv_list_dis_unit.setText("公里");
                    }
                    ((OrderViewHolder) holder).distance.setText(dataList.get(position).getDistance());
                    ((OrderViewHolder) holder).cost.setText(dataList.get(position).getOrder_cost());
                    String little_cash = dataList.get(position).getLittle_cash();
                    if (TextUtils.isEmpty(little_cash)) {
                        ((OrderViewHolder) holder).ll_little_cash.setVisibility(View.GONE);
                    } else {
                        ((OrderViewHolder) holder).ll_little_cash.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).tip.setText(little_cash);
                    }
                    ((OrderViewHolder) holder).from.setText(dataList.get(position).getFrom());
                    ((OrderViewHolder) holder).to.setText(dataList.get(position).getTo());
                    String remind = dataList.get(position).getRemind();

                    if (TextUtils.isEmpty(remind)) {
                        ((OrderViewHolder) holder).ll_remind.setVisibility(View.GONE);
                    } else {
                        ((OrderViewHolder) holder).ll_remind.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).remind.setText(remind);
                    }
                } else {
                    ((OrderViewHolder) holder).ll_remind.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).ll_from_place.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).ll_little_cash.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).ll_distance.setVisibility(View.GONE);

                    ((OrderViewHolder) holder).order_get_time.setVisibility(View.VISIBLE);
                    ((OrderViewHolder) holder).order_type.setImageResource(R.mipmap.useexpressdelivery);
                    ((OrderViewHolder) holder).tv_money_type.setText("预估费用");
                    ((OrderViewHolder) holder).cost.setText(dataList.get(position).getEstimateCost());
                    // The last branch hides the reminder, pickup place, tip and distance rows,
                    // shows getEstimateCost under the "预估费用" label instead of the order cost, and
                    // writes getFrom() into the to view.
                    int appointmentTime = dataList.get(position).getAppointmentTime();
                    ((OrderViewHolder) holder).order_get_time.setText(Utils.getLocalHourTime("" + appointmentTime));
                    String goodsType = dataList.get(position).getGoodsType();
                    ((OrderViewHolder) holder).order_category.setText(goodsType);
                    ((OrderViewHolder) holder).self_dis.setText(dataList.get(position).getSelf_dis());
                    ((OrderViewHolder) holder).to.setText(dataList.get(position).getFrom());
                }
                //60-(当前时间-服务器时间)
                long savecurTime = dataList.get(position).getCurTime();
                // Seconds elapsed since the bean's curTime; the subtraction needs curTime in epoch
                // seconds because the current time is divided down from milliseconds. E.g. curTime
                // 15 s ago gives diff 15 and time 45, while 100 s ago gives time -40.
                int diff = (int) (System.currentTimeMillis() / 1000 - savecurTime);
                int time = 60 - diff;
                // When 60 or more seconds have passed, the timer is set to 0, which shows 00 and
                // does not count, rather than keep the time a recycled row held.
                ((OrderViewHolder) holder).timer.setTime(Math.max(time, 0));

                ((OrderViewHolder) holder).timer.setIndex(dataList.get(position).getEventID());
                ((OrderViewHolder) holder).timer.start();
                ((OrderViewHolder) holder).timer.startAnimation();
                ((OrderViewHolder) holder).timer.setIOnTimeEndedListener(new TimerView.IOnTimeEndedListener() {
                    // A new listener replaces the old one on each bind, so a recycled holder's
                    // timer reports only for its latest bean; the bean is found by its event ID,
                    // not by position, so removal still hits the right item after other rows have
                    // shifted.
                    @Override
                    public void timerEnd(String indexID) {
                        ((OrderViewHolder) holder).timer.stop();
                        // Errors during removal are logged here so a failing timer callback does
                        // not escape from the TimerView.
                        try {
                            // Only the first bean whose non-null eventID matches is removed; beans
                            // with a null eventID are skipped.
                            for (OrderItemBean bean : dataList) {
                                if (bean.getEventID() != null && bean.getEventID().equals(indexID)) {
                                    dataList.remove(bean);
                                    // Leaving the loop right after remove stops the for-each
                                    // iterator from advancing over the changed list, which would
                                    // throw ConcurrentModificationException.
                                    break;
                                }
                            }
                            // Runs even when no bean matched; every bound row is rebound, which
                            // sets each timer's time from its bean and starts it again.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.e("听单列表移除异常====》" + e.toString());
                            e.printStackTrace();
                        }

                    }
                });
                holder.itemView.setTag(R.id.type_position, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("听单列表出现异常问题-----------------》" + e.toString());
        }

    }

    /**
     * Looks up all row views once per inflated row, so binding only sets values and visibility.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        TimerView timer;
        ImageView order_type;
        TextView order_get_time, order_category, distance, from, to, remind, self_dis;
        TextView tip, cost;
        LinearLayout ll_little_cash, ll_distance, ll_from_place, ll_remind;
        TextView tv_money_type, tv_list_dis_unit;


        public OrderViewHolder(View itemView) {
            super(itemView);
            order_type = (ImageView) itemView.findViewById(R.id.iv_list_order_type);
            order_get_time = (TextView) itemView.findViewById(R.id.tv_list_order_get_time);

            self_dis = (TextView) itemView.findViewById(R.id.tv_list_self_dis);
            order_category = (TextView) itemView.findViewById(R.id.tv_list_order_category);
            distance = (TextView) itemView.findViewById(R.id.tv_list_distance);
            cost = (TextView) itemView.findViewById(R.id.tv_list_cost);
            tip = (TextView) itemView.findViewById(R.id.tv_list_tip);
            from = (TextView) itemView.findViewById(R.id.tv_list_from);
            to = (TextView) itemView.findViewById(R.id.tv_list_to);
            remind = (TextView) itemView.findViewById(R.id.tv_list_remind);
            timer = (TimerView) itemView.findViewById(R.id.list_timer);

            ll_distance = (LinearLayout) itemView.findViewById(R.id.ll_distance);
            ll_little_cash = (LinearLayout) itemView.findViewById(R.id.ll_little_cash);
            ll_from_place = (LinearLayout) itemView.findViewById(R.id.ll_from_place);
            ll_remind = (LinearLayout) itemView.findViewById(R.id.ll_remind);
            tv_list_dis_unit = (TextView) itemView.findViewById(R.id.tv_list_dis_unit);
            tv_money_type = (TextView) itemView.findViewById(R.id.tv_money_type);
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports a count of 0, so no binds happen.
        return dataList == null ? 0 : dataList.size();
    }


    /**
     * Null until setOnItemClickedListener is called; clicks are ignored while it is null.
     */
    private IOnItemClickedListener onItemClickedListener;
    private OrderListenerBean orderListenerBean;

    public interface IOnItemClickedListener {
        /**
         * position is the holder's layout position at the moment of the click.
         */
        void onItemClicked(View item, int position);
    }

    public void setOnItemClickedListener(IOnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }
}
