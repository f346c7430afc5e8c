/*
 * Shows the rider's current pickup-and-delivery task for one order and lets them navigate to or
 * phone either end. initUi reads the order id, wires the views and registers a receiver for the
 * "cancel_takeSend" broadcast. initData then fetches the detail, and setUiData fills the text and
 * reveals the navigation and call buttons. Those buttons read the fetched bean, and openMap hands
 * a coordinate to a map chosen in a dialog. A matching cancel broadcast replaces this screen with
 * the finished-detail screen, and onDestroy unregisters the receiver.
 */
package com.dorletec.runningman.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.TakeSendDetailBean;
import com.dorletec.runningman.utils.DialogUtils;
import com.dorletec.runningman.utils.JudgecodeUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 当前任务-取送件界面（即时单；预约单由PreSendTaskActivity沿用）
 */
public class TakeSendDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_order_type, tv_state, tv_order_num, tv_goods_type, tv_cost;
    private TextView tv_take_addr, tv_send_addr, tv_memo;
    //导航、电话按钮所在布局，数据到达前隐藏
    private LinearLayout ll_task_btn;

    //订单id
    String orderId = "";

    /**
     * Null until the detail request succeeds; it is set just before setUiData shows ll_task_btn,
     * the layout holding the navigation and call buttons that onClick serves from this bean.
     */
    TakeSendDetailBean takeSendDetailBean;

    // The customer cancelled this order: its cancelled detail is shown instead, with a "tag" so
    // that going back from there returns to CurrentTaskActivity.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "cancel_takeSend" broadcast reaches this receiver, so only one carrying this
            // screen's orderId acts; a broadcast without a "status" extra passes 4.
            if (orderId.equals(intent.getStringExtra("orderId"))) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putInt("status", intent.getIntExtra("status", 4));
                bundle.putString("tag", "cancel_takeSend");
                jumpToClazz(FinishTakeSendDetailActivity.class, bundle);
                // Finishing here leaves the cancelled-detail screen in place of this one rather
                // than stacked on top of it.
                finish();
            }
        }
    };

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_take_send_task, null);
    }

    @Override
    protected void initUi() {
        Bundle bundle = getIntent().getExtras();
        // Reads the "orderID" extra (capital D); getCurrentDetail sends this value, so it must be
        // set before initData runs.
        orderId = bundle.getString("orderID");

        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("当前任务");
        title_txt.setVisibility(View.VISIBLE);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_goods_type = (TextView) findViewById(R.id.tv_goods_type);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_take_addr = (TextView) findViewById(R.id.tv_take_addr);
        tv_send_addr = (TextView) findViewById(R.id.tv_send_addr);
        tv_memo = (TextView) findViewById(R.id.tv_memo);
        ll_task_btn = (LinearLayout) findViewById(R.id.ll_task_btn);
        findViewById(R.id.tv_nav_take).setOnClickListener(this);
        findViewById(R.id.tv_nav_send).setOnClickListener(this);
        findViewById(R.id.tv_call_take).setOnClickListener(this);
        findViewById(R.id.tv_call_send).setOnClickListener(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, new IntentFilter("cancel_takeSend"));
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
                openMap(this, takeSendDetailBean.takeLat, takeSendDetailBean.takeLng);
                break;
            case R.id.tv_nav_send:
                openMap(this, takeSendDetailBean.sendLat, takeSendDetailBean.sendLng);
                break;
            case R.id.tv_call_take:
                DialogUtils.phoneDialog(this, takeSendDetailBean.takePhone);
                break;
            case R.id.tv_call_send:
                DialogUtils.phoneDialog(this, takeSendDetailBean.sendPhone);
                break;
        }
    }

    /**
     * 选择地图导航到(lat, lng)：高德为应用内导航，百度和系统地图交给外部应用
     */
    static void openMap(final BaseActivity act, final double lat, final double lng) {
        // The dialog reports a choice code: 12 opens the in-app DaohangActivity, 11 sends a geo
        // intent to the Baidu Map package, and any other code sends the same intent to whatever
        // app handles it.
        DialogUtils.mapDialog(act, new DialogUtils.OnDialogButtonMapListener() {
            @Override
            public void getCode(int code) {
                if (code == 12) {
                    // DaohangActivity starts from RunApp's own position; lat1/lon1 only gate it.
                    Bundle bundle = new Bundle();
                    bundle.putDouble("lat1", RunApp.latitude);
                    bundle.putDouble("lon1", RunApp.longitude);
                    bundle.putDouble("lat2", lat);
                    bundle.putDouble("lon2", lng);
                    act.jumpToClazz(DaohangActivity.class, bundle);
                } else {
                    // For lat 30.5 and lng 114.3 the URI is "geo:30.5,114.3?q=30.5,114.3".
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
                    if (code == 11) {
                        intent.setPackage("com.baidu.BaiduMap");
                    }
                    // startActivity throws when no installed app matches, for example when Baidu
                    // Map is absent; that is caught and becomes a toast asking for another map.
                    try {
                        act.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(act, "未安装该地图，请选择其他导航", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setUiData(TakeSendDetailBean data) {
        // A reservation shows its appointment as "MM-dd HH:mm"; an unparseable or zero appointment
        // leaves just "预约单  ".
        if (data.isTimelyOrder) {
            tv_order_type.setText("即时单");
        } else {
            tv_order_type.setText("预约单  " + Utils.getLocalHourTime(data.appointment));
        }
        // getTakeing is tested first, so a status both helpers accept shows 取件中; one neither
        // accepts shows 已接单.
        if (JudgecodeUtils.getTakeing(data.detailStatus)) {
            tv_state.setText("取件中");
        } else if (JudgecodeUtils.getSending(data.detailStatus)) {
            tv_state.setText("配送中");
        } else {
            tv_state.setText("已接单");
        }
        tv_order_num.setText("订单号：" + data.orderNum);
        tv_goods_type.setText("物品类型：" + data.goodsType);
        // The tip is added only when it is neither empty nor "0", as on the finished screen.
        String cost = "跑腿费：" + data.runningCost + "元";
        // With a tip of "2" the line ends "元  小费：2元"; with "0" or null it ends after the running
        // cost.
        if (!TextUtils.isEmpty(data.tip) && !data.tip.equals("0")) {
            cost += "  小费：" + data.tip + "元";
        }
        tv_cost.setText(cost);
        tv_take_addr.setText("取：" + data.takeAddr);
        tv_send_addr.setText("送：" + data.sendAddr);
        tv_memo.setText("备注：" + data.memo);
        ll_task_btn.setVisibility(View.VISIBLE);
    }

    /**
     * 当前任务详情
     */
    private void getCurrentDetail() {
        // The waiting dialog opened here is closed first thing in both callbacks, so every outcome
        // clears it, including a parse failure that shows no toast.
        Utils.ShowWaiting(this);
        RetrofitUtils.connToServer(this).getCurrentDetail(orderId).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                    return;
                }
                try {
                    LogUtils.e("getCurrentDetail---->" + response.body());
                    // The response is an envelope: code 200 carries the order as a JSON string
                    // under "result", which Gson maps onto TakeSendDetailBean; any other code
                    // carries a message under "msg" for the toast.
                    if (response.body().getInt("code") == 200) {
                        String result = response.body().getString("result");
                        takeSendDetailBean = new Gson().fromJson(result.trim(), TakeSendDetailBean.class);
                        setUiData(takeSendDetailBean);
                    } else {
                        showToast(response.body().getString("msg"));
                    }
                } catch (Exception e) {
                    // A missing key or malformed result ends up here with only a stack trace,
                    // leaving the screen without data and the buttons hidden.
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
