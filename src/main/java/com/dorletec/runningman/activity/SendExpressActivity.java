/*
 * Screen for one express-sending order. initUi reads the orderID extra, binds the views and
 * registers a receiver for payment and cancellation broadcasts. initData fetches the order detail,
 * stores it as a SendExpressDetailBean and fills the views through setUiData. The navigation and
 * call buttons read that stored bean, so their row stays hidden until a detail has loaded. A
 * has_pay broadcast reloads the detail, and a cancel_takeSend broadcast replaces this screen with
 * the finished-detail screen. The receiver is registered in initUi and unregistered in onDestroy.
 */
package com.dorletec.runningman.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.SendExpressDetailBean;
import com.dorletec.runningman.utils.DialogUtils;
import com.dorletec.runningman.utils.JudgecodeUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 当前任务-寄快递界面
 */
public class SendExpressActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_state, tv_appointment, tv_order_num, tv_goods_type, tv_take_addr, tv_memo;
    private TextView tv_express, tv_weight, tv_express_cost;
    //导航、电话按钮所在布局，数据到达前隐藏
    private LinearLayout ll_task_btn;

    //订单id
    String orderId = "";

    /**
     * Null until the first successful load; onClick and setUiData read it.
     */
    SendExpressDetailBean sendExpressDetailBean;

    // "has_pay" reloads the detail so the payment state shows. "cancel_takeSend" opens the
    // cancelled detail with a "tag", so going back from there returns to CurrentTaskActivity.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an orderId extra yields null here, fails the comparison and is
            // ignored.
            if (!orderId.equals(intent.getStringExtra("orderId"))) {
                return;
            }
            if ("has_pay".equals(intent.getAction())) {
                getCurrentDetail();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                // Falls back to status 4 when the broadcast carries no status extra.
                bundle.putInt("status", intent.getIntExtra("status", 4));
                bundle.putString("tag", "cancel_takeSend");
                jumpToClazz(FinishSendExpressDetailActivity.class, bundle);
                // Finishing removes this screen, so back from the cancelled detail skips over it.
                finish();
            }
        }
    };

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_send_express, null);
    }

    @Override
    protected void initUi() {
        Bundle bundle = getIntent().getExtras();
        // The incoming key is "orderID", matching CurrentTaskActivity's bundle; the outgoing
        // bundle and the broadcasts use "orderId".
        orderId = bundle.getString("orderID");

        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("寄快递");
        title_txt.setVisibility(View.VISIBLE);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_appointment = (TextView) findViewById(R.id.tv_appointment);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_goods_type = (TextView) findViewById(R.id.tv_goods_type);
        tv_take_addr = (TextView) findViewById(R.id.tv_take_addr);
        tv_memo = (TextView) findViewById(R.id.tv_memo);
        tv_express = (TextView) findViewById(R.id.tv_express);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_express_cost = (TextView) findViewById(R.id.tv_express_cost);
        ll_task_btn = (LinearLayout) findViewById(R.id.ll_task_btn);
        findViewById(R.id.tv_nav_take).setOnClickListener(this);
        findViewById(R.id.tv_call_take).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("has_pay");
        filter.addAction("cancel_takeSend");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initData() {
        getCurrentDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_nav_take:
                // sendExpressDetailBean is non-null here because the buttons only become visible
                // in setUiData, after the bean is stored.
                TakeSendDetailActivity.openMap(this, sendExpressDetailBean.takeLat, sendExpressDetailBean.takeLng);
                break;
            case R.id.tv_call_take:
                DialogUtils.phoneDialog(this, sendExpressDetailBean.takePhone);
                break;
        }
    }

    private void setUiData(SendExpressDetailBean bean) {
        // The waiting-for-payment test runs first, then paid; any other detailStatus shows 已接单.
        if (JudgecodeUtils.getWaitExptPaying(bean.detailStatus)) {
            tv_state.setText("待付款");
        } else if (JudgecodeUtils.getfinishPaying(bean.detailStatus)) {
            tv_state.setText("已付款");
        } else {
            tv_state.setText("已接单");
        }
        tv_appointment.setText("预约取货时间为 " + Utils.getLocalHourTime(bean.appointment));
        tv_order_num.setText("订单号：" + bean.orderNum);
        tv_goods_type.setText("物品类型：" + bean.goodsType);
        tv_take_addr.setText("取：" + bean.takeAddr);
        tv_memo.setText("备注：" + bean.memo);
        // Express number, weight and cost are filled in as the order goes on; empty ones are
        // left out.
        if (!TextUtils.isEmpty(bean.expressNum)) {
            tv_express.setText(bean.expressCompany + "  " + bean.expressNum);
        }
        if (!TextUtils.isEmpty(bean.weight)) {
            tv_weight.setText("重量：" + bean.weight + "kg");
        }
        if (!TextUtils.isEmpty(bean.expressCost)) {
            tv_express_cost.setText("快递费：" + bean.expressCost + "元");
        }
        // Revealed only after the bean is stored, which keeps the button handlers from reading
        // null.
        ll_task_btn.setVisibility(View.VISIBLE);
    }

    /**
     * 当前任务详情
     */
    private void getCurrentDetail() {
        // Also shown on reloads triggered by has_pay; every callback path closes it.
        Utils.ShowWaiting(this);
        RetrofitUtils.connToServer(this).getCurrentDetail(orderId).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // body() is null for non-2xx replies.
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                    return;
                }
                try {
                    LogUtils.e("getCurrentDetail---->" + response.body());
                    if (response.body().getInt("code") == 200) {
                        String result = response.body().getString("result");
                        // Each successful load replaces the stored bean, so the buttons always use
                        // the latest detail.
                        sendExpressDetailBean = new Gson().fromJson(result, SendExpressDetailBean.class);
                        setUiData(sendExpressDetailBean);
                    } else {
                        // Any code other than 200 shows the server's msg, and the previous detail
                        // stays on screen.
                        showToast(response.body().getString("msg"));
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed; the buttons stay hidden if no detail has
                    // ever loaded.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast(getString(R.string.networking_fail));
            }
        });
    }
}
