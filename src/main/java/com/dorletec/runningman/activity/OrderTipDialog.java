/*
 * Shows incoming delivery orders as a translucent, sideways-paged list, one screen-wide page per
 * order, and lets the courier grab one by tapping its page. onCreate reads the opening eventID and
 * time from the intent, then sets up the speech synthesizer, the list view and the "new_order"
 * receiver, and fetches the first order. Each fetch goes through getOrderDetails; a good response
 * is turned into an OrderItemBean by setTipPopUI and appended to orderList, which the adapter
 * shares. A tap calls getOrder, whose response removes that row by eventID, may open a follow-up
 * screen, and broadcasts "order_has_gone".
 */
package com.dorletec.runningman.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.adapter.OrderTipAdapter;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新单提示Dialog类似滴滴
 * Tip screen for incoming orders, shown one order per screen-wide page. More orders arrive
 * through the "new_order" broadcast while it is open. Orders are grabbed by tapping a page.
 */

public class OrderTipDialog extends AppCompatActivity {

    private Activity ctx;
    private RecyclerView order_tip_view;
    private List<OrderItemBean> orderList = new ArrayList<>();
    private OrderTipAdapter adapter;
    /**
     * Event that opened the dialog. initData records and fetches it before any broadcast ID is
     * handled.
     */
    private String eventID;
    private BroadcastReceiver receiver;
    /**
     * Taken from the int "leftTime" extra (default 60) when opened from outside, otherwise from
     * the long "createTime" extra cast to int. It is the time passed with the first fetch and is
     * set as the time on every item.
     */
    private int leftTime;
    /**
     * Decides whether setTipPopUI speaks the first order itself, and is handed to the adapter.
     */
    private boolean openedFromOutSide;
    /**
     * Event IDs already taken: the one that opened the dialog and those from "new_order"
     * broadcasts. The list only grows, so each such ID is fetched at most once per dialog.
     */
    private List<String> evenIDlist = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 半透明主题
        setTheme(R.style.translucent);
        setContentView(R.layout.dialog_order_tip);

        ctx = this;
        eventID = getIntent().getStringExtra("eventID");
        openedFromOutSide = getIntent().getBooleanExtra("openedFromOutSide", false);
        if (openedFromOutSide) {
            leftTime = getIntent().getIntExtra("leftTime", 60);
        } else {
            leftTime = (int) getIntent().getLongExtra("createTime", 60);
        }

        // The synthesizer must exist before initData starts a fetch, because setTipPopUI may call
        // startToSpeak as soon as a response arrives.
        initSpeechSynthesizer();

        // Runs before initData so order_tip_view is ready when the first response reaches
        // setTipPopUI.
        findViewById();

        addRegister();

