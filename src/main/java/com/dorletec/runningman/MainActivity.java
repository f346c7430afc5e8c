/*
 * Runs a courier's home screen. On each resume it checks the login and pulls the day's counts and
 * work state from the server. The start and stop controls change that state on the server first,
 * and the panels, the static RunApp.isListenningOrder flag and two running clocks follow the
 * reply. New orders arriving through onReceivedNewOrder are looked up, turned into OrderItemBean
 * rows and put at the top of orderList, while an "order_has_gone" broadcast removes rows by
 * eventID. The clock value is saved to the "sp_cache" preferences in onDestroy and restored
 * through setClockState, so the shown working time carries across recreations on the same day.
 */
package com.dorletec.runningman;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.activity.AuthActivity;
import com.dorletec.runningman.activity.CurrentTaskActivity;
import com.dorletec.runningman.activity.LoginActivity;
import com.dorletec.runningman.activity.MipcaActivityCapture;
import com.dorletec.runningman.activity.OrderTipDialog;
import com.dorletec.runningman.activity.UserCenterActivity;
import com.dorletec.runningman.adapter.OrderListAdapter;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.utils.CustomDialogUtil;
import com.dorletec.runningman.utils.DateUtil;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.widget.popwindow.MainPopWindow;
import com.dorletec.runningman.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.dorletec.runningman.widget.timerview.NormalTimerClock;
import com.dorletec.runningman.widget.timerview.TimerClock;
import com.dorletec.runningman.widget.timerview.TimerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own buttons and as the listener for location fixes; the view
 * fields below are filled in initUi and written to directly by the network callbacks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Request codes for requestPermissions; onRequestPermissionsResult matches them, with
     * REQUEST_CAMERA leading to the scan activity and REQUEST_LOACTION resuming the start-work
     * flow.
     */
    final int REQUEST_CAMERA = 101;
    final int REQUEST_LOACTION = 102;
    private ImageView btn_back;
    private ImageView begin_work;
    private FrameLayout parent;
    private ImageView off_work;
    private LinearLayout ll_no_new_order;
    private LinearLayout ll_has_new_order;
    private TextView list_title_cur_mission;
    private SwipeToLoadLayout orderSwipLayout;
    private TextView title_txt;

    /**
     * The two clocks are set, started and stopped in pairs throughout this class; only
     * normal_timerView's text is saved on destroy, so the two must stay equal for that saved value
     * to fit both.
     */
    private TimerClock order_timerView;
    private NormalTimerClock normal_timerView;

    private Activity ctx;
    /**
     * Holds "work_time" (written when a start succeeds) and "quit_time" and "quit_sys_time"
     * (written in onDestroy); it must be assigned before setClockState reads it.
     */
    private SharedPreferences sp;

    private Handler mHandler = new Handler();

    private TextView tv_get_num;
    private TextView tv_finish_num;
    private TextView tv_income;
    private TextView tv_order_num;
    private TextView tv_order_finish;
    private TextView tv_order_income;
    /**
     * The popup most recently built by openWorkToolPop; its click handlers dismiss it through this
     * field, so each new popup replaces the reference to the previous one.
     */
    private MainPopWindow menuWindow;

    /**
     * Created in dingwei, called from initData, and destroyed in onDestroy.
     */
    AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Registered by addRegister during initUi and unregistered in onDestroy; the null check there
     * covers a destroy before registration.
     */
    private BroadcastReceiver receiver;
    /**
     * Advances only inside the log message of onReceivedNewOrder, once per order that passes the
     * time check.
     */
    int orderReceiveCount = 0;
    /**
     * Newest order first; the adapter is built over this same list, so every add or remove here is
     * followed by a notify call for the same index.
     */
    private List<OrderItemBean> orderList = new ArrayList<>();
    private RecyclerView order_list;
    /**
     * Stays null until the first order is added in setMainLayoutUI; the removal receiver checks
     * for that before notifying.
     */
    private OrderListAdapter adapter;

    @Override
    protected View fillView() {
        // Returns the main layout inflated without a parent view.
        return layoutInflater.inflate(R.layout.activity_main, null);
    }


    @Override
    protected void initUi() {
        ctx = this;
        // Must come before setClockState below, which reads the stored times.
        sp = getSharedPreferences("sp_cache", Context.MODE_PRIVATE);
        // The receiver only touches orderList and adapter, so it can be registered before any
        // views are looked up.
        addRegister();
        order_timerView = (TimerClock) findViewById(R.id.order_timerView);
        normal_timerView = (NormalTimerClock) findViewById(R.id.normal_timerView);
        // Needs both clock views found on the two lines above.
        setClockState();

        parent = (FrameLayout) findViewById(R.id.activity_main);
        begin_work = (ImageView) findViewById(R.id.iv_begin_work);
        off_work = (ImageView) findViewById(R.id.iv_off_work);
        ImageView img_account = (ImageView) findViewById(R.id.img_account);

        ll_no_new_order = (LinearLayout) findViewById(R.id.ll_no_new_order);
        ll_has_new_order = (LinearLayout) findViewById(R.id.ll_has_new_order);
        list_title_cur_mission = (TextView) findViewById(R.id.list_title_cur_mission);
        orderSwipLayout = (SwipeToLoadLayout) findViewById(R.id.order_swipLayout);
        tv_get_num = (TextView) findViewById(R.id.tv_get_num);
        tv_finish_num = (TextView) findViewById(R.id.tv_finish_num);
        tv_income = (TextView) findViewById(R.id.tv_income);

        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_finish = (TextView) findViewById(R.id.tv_order_finish);
        tv_order_income = (TextView) findViewById(R.id.tv_order_income);
        // Both swipe gestures are off, so the list changes only through added orders and removal
        // broadcasts.
        orderSwipLayout.setLoadMoreEnabled(false);
        orderSwipLayout.setRefreshEnabled(false);
        order_list = (RecyclerView) findViewById(R.id.swipe_target);
        btn_back = (ImageView) findViewById(R.id.back_btn);
        title_txt = (TextView) findViewById(R.id.title_txt);

        // Vertical and not reversed, so index 0, where new orders are inserted, is shown at the
        // top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        order_list.setLayoutManager(layoutManager);

        // Clickable until beginWorkUI disables it while working; offWorkUI enables it again.
        begin_work.setClickable(true);
        begin_work.setOnClickListener(this);
        off_work.setOnClickListener(this);
        img_account.setOnClickListener(this);
        list_title_cur_mission.setOnClickListener(this);

        // Only the exact text "false" turns voice announcement off; any other stored text leaves
        // it on.
        String isPlayVoice = UIUtils.read(this, "runman_context", "runman_yuyinbobao");
        if(isPlayVoice.equals("false")){
            RunApp.flag_yuyinbobao = false;
        }else{
            RunApp.flag_yuyinbobao = true;
        }
    }

    /**
     * Restores the working time shown on both clocks. A start recorded today means either resuming
     * (still listening: saved clock plus time since leaving, clocks running) or showing the saved
     * clock stopped. A start on another day, or any exception while reading, sets both clocks to
     * zero.
     */
    private void setClockState() {
        // 0 when no start was ever recorded.
        long workTime = sp.getLong("work_time", 0L);
        try {
            boolean isToday = DateUtil.IsToday(workTime);
            if (isToday) {
                // 同一天
                String cur_time = sp.getString("quit_time", "");
                long quit_sys_time = sp.getLong("quit_sys_time", 0);
                long newSysTime = System.currentTimeMillis();
                // The static flag outlives this activity within the process, so true here means
                // the screen was destroyed while still working and the time spent away must be
                // added.
                if (RunApp.isListenningOrder) {
                    // 暂时退出去做了其他事
                    int clockHour = DateUtil.getClockHour(cur_time);
                    int clockMin = DateUtil.getClockMin(cur_time);
                    int clockSec = DateUtil.getClockSec(cur_time);
                    int diffClockHour = DateUtil.getDiffClockHour(newSysTime, quit_sys_time);
                    int diffClockMin = DateUtil.getDiffClockMin(newSysTime, quit_sys_time);
                    int diffClockSec = DateUtil.getDiffClockSec(newSysTime, quit_sys_time);
                    // Hours, minutes and seconds are added field by field with no carry in this
                    // method, so if the saved seconds are 50 and the second difference is 20,
                    // setTime receives 70 and any normalising is left to the clock.
                    normal_timerView.setTime(clockHour + diffClockHour, clockMin + diffClockMin, clockSec + diffClockSec);
                    order_timerView.setTime(clockHour + diffClockHour, clockMin + diffClockMin, clockSec + diffClockSec);
                    normal_timerView.start();
                    order_timerView.start();
                } else {
                    // Not working: the clock shows the value frozen at the last destroy and is not
                    // started.
                    int clockHour = DateUtil.getClockHour(cur_time);
                    int clockMin = DateUtil.getClockMin(cur_time);
                    int clockSec = DateUtil.getClockSec(cur_time);
                    normal_timerView.setTime(clockHour, clockMin, clockSec);
                    order_timerView.setTime(clockHour, clockMin, clockSec);
                }
            } else {
                // 不是同一天，清空计时器
                normal_timerView.setTime(0, 0, 0);
                order_timerView.setTime(0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            normal_timerView.setTime(0, 0, 0);
            order_timerView.setTime(0, 0, 0);
        }
    }


    /**
     * 把订单从列表移除
     */
    private void addRegister() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String eventID = intent.getStringExtra("eventID");
                // Removes every row whose eventID equals the broadcast's; for rows A, B, A and
                // eventID A, index 0 is removed, index 0 is checked again and now holds B, then
                // the last A is removed, leaving only B.
                for (int i = 0; i < orderList.size(); i++) {
                    OrderItemBean itemBean = orderList.get(i);
                    String orderItemEventId = itemBean.getEventID();
                    if (eventID.equals(orderItemEventId)) {
                        orderList.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        // The next row has moved up into i, so i is checked again.
                        i--;
                    }
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach the receiver, which stays registered until
        // onDestroy.
        filter.addAction("order_has_gone");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void initData() {
        // The permission checks and the location request run on every creation; the fix is only
        // posted to the server if the user is logged in when it arrives.
        RunApp.verifyTASKSPermissions(this);
        RunApp.verifyGpsPermissions(this);
        dingwei();
        // Offers the update only when the version code held in RunApp is higher than the installed
        // one and a download link is present; for example, installed 5 and held 6 shows the
        // dialog, while held 5 does not.
        if (RunApp.AndroidRannerVersion > RunApp.getVersionCode() && !TextUtils.isEmpty(RunApp.AndroidRannerDownload)) {
            UpdateDialog update = new UpdateDialog(this, RunApp.AndroidRannerDownload);
            // Touching outside closes the dialog without downloading.
            update.setCanceledOnTouchOutside(true);
            update.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the counts and work state are refreshed after
        // every visit to another activity; without a login the login screen opens instead.
        if (isLogin()) {
            getUserInfo();
        } else {
            jumpToClazz(LoginActivity.class);
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Asynchronous; views change only when the reply arrives, and any reply whose code is not
        // 200 leaves the screen unchanged.
        RetrofitUtils.connToServer(this).getUserInfo().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            JSONObject result = response.body().getJSONObject("result");
                            RunApp.authState = result.getInt("authStatus");
                            RunApp.todayWithdrawCount = result.getInt("todayWithdrawCount");
                            // Each figure is written to two text views so both panels show the
                            // same numbers whichever one is visible.
                            tv_get_num.setText("" + result.getInt("todayOrderCount"));
                            tv_order_num.setText("" + result.getInt("todayOrderCount"));
                            tv_finish_num.setText("" + result.getInt("todayCompleteOrderCount"));
                            tv_order_finish.setText("" + result.getInt("todayCompleteOrderCount"));
                            tv_income.setText(result.getString("todayReward"));
                            tv_order_income.setText(result.getString("todayReward"));

                            // When the key is absent, the current work panels and clocks are left
                            // as they are.
                            if (result.has("isWorking")) {
                                boolean isWorking = result.getBoolean("isWorking");
                                if (isWorking) {
                                    beginWorkUI();
                                } else {
                                    offWorkUI();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A network failure only closes any waiting dialog; the screen keeps its old
                // figures.
                Utils.CloseWaiting();
            }
        });
    }


    @Override
    public void onReceivedNewOrder(Context context, Intent intent) {
        super.onReceivedNewOrder(context, intent);
        final String eventID = intent.getStringExtra("eventID");
        // 0 when the push carried no creation time; it is passed to Utils.isFailTime and stored on
        // the row.
        final long createTime = intent.getLongExtra("createTime", 0L);
        Map<String, String> params = new HashMap<>();
        params.put("eventID", eventID);
        params.put("lng", String.valueOf(RunApp.longitude));
        params.put("lat", String.valueOf(RunApp.latitude));
        RetrofitUtils.connToServer(this).getGrabOrderInfo(params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                LogUtils.e("result  onReceivedNewOrder---------->" + String.valueOf(response.body()));
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            JSONObject result = response.body().getJSONObject("result");
                            if (result != null) {
                                // The row is added only when Utils.isFailTime returns true for the
                                // creation time; otherwise the reply is dropped.
                                if (Utils.isFailTime(createTime)) {
                                    // The post-increment logs the old value, so the first shown
                                    // order logs 0.
                                    LogUtils.e("onReceivedNewOrder---num-->" + orderReceiveCount++ + ",eventID------>" + eventID);
                                    setMainLayoutUI(result, eventID, createTime);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });

    }

    /**
     * Builds one list row from the lookup reply. orderType 2 becomes type "1" (timely) or "2"
     * (with an optional appointment time) and carries pickup and delivery details; every other
     * orderType becomes "3" with sender details and an estimated cost. A missing key throws inside
     * the try, and no row is added.
     */
    private void setMainLayoutUI(JSONObject result, String eventID, long createTime) {
        OrderItemBean itemBean = new OrderItemBean();
        try {
            if (result.getInt("orderType") == 2) {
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
                int takeDistance = result.getInt("takeDistance");
                // Below 1000 the distance is shown in metres, e.g. 850 gives "850m"; from 1000 up
                // it goes through Utils.keepOneDecimal with divisor 1000 and gets a "km" suffix.
                if (takeDistance >= 1000) {
                    itemBean.setSelf_dis(Utils.keepOneDecimal(takeDistance, 1000) + "km");
                } else {
                    itemBean.setSelf_dis(takeDistance + "m");
                }
                // Unlike the distance above, the number and unit are stored apart: disUnit "1"
                // means the number was divided by 1000, and "0" means it is raw metres.
                int takeSendDistance = result.getInt("takeSendDistance");
                if (takeSendDistance >= 1000) {
                    itemBean.setDistance("" + Utils.keepOneDecimal(takeSendDistance, 1000));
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
                itemBean.setOrderType("3");
                if (result.has("appointmentTime")) {
                    int appointmentTime = result.getInt("appointmentTime");
                    itemBean.setAppointmentTime(appointmentTime);
                }
                // Same metre and kilometre rule as takeDistance in the other branch.
                int senderDistance = result.getInt("senderDistance");
                if (senderDistance >= 1000) {
                    itemBean.setSelf_dis(Utils.keepOneDecimal(senderDistance, 1000) + "km");
                } else {
                    itemBean.setSelf_dis(senderDistance + "m");
                }
                itemBean.setGoodsType(result.getString("goodsType"));
                itemBean.setFrom(result.getString("senderAddr"));
                itemBean.setEstimateCost(result.getString("estimateCost"));
            }
            itemBean.setCurTime(createTime);
            itemBean.setEventID(eventID);
            // Index 0 matches the notifyItemInserted(0) below and keeps the newest order on top.
            orderList.add(0, itemBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was added, so the adapter is neither made nor told of an insert.
            return;
        }
        // The first order creates the adapter over the same list, which already holds the row;
        // later orders only announce the insert and scroll to show it.
        if (adapter == null) {
            adapter = new OrderListAdapter(ctx, orderList);
            order_list.setAdapter(adapter);
        } else {
            adapter.notifyItemInserted(0);
            order_list.scrollToPosition(0);
        }

        try{
            // Set again on every added order, and always on an adapter that exists by now because
            // of the block above.
            adapter.setOnItemClickedListener(new OrderListAdapter.IOnItemClickedListener() {
                @Override
                public void onItemClicked(View view, final int position) {
                    try{
                        // Reads the row's countdown text; only a whole number above 1 opens
                        // OrderTipDialog, so "1", "0" or non-numeric text does nothing.
                        TimerView timerView = (TimerView) view.findViewById(R.id.list_timer);
                        if (timerView.getCurTime() != null) {
                            try {
                                int left_time = Integer.parseInt(timerView.getCurTime());
                                if (left_time > 1) {
                                    Intent tipIntent = new Intent(ctx, OrderTipDialog.class);
                                    tipIntent.putExtra("eventID", orderList.get(position).getEventID());
                                    tipIntent.putExtra("leftTime", left_time);
                                    tipIntent.putExtra("openedFromOutSide", true);
                                    startActivity(tipIntent);
                                    // isTipPopOpened is inherited from the base class and is set
                                    // once the tip screen has been started.
                                    isTipPopOpened = true;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtils.e("跳转出现了错误------------》"+e.toString());
        }
    }



    @Override
    public void onClick(View v) {
        // Every branch first checks the login and sends a logged-out user to LoginActivity.
        switch (v.getId()) {
            case R.id.img_account:
                if (isLogin()) {
                    jumpToClazz(UserCenterActivity.class);
                } else {
                    jumpToClazz(LoginActivity.class);
                }

                break;
            case R.id.list_title_cur_mission:
                if (isLogin()) {
                    jumpToClazz(CurrentTaskActivity.class);
                } else {
                    jumpToClazz(LoginActivity.class);
                }

                break;
            // On Android 6 and later, a missing coarse-location grant asks for both location
            // permissions and stops here; onRequestPermissionsResult then repeats the auth check
            // below. With the grant, or on older systems, authState 4 opens the start popup
            // straight away and any other value asks the server first.
            case R.id.iv_begin_work:
                if (isLogin()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOACTION);
                        } else {
                            if (RunApp.authState == 4) {
                                openWorkToolPop(true);
                            } else {
                                checkAuthState();
                            }
                        }
                    } else {
                        if (RunApp.authState == 4) {
                            openWorkToolPop(true);
                        } else {
                            checkAuthState();
                        }
                    }
                } else {
                    jumpToClazz(LoginActivity.class);
                }

                break;
            case R.id.back_btn:
                if (isLogin()) {
                    jumpToClazz(UserCenterActivity.class);
                } else {
                    jumpToClazz(LoginActivity.class);
                }
                break;
            // Stopping work first asks the server for unfinished tasks; the stop popup opens only
            // when none are found or the check fails.
            case R.id.iv_off_work:
                if (isLogin()) {
                    getCurrrentTaskList();
                } else {
                    jumpToClazz(LoginActivity.class);
                }

                break;
        }
    }

    /**
     * Refreshes authStatus from the server before deciding: 4 opens the start popup, 2 shows a
     * waiting message that only closes, and 1, 8 or any other value shows a message whose button
     * leads to AuthActivity. A non-200 reply opens nothing, and a failed request shows a network
     * toast.
     */
    private void checkAuthState() {
        Utils.ShowWaiting(ctx);
        RetrofitUtils.connToServer(this).getUserInfo().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            JSONObject result = response.body().getJSONObject("result");
                            RunApp.authState = result.getInt("authStatus");
                            if (RunApp.authState == 4) {
                                openWorkToolPop(true);
                            } else if (RunApp.authState == 1) {
                                openDialog("您的账户还没有通过认证，无法开工",false);
                            } else if (RunApp.authState == 2) {
                                openDialog("您的账户正在认证中，请耐心等待",true);
                            } else if (RunApp.authState == 8) {
                                openDialog("您的账户未通过认证，请前往认证中心重新认证",false);
                            } else {
                                openDialog("您的账户还没有通过认证，无法开工",false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast("网络异常！");
            }
        });
    }

    /**
     * Builds the work popup. With true, it offers two choices that both start work, reporting
     * isHasBox true for the up button and false for the down one. With false, only the down button
     * reacts, and it stops work. Each handler dismisses the popup before sending the change.
     */
    private void openWorkToolPop(boolean isBeginWork) {
        if (isBeginWork) {
            menuWindow = new MainPopWindow(ctx, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    switch (v.getId()) {
                        case R.id.ll_btn_main_pop_up:
                            setWordState(true, true);
                            break;
                        case R.id.ll_btn_main_pop_down:
                            setWordState(false, true);
                            break;
                    }
                }
            });
            menuWindow.setStartWorkUI();
            // Anchored at the bottom centre of the root layout.
            menuWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            menuWindow.backgroundAlpha(0.7f);
        } else {
            menuWindow = new MainPopWindow(ctx, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    switch (v.getId()) {
                        case R.id.ll_btn_main_pop_down:
                            setWordState(false, false);
                            break;
                    }
                }
            });
            menuWindow.setOffWorkUI();
            menuWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            menuWindow.backgroundAlpha(0.7f);
        }
    }

    /**
     * Sends the chosen state; the panels, flag and clocks change only after a 200 reply, so a
     * failed or rejected request leaves the screen in its old state.
     */
    private void setWordState(final boolean isHasBox, final boolean isBeginWork) {
        JSONObject object = new JSONObject();
        try {
            object.put("isHasBox", isHasBox);
            object.put("isWorking", isBeginWork);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> jsonObjectCall = runApi.changeWorkState(object);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            if (isBeginWork) {
                                // 开工记录时间
                                sp.edit().putLong("work_time", System.currentTimeMillis()).apply();
                                beginWorkUI();
                            } else {
                                offWorkUI();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }

    /**
     * Reverses beginWorkUI for the panels, buttons, flag and clocks; the title bar and back button
     * set there are left showing.
     */
    private void offWorkUI() {
        ll_has_new_order.setVisibility(View.GONE);
        ll_no_new_order.setVisibility(View.VISIBLE);
        begin_work.setImageResource(R.mipmap.lister_start);
        begin_work.setClickable(true);
        off_work.setVisibility(View.GONE);
        RunApp.isListenningOrder = false;
        normal_timerView.stop();
        order_timerView.stop();
    }

    /**
     * Called after a successful start and whenever the user-info reply reports isWorking true. It
     * switches to the order panel, makes the back button open the user center, disables the start
     * button and starts both clocks.
     */
    private void beginWorkUI() {
        ll_has_new_order.setVisibility(View.VISIBLE);
        ll_no_new_order.setVisibility(View.GONE);
        btn_back.setImageResource(R.mipmap.icon_smal);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        title_txt.setText("通通跑男");
        title_txt.setVisibility(View.VISIBLE);
        begin_work.setImageResource(R.mipmap.lister_online);
        begin_work.setClickable(false);
        off_work.setVisibility(View.VISIBLE);
        RunApp.isListenningOrder = true;
        normal_timerView.start();
        order_timerView.start();
    }

    /**
     * isAuthing true gives a message that only closes; false also opens AuthActivity before
     * closing. The dialog uses act from the base class as its context.
     */
    private void openDialog(String resultString,final boolean isAuthing) {
        CustomDialogUtil.showDialog(act, resultString,
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAuthing) {
                            CustomDialogUtil.dialogBuilder.dismiss();
                        } else {
                            jumpToClazz(AuthActivity.class);
                            CustomDialogUtil.dialogBuilder.dismiss();
                        }
                    }
                });
    }


    /**
     * Called only from initData, so each creation of this screen requests one fix, delivered to
     * onLocationChanged.
     */
    private void dingwei() {
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次就停止
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息

                RunApp.latitude = amapLocation.getLatitude();
                RunApp.longitude = amapLocation.getLongitude();
                if (isLogin()) {
                    postGPS(amapLocation.getLatitude(), amapLocation.getLongitude());
                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode()
                        + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Sends the coordinates as lng and lat; both the reply and failures are ignored.
     */
    private void postGPS(double lat, double lon) {
        JSONObject object = new JSONObject();
        try {
            object.put("lng", lon);
            object.put("lat", lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> jsonObjectCall = runApi.reportLocation(object);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }


    /**
     * 获取当前的任务
     */
    private void getCurrrentTaskList() {
        // Only a 200 reply with a non-empty result array blocks stopping; for example, one pending
        // task shows a toast. A non-200 code, an empty body, a missing or non-array result, or a
        // network failure all open the stop popup.
        Utils.ShowWaiting(ctx);
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> currentTask = runApi.getCurrentTask();
        currentTask.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            JSONArray result = response.body().getJSONArray("result");
                            LogUtils.e("result----->"+result);
                            if (result == null || result.length() == 0) {
                                openWorkToolPop(false);
                            } else if (result.length() > 0) {
                                showToast("您还有未完成的任务，暂时不能收工");
                            }
                        } else {
                            openWorkToolPop(false);
                        }
                    } catch (JSONException e) {
                        Utils.CloseWaiting();
                        e.printStackTrace();
                        openWorkToolPop(false);
                    }
                } else {
                    openWorkToolPop(false);

                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                openWorkToolPop(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showToast("没有获得权限");
                }
                break;
            case REQUEST_LOACTION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (RunApp.authState == 4) {
                        openWorkToolPop(true);
                    } else {
                        checkAuthState();
                    }
                } else {
                    showToast("没有获得权限");
                }
                break;
        }
    }

    /**
     * Asks whether to update; confirming starts UpdateService with the app name and the download
     * URL given to the constructor, and cancelling just closes.
     */
    private class UpdateDialog extends Dialog implements View.OnClickListener {

        private Context mContext;
        private TextView dlg_ok;
        private TextView dlg_cancel;
        private String url;

        public UpdateDialog(Context context, String url) {
            super(context, R.style.Theme_dialog);
            this.mContext = context;
            this.url = url;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_custom);
            TextView message = (TextView) findViewById(R.id.text_title);
            message.setText(getString(R.string.update_message));
            dlg_ok = (TextView) findViewById(R.id.right_text);
            dlg_cancel = (TextView) findViewById(R.id.left_text);
            dlg_ok.setOnClickListener(this);
            dlg_cancel.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v == dlg_cancel) {
                dismiss();
            } else if (v == dlg_ok) {
                dismiss();
                Intent intent = new Intent(mContext, UpdateService.class);
                intent.putExtra("Key_App_Name", mContext.getString(R.string.app_name));
                intent.putExtra("Key_Down_Url", url);
                mContext.startService(intent);

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Stops the one-shot fix if it has not come yet and lets go of this activity as listener.
        mlocationClient.onDestroy();
        // While working, both the clock text and the wall time of leaving are saved, so the next
        // creation can add the time spent away. Otherwise only the clock text is saved, and
        // quit_sys_time keeps its older value, which the non-working branch of setClockState does
        // not read.
        if (RunApp.isListenningOrder) {
            sp.edit().remove("quit_time").apply();
            sp.edit().remove("quit_sys_time").apply();
            String curTime = normal_timerView.getCurTime();
            sp.edit().putString("quit_time", curTime).apply();
            long currentTimeMillis = System.currentTimeMillis();
            sp.edit().putLong("quit_sys_time", currentTimeMillis).apply();
        } else {
            sp.edit().remove("quit_time").apply();
            String curTime = normal_timerView.getCurTime();
            sp.edit().putString("quit_time", curTime).apply();
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A second back press within 2000 ms of the hint exits. For example, pressing again at
            // 1500 ms stops the push service and finishes, while at 2500 ms the hint shows again
            // and the window restarts.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                showToast("再按一次退出通通跑腿");
                exitTime = System.currentTimeMillis();
            }
            else
            {
                PushManager.getInstance().stopService(this);
                finish();
            }
        } else {
            // Keys other than back go to the default handling.
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