        initData();
    }

    private void findViewById() {
        order_tip_view = (RecyclerView) findViewById(R.id.order_tip_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        order_tip_view.setLayoutManager(layoutManager);
        // The RecyclerView is exactly one screen wide, so each page fills the view and setTipPopUI
        // can scroll in whole screen widths.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getScreenWidth(ctx), LinearLayout.LayoutParams.WRAP_CONTENT);
        order_tip_view.setLayoutParams(lp);
    }

    private void addRegister() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String eventID = intent.getStringExtra("eventID");
                // Defaults to 0 when the broadcast carries no time; setTipPopUI then takes the
                // time from the server response.
                long createTime = intent.getLongExtra("createTime", 0);
                // 此eventID只能接受一次
                if (!evenIDlist.contains(eventID)) {
                    evenIDlist.add(eventID);
                    getOrderDetails(eventID, createTime);
                }
                LogUtils.e("addRegister---接受消息成功------->" + eventID);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_order");
        registerReceiver(receiver, filter);
    }

    private void initData() {
        // The opening ID is recorded first, so a later "new_order" broadcast with the same ID is
        // ignored.
        evenIDlist.add(eventID);
        getOrderDetails(eventID, leftTime);
    }

    private void getOrderDetails(final String eventID, final long createTime) {
        // 获取单子详情
        Map<String, String> params = new HashMap<>();
        params.put("eventID", eventID);
        params.put("lng", String.valueOf(RunApp.longitude));
        params.put("lat", String.valueOf(RunApp.latitude));
        LogUtils.e("===OrderTip==params====" + params);
        // The request runs asynchronously, so orders are added in the order their responses
        // arrive, not the order they were requested.
        RetrofitUtils.connToServer(this).getGrabOrderInfo(params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.body() != null) {
                    try {
                        // Only code 200 adds a page. Any other code closes the dialog only while
                        // no order is shown; once pages exist, a gone order is skipped and the
                        // others stay.
                        if (response.body().getInt("code") == 200) {
                            JSONObject result = response.body().getJSONObject("result");
                            if (result != null) {
                                setTipPopUI(result, eventID, createTime);
                            }
                        } else if (orderList == null || orderList.size() == 0) {
                            // 单子已经被抢走了
                            Intent intent = new Intent();
                            intent.setAction("order_has_gone");
                            intent.putExtra("eventID", eventID);
                            sendBroadcast(intent);

                            Toast.makeText(ctx, response.body().getString("msg"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as a missing "code" field, closes the dialog
                        // even if other orders are shown.
                        finish();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A network failure closes the dialog only when no order is shown; otherwise the
                // open pages stay.
                if (orderList == null || orderList.size() == 0) {
                    Toast.makeText(ctx, getString(R.string.networking_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void setTipPopUI(JSONObject result, String eventID, long createTime) {
        // 弹出新单提示
        OrderItemBean itemBean = new OrderItemBean();
        try {
            // Server type 2 maps to bean type "1" (timely) or "2" (appointment); every other
            // server type is treated as an express order, bean type "3".
            if (result.getInt("orderType") == 2) {
                // 即时单或者预约单
                boolean isTimelyOrder = result.getBoolean("isTimelyOrder");
                if (isTimelyOrder) {
                    itemBean.setOrderType("1");
                } else {
                    itemBean.setOrderType("2");
                    if (result.has("appointmentTime")) {
                        int appointmentTime = result.getInt("appointmentTime");
                        itemBean.setAppointmentTime(appointmentTime);
                    }
                }

                // 显示骑手到区域的距离
                int takeDistance = result.getInt("takeDistance");
                // A value of 1000 or more is passed to Utils.keepOneDecimal with divisor 1000 and
                // unit flag "1"; anything smaller is kept as given with flag "0". For example, 850
                // is stored as "850" with flag "0", while 1000 already takes the first branch.
                if (takeDistance >= 1000) {
                    itemBean.setSelf_dis(Utils.keepOneDecimal(takeDistance, 1000) + "");
                    itemBean.setSelfDisUnit("1");
                } else {
                    itemBean.setSelf_dis(takeDistance + "");
                    itemBean.setSelfDisUnit("0");
                }
                // 配送距离
                int takeSendDistance = result.getInt("takeSendDistance");
                if (takeSendDistance >= 1000) {
                    itemBean.setDistance(Utils.keepOneDecimal(takeSendDistance, 1000) + "");
                    itemBean.setDisUnit("1");
                } else {
                    itemBean.setDistance(takeSendDistance + "");
                    itemBean.setDisUnit("0");
                }
                itemBean.setGoodsType(result.getString("goodsType"));
                itemBean.setOrder_cost(result.getString("runningCost"));
                itemBean.setLittle_cash(result.getString("tip"));
                itemBean.setFrom(result.getString("takeAddr"));
                itemBean.setTo(result.getString("sendAddr"));
                itemBean.setRemind(result.getString("memo"));
                itemBean.setOrderId(result.getString("orderID"));
            } else {
                // 快递单
                itemBean.setOrderType("3");
                if (result.has("appointmentTime")) {
                    int appointmentTime = result.getInt("appointmentTime");
                    itemBean.setAppointmentTime(appointmentTime);
                }
                // 显示快递员到区域的距离
                int senderDistance = result.getInt("senderDistance");
                if (senderDistance >= 1000) {
                    itemBean.setSelf_dis(Utils.keepOneDecimal(senderDistance, 1000) + "");
                    itemBean.setSelfDisUnit("1");
                } else {
                    itemBean.setSelf_dis(senderDistance + "");
                    itemBean.setSelfDisUnit("0");
                }
                itemBean.setGoodsType(result.getString("goodsType"));
                itemBean.setFrom(result.getString("senderAddr"));
                itemBean.setEstimateCost(result.getString("estimateCost"));
            }
            // A zero time (from a broadcast with no time) becomes the response's createTime, or 60
            // if that is also 0. If the field is missing, getLong throws and the order is not
            // added.
            if (createTime == 0) {
                // createTime为0时取返回值中的createTime
                if (result.getLong("createTime") != 0) {
                    createTime = result.getLong("createTime");
                } else {
                    createTime = 60;
                }
            }
            // curTime holds this order's own time, while time holds the dialog-wide leftTime.
            itemBean.setCurTime(createTime);
            itemBean.setTime(leftTime);
            itemBean.setEventID(eventID);
            orderList.add(itemBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was added, so nothing is notified, scrolled to or spoken.
            return;
        }
        // The first added item creates the adapter. It speaks only when the dialog was not opened
        // from outside.
        if (adapter == null) {
            adapter = new OrderTipAdapter(ctx, orderList, openedFromOutSide);
            order_tip_view.setAdapter(adapter);
            // 从外部打开时不在此处播报
            if (!openedFromOutSide) {
                if (orderList.size() > 0) {
                    startToSpeak(orderList.get(0));
                }
            }
        } else {
            // 只通知新插入的item
            adapter.notifyItemInserted(orderList.size() - 1);
            LinearLayoutManager layoutManager = (LinearLayoutManager) order_tip_view.getLayoutManager();
            // numPos counts the pages after the one fully on screen. With page 0 visible and 3
            // orders, numPos is 2 and the view scrolls two screen widths to the newest page. If no
            // page is fully visible, the position is -1, so numPos becomes the full list size.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            int numPos = 0;
            if ((position + 1) < orderList.size()) {
                numPos = orderList.size() - (position + 1);
            }
            order_tip_view.smoothScrollBy(Utils.getScreenWidth(ctx) * numPos, 0);
            // Unlike the first order, later orders are spoken whether or not the dialog was opened
            // from outside.
            if (adapter.getItemCount() == orderList.size()) {
                startToSpeak(orderList.get(orderList.size() - 1));
            }
        }
        // The listener is set again for every added order; each one replaces the last and reads
        // the shared orderList.
        adapter.setIOnItemClickedListener(new OrderTipAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // 点击抢单
                try {
                    // The row is looked up by its adapter position at tap time, and only its
                    // eventID is sent, so the removal in getOrder is not tied to this position.
                    getOrder(orderList.get(position).getEventID());
                    // With a single order the dialog closes right after the grab request is sent.
                    // Its later response then removes nothing, because onDestroy has cleared the
                    // adapter.
                    if (orderList.size() == 1) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 语音播报
    private void startToSpeak(OrderItemBean orderItemBean) {
        // 自动播报
        String speakString = Utils.getSpeakString(orderItemBean);
        LogUtils.e("startToSpeak(Speak)------>" + speakString);
        // Speech is skipped only when the stored setting is the text "false"; any other value
        // speaks.
        if (UIUtils.read(this, "runman_context", "runman_yuyinbobao").equals("false")) {
            LogUtils.e("请打开语音播报");
        } else {
            mTts.startSpeaking(speakString, mTtsListener);
        }
    }

    /**
     * Kept by showToast so that each new message cancels the one still showing.
     */
    Toast toast;

    /**
     * The order is removed by its eventID when the response arrives, since rows before it may
     * have gone in the meantime.
     */
    private void getOrder(final String eventID) {
        try {
            showToast("正在抢单...");
            JSONObject object = new JSONObject();
            // A failure to build the JSON is only logged; the request is still sent.
            try {
                object.put("eventID", eventID);
                object.put("lng", RunApp.longitude);
                object.put("lat", RunApp.latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.connToServer(this).grabOrder(object).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    if (response.body() != null) {
                        LogUtils.e("getOrder------>" + String.valueOf(response.body()));
                        try {
                            // Only code 200 is acted on. For other codes the order stays listed
                            // and no broadcast is sent.
                            if (response.body().getInt("code") == 200) {
                                JSONObject result = response.body().getJSONObject("result");
                                boolean isSuccess = result.getBoolean("isSuccess");
                                if (isSuccess) {
                                    // 抢单成功
                                    int orderType = result.getInt("orderType");

                                    // The row is removed before any follow-up screen opens, so the
                                    // dialog no longer lists the grabbed order.
                                    removeOrder(eventID);

                                    showToast("抢单成功");
                                    String orderID = result.getString("orderID");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderID", orderID);
                                    bundle.putInt("status", 2);
                                    // 进入快递员抢单成功后界面
                                    if (orderType == 4) {
                                        Intent intent = new Intent(ctx, SendExpressActivity.class);
                                        intent.putExtras(bundle);
                                        ctx.startActivity(intent);
                                    } else if (orderType == 2) {
                                        // 判断是抢的即时单还是预约单
                                        if (result.getBoolean("isTimelyOrder")) {
                                            // 即时单
                                            Intent intent = new Intent(ctx, TakeSendDetailActivity.class);
                                            intent.putExtras(bundle);
                                            ctx.startActivity(intent);
                                        } else {
                                            // 预约单
                                            Intent intent = new Intent(ctx, PreSendTaskActivity.class);
                                            intent.putExtras(bundle);
                                            ctx.startActivity(intent);
                                        }
                                    }
                                } else {
                                    // 抢单失败
                                    showToast("慢了一步，单已被抢走");
                                    removeOrder(eventID);
                                }
                                // Sent after both a won and a lost grab, so listeners learn this
                                // eventID is taken either way.
                                Intent intent = new Intent();
                                intent.setAction("order_has_gone");
                                intent.putExtra("eventID", eventID);
                                sendBroadcast(intent);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // On a network failure the order stays listed, so the courier can tap it
                    // again.
                    showToast("抢单失败，您的网络开小差了");
                }
            });
        } catch (Exception e) {
            showToast("抢单失败");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once onDestroy has cleared the adapter, so late grab responses after closing
     * change nothing. An order no longer listed changes nothing either.
     */
    private void removeOrder(String eventID) {
        if (adapter != null) {
            // Only the first match is removed. The loop stops at once, because removing a row
            // shifts the positions after it.
            for (int position = 0; position < orderList.size(); position++) {
                if (eventID.equals(orderList.get(position).getEventID())) {
                    orderList.remove(position);
                    adapter.notifyItemRemoved(position);
                    break;
                }
            }
        }
    }

    //语音合成监听器
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    //初始化语音合成监听
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Created in onCreate before any fetch and released in onDestroy; startToSpeak depends on it
     * being set.
     */
    private SpeechSynthesizer mTts;

    /**
     * Parameters are cleared first, then set to the cloud engine, the "xiaoyan" voice, speed 75,
     * pitch 50, volume 80 and stream type 3 from the table below. Playback requests audio focus,
     * and a wav copy is saved under the external storage root.
     */
    private void initSpeechSynthesizer() {
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);

        // 清空参数
        mTts.setParameter("params", null);

        //设置合成
        mTts.setParameter("engine_type", "cloud");
        //设置发音人
        mTts.setParameter("voice_name", "xiaoyan");

        //设置合成语速
        mTts.setParameter("speed", "75");

        //设置合成音调 default:50
        mTts.setParameter("pitch", "50");

        //设置合成音量 default:50
        mTts.setParameter("volume", "80");

		/*
         * stream_type     合成播放数字流类型，设置播放策略
		 * STREAM_VOICE_CALL = 0;
		 * STREAM_SYSTEM = 1;
		 * STREAM_RING = 2;
		 * STREAM_MUSIC = 3;
		 * STREAM_ALARM = 4;
		 * STREAM_NOTIFICATION = 5;
		 * STREAM_DTMF = 8;
		 */
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

        // 播放时请求音频焦点
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.isTipPopOpened = false;
        // Unregistering stops "new_order" broadcasts from reaching this closed screen.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // With the adapter cleared, removeOrder ignores grab responses that arrive after closing.
        adapter = null;
        // Speaking is stopped before the synthesizer is destroyed, so no voice continues after the
        // screen closes.
        mTts.stopSpeaking();
        mTts.destroy();
    }

    /**
     * toast
     */
    protected void showToast(String msg) {
        // The previous toast is cancelled and replaced, so quick messages such as "grabbing" then
        // "success" do not queue up.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }


}
