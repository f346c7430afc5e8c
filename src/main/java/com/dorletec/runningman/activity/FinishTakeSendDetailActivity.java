/*
 * Shows the detail of a finished or cancelled pickup/delivery task for one order. initUi reads the
 * order id and status from the launching intent and looks up every view. initData then fetches the
 * order detail asynchronously. The response callback parses the result into a TakeSendDetailBean
 * and passes it to setFinishUiData when status is 2 or setCancelUiData when status is 4. Both
 * renderers fill the shared fee, goods type, order number and order-kind icon views, and the
 * cancelled renderer also sets the progress icons and reveals only the steps reached. The back
 * arrow and the hardware back key share one exit rule driven by the intent's "tag" extra.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.TakeSendDetailBean;
import com.dorletec.runningman.utils.JudgecodeUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.StarBar;
import com.dorletec.runningman.widget.tag.Tag;
import com.dorletec.runningman.widget.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 任务列表-完成--取件/送件详情页面
 */
public class FinishTakeSendDetailActivity extends BaseActivity implements View.OnClickListener {

    //-----------------------------------------------------------------------------------------------------------------
    //公里数
    private TextView text_distance;
    //公里数单位
    private TextView text_distance_utils;
    //星级
    StarBar starbar;
    //用户评价-Tag
    TagListView tagListView;
    //用户评价布局
    private RelativeLayout layout_remark;
    //取件迟到早到标签
    private TextView text_take_time_tag;
    //取件迟到早到时长
    private TextView text_take_time;

    //-----------------------------------------------------------------------------------------------------------------
    //送件迟到早到标签
    private TextView text_send_time_tag;
    //送件迟到早到时长
    private TextView text_send_time;

    //-----------------------------------------------------------------------------------------------------------------
    private String takeTimeStr;
    //取消时间
    private TextView cancel_time;
    //取消界面布局
    private RelativeLayout layout_cancel_order;
    //第一步布局
    private RelativeLayout layout_setp1;
    //第二步布局
    private RelativeLayout layout_setp2;
    //第三步布局
    private RelativeLayout layout_setp3;
    //第四步布局
    private RelativeLayout layout_setp4;
    //第五步布局
    private RelativeLayout layout_setp5;
    //第六步布局
    private RelativeLayout layout_setp6;
    //第七步布局
    private RelativeLayout layout_setp7;

    //第一步布局短线
    private View view_tag1;
    //第二步布局短线
    private View view_tag2;
    //第三步布局短线
    private View view_tag3;
    //第五步布局短线
    private View view_tag5;
    //第六步布局短线
    private View view_tag6;
    //第七步布局短线
    private View view_tag7;

    //取送件步骤时间
    private TextView text_step_time2;
    private TextView text_step_time3;
    private TextView text_step_time4;
    private TextView text_step_time6;
    private TextView text_step_time7;

    //-----------------------------------------------------------------------------------------------------------------
    private String sendTimeStr;

    //-----------------------------------------------------------------------------------------------------------------

    //进度图标-取件
    private ImageView img_take;
    //进度图标-送件
    private ImageView img_send;
    //进度图标-完成
    private ImageView img_finish;
    //取件与送件之间的连线
    private ImageView img_line1;
    //送件与完成之间的连线
    private ImageView img_line2;

    //-----------------------------------------------------------------------------------------------------------------
    /**已完成的任务详情*/
    //顶部布局
    private LinearLayout layout_firstpage;
    //虚线内布局
    private LinearLayout layout_content;
    //小费布局
    private LinearLayout layout_tip;
    //货物分类            各种服务费
    private TextView text_class, text_price, text_tip;
    //快递单号
    private TextView text_order;

    //小时取件图标
    private ImageView img_qusong;

    //-----------------------------------------------------------------------------------------------------------------
    /**传递过来的数据*/
    //订单id
    String orderId = "";
    /**
     * Launch extras, kept after initUi because both back handlers read its "tag" extra when
     * leaving the page.
     */
    Bundle bundle;

    //-----------------------------------------------------------------------------------------------------------------
    //订单状态
    int status = 0;

    /**
     * Last parsed detail, written in the response callback just before one of the two renderers is
     * called with it.
     */
    TakeSendDetailBean takeSendDetailBean;

    private final List<Tag> listTag = new ArrayList<>();

    /**
     * Supplies the page layout; every view that initUi looks up by id comes from this tree.
     */
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_finish_take_send_detail, null);
    }

    @Override
    protected void initUi() {
        // The extras must hold "orderId" and "status". Bundle.getInt gives 0 when "status" is
        // absent, which matches neither renderer, so nothing would be filled in.
        bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        status = bundle.getInt("status");

        // The bar only displays the user's rating here, so it is disabled to stop the rider from
        // changing it.
        starbar = (StarBar) findViewById(R.id.statBar);
        starbar.setEnabled(false);
        starbar.setIntegerMark(true);

        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("任务详情");
        title_txt.setVisibility(View.VISIBLE);
        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);

        ImageView btn = (ImageView) findViewById(R.id.back_btn);
        btn.setVisibility(View.VISIBLE);
        // The back arrow routes to onClick, which uses the same exit rule as the hardware back key
        // in onKeyDown.
        btn.setOnClickListener(this);

        layout_firstpage = (LinearLayout) findViewById(R.id.layout_firstpage);
        tagListView = (TagListView) findViewById(R.id.tagListView);
        text_class = (TextView) findViewById(R.id.text_class);

        text_price = (TextView) findViewById(R.id.text_price);
        text_tip = (TextView) findViewById(R.id.text_tip);
        text_order = (TextView) findViewById(R.id.text_order);
        //公里数
        text_distance = (TextView) findViewById(R.id.text_distance);
        text_distance_utils = (TextView) findViewById(R.id.text_distance_utils);
        //早到/迟到时长
        text_take_time = (TextView) findViewById(R.id.text_take_time);
        text_send_time = (TextView) findViewById(R.id.text_send_time);
        //早到/迟到标签
        text_take_time_tag = (TextView) findViewById(R.id.text_take_time_tag);
        text_send_time_tag = (TextView) findViewById(R.id.text_send_time_tag);
        //步骤时间
        text_step_time2 = (TextView) findViewById(R.id.text_step_time2);
        text_step_time3 = (TextView) findViewById(R.id.text_step_time3);
        text_step_time4 = (TextView) findViewById(R.id.text_step_time4);
        text_step_time6 = (TextView) findViewById(R.id.text_step_time6);
        text_step_time7 = (TextView) findViewById(R.id.text_step_time7);


        img_qusong = (ImageView) findViewById(R.id.img_qusong);

        layout_remark = (RelativeLayout) findViewById(R.id.layout_remark);
        layout_tip = (LinearLayout) findViewById(R.id.layout_tip);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_setp1 = (RelativeLayout) findViewById(R.id.layout_setp1);
        layout_setp2 = (RelativeLayout) findViewById(R.id.layout_setp2);
        layout_setp3 = (RelativeLayout) findViewById(R.id.layout_setp3);
        layout_setp4 = (RelativeLayout) findViewById(R.id.layout_setp4);
        layout_setp5 = (RelativeLayout) findViewById(R.id.layout_setp5);
        layout_setp6 = (RelativeLayout) findViewById(R.id.layout_setp6);
        layout_setp7 = (RelativeLayout) findViewById(R.id.layout_setp7);
        layout_cancel_order = (RelativeLayout) findViewById(R.id.layout_cancel_order);
        cancel_time = (TextView) findViewById(R.id.cancel_time);
        view_tag1 = findViewById(R.id.view_tag1);
        view_tag2 = findViewById(R.id.view_tag2);
        view_tag3 = findViewById(R.id.view_tag3);
        view_tag5 = findViewById(R.id.view_tag5);
        view_tag6 = findViewById(R.id.view_tag6);
        view_tag7 = findViewById(R.id.view_tag7);

        img_take = (ImageView) findViewById(R.id.img_take);
        img_send = (ImageView) findViewById(R.id.img_send);
        img_finish = (ImageView) findViewById(R.id.img_finish);
        img_line1 = (ImageView) findViewById(R.id.img_line1);
        img_line2 = (ImageView) findViewById(R.id.img_line2);
    }

    @Override
    protected void initData() {
        // Starts the network load; the views its callback writes to were already looked up in
        // initUi.
        getCurrentDetail();
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // When the "tag" extra holds any non-null string, leaving opens
                // CurrentTaskActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance comes
                // to the front and the activities above it are finished instead of a new copy
                // being stacked. Without the extra the page simply closes.
                if (bundle.getString("tag") != null) {
                    Intent intent = new Intent(this, CurrentTaskActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back-arrow branch so both ways out behave alike; any other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bundle.getString("tag") != null) {
                Intent intent = new Intent(this, CurrentTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 给用户中的Tag标签赋值
     *
     * @param str
     */
    private List<Tag> setTagData(String str) {
        List<Tag> list = new ArrayList<>();
        String[] str_array = new String[]{};
        // Splits the comma-separated rating text into one Tag per piece, so "快,准时" gives two tags
        // titled "快" and "准时". A null or empty string keeps the empty array, and an empty list
        // comes back.
        if (!TextUtils.isEmpty(str)) {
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

    /**
     * 处理完成任务详情
     */
    private void setFinishUiData(TakeSendDetailBean data) {
        //顶部布局
        layout_firstpage.setVisibility(View.VISIBLE);
        //取消界面布局
        layout_cancel_order.setVisibility(View.GONE);

        //如果是小时件
        if (data.isTimelyOrder) {
            // The icon shows the order kind: the realtime pickup image for timely orders and the
            // appointment delivery image otherwise.
            img_qusong.setImageResource(R.mipmap.realtimestake);
        } else {
            img_qusong.setImageResource(R.mipmap.appointmentdelivery);
        }

        //用户评价信息
        if (data.isUserRated) {
            // The rating row appears only when the user has rated. The score goes to the star bar,
            // and ratedMsg, when non-empty, becomes the tag list.
            layout_remark.setVisibility(View.VISIBLE);

            //设置分数
            starbar.setStarMark(data.score);

            if (!TextUtils.isEmpty(data.ratedMsg)) {
                // setTags is skipped for an empty ratedMsg, so the tag list then keeps whatever it
                // already holds.
                tagListView.setTags(setTagData(data.ratedMsg), R.color.red_text, R.drawable.corner_rank_tag, 10, false);
            }
        } else {
            layout_remark.setVisibility(View.GONE);
        }

        // An empty runningCost leaves the price text at its layout default. Otherwise the yuan
        // suffix is added, so "8" shows as "8元".
        if (!TextUtils.isEmpty(data.runningCost)) {
            text_price.setText(data.runningCost + "元");
        }
        LogUtils.e("tip---->" + data.tip);
        // The tip row is hidden for a null, empty or exactly "0" tip, so "5" shows "5元" while "0"
        // hides the row.
        if (!TextUtils.isEmpty(data.tip) && !data.tip.equals("0")) {
            text_tip.setText(data.tip + "元");
            layout_tip.setVisibility(View.VISIBLE);
        } else {
            layout_tip.setVisibility(View.GONE);
        }
        text_class.setText(data.goodsType);
        text_order.setText(data.orderNum);
        // Distances under 1000 are printed as-is in metres, so 850 shows "850" with "m". Values of
        // 1000 and above are formatted by StringUtils.getKMData and labelled "km".
        if (data.totalMileage < 1000) {
            text_distance.setText(data.totalMileage + "");
            text_distance_utils.setText("m");
        } else {
            text_distance.setText(StringUtils.getKMData(data.totalMileage));
            text_distance_utils.setText("km");
        }
        //早到
        if (data.takeAdvanceTime >= 0) {
            text_take_time_tag.setText("提前");
        } else {
            //迟到
            text_take_time_tag.setText("迟到");
        }

        //设置取件色值
        Utils.secondToMinuteColor(text_take_time, data.takeAdvanceTime);

        //送件赋值
        if (data.sendAdvanceTime >= 0) {
            text_send_time_tag.setText("提前");
            int advanceTime = data.sendAdvanceTime;
            sendTimeStr = Utils.secondToMinute(advanceTime);
        } else if (data.sendAdvanceTime < 0) {
            //迟到
            text_send_time_tag.setText("迟到");
            // Late values are flipped to their magnitude before formatting, so -300 becomes 300
            // and is passed to Utils.secondToMinute.
            int lateTime = data.sendAdvanceTime * (-1);
            sendTimeStr = Utils.secondToMinute(lateTime);
        }
        // The send duration view is filled from the signed seconds, the same way as the pickup one
        // above.
        Utils.secondToMinuteColor(text_send_time, data.sendAdvanceTime);

        //取送件步骤数据
        text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
        // A completed order fills all five timed steps. The step layouts keep their inflated
        // visibility here, unlike the cancelled view, which hides the steps not reached.
        text_step_time3.setText(Utils.getLocalHourTime(data.checkTakeCodeTime));
        text_step_time4.setText(Utils.getLocalHourTime(data.takePictureTime));
        text_step_time6.setText(Utils.getLocalHourTime(data.finishSendTime));
        text_step_time7.setText(Utils.getLocalHourTime(data.checkSendCodeTime));
    }

    /**
     * 当前任务详情
     */
    private void getCurrentDetail() {
        // The waiting dialog opened here is closed first thing in both callbacks, so every outcome
        // dismisses it.
        Utils.ShowWaiting(this);
        RunApi api = RetrofitUtils.connToServer(this);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so they can touch views directly.
        Call<JSONObject> call = api.getCurrentDetail(orderId);
        call.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // A missing body only prints to standard output. The page stays unfilled and no
                // message is shown.
                if (response.body() == null) {
                    System.out.println("网络加载失败");
                    return;
                }
                try {
                    // Only code 200 is handled. The "result" field holds JSON text that Gson
                    // parses after trimming, and any other code leaves the page as inflated.
                    if (response.body().getInt("code") == 200) {
                        Gson gson = new Gson();
                        String result = response.body().getString("result");
                        takeSendDetailBean = gson.fromJson(result.trim(), TakeSendDetailBean.class);
                        //2：已完成，4：已取消
                        if (status == 2) {
                            // The status comes from the launching intent, not from the response. A
                            // value of 2 uses the completed layout, 4 uses the cancelled one, and
                            // any other value renders nothing.
                            setFinishUiData(takeSendDetailBean);
                        } else if (status == 4) {
                            setCancelUiData(takeSendDetailBean);
                        }
                    }
                } catch (JSONException e) {
                    // A missing "code" or "result" key ends up here, and the error is only
                    // printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                // Transport failures show the generic network-error toast and leave the page
                // unfilled.
                showToast(getString(R.string.networking_fail));
            }
        });
    }

    private void setCancelUiData(TakeSendDetailBean data) {
        //取消界面布局
        layout_cancel_order.setVisibility(View.VISIBLE);
        //顶部首页布局
        layout_firstpage.setVisibility(View.VISIBLE);
        // The cancel row and the top section are both shown, and the cancel time goes through the
        // same formatter as the step times.
        cancel_time.setText(Utils.getLocalHourTime(data.cancelTime));

        //如果是小时件
        if (data.isTimelyOrder) {
            img_qusong.setImageResource(R.mipmap.realtimestake);
        } else {
            img_qusong.setImageResource(R.mipmap.appointmentdelivery);
        }

        // A cancelled order never shows the rating row, whatever isUserRated holds.
        layout_remark.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(data.runningCost)) {
            text_price.setText(data.runningCost + "元");
        }
        if (!TextUtils.isEmpty(data.tip) && !data.tip.equals("0")) {
            text_tip.setText(data.tip + "元");
            layout_tip.setVisibility(View.VISIBLE);
        } else {
            layout_tip.setVisibility(View.GONE);
        }
        text_class.setText(data.goodsType);
        text_order.setText(data.orderNum);

        // The dashed-box content is hidden for cancelled orders, so only the summary, progress and
        // steps remain.
        layout_content.setVisibility(View.GONE);

        //判断进度图标
        if (JudgecodeUtils.getTakeing(data.detailStatus)) {
            // The JudgecodeUtils checks run first and the first match wins. getTakeing lights only
            // the pickup icon and the first line, getSending lights pickup, send and both lines,
            // and 4096 lights all three icons and both lines. A status matching none of these
            // keeps the icons from the layout.
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.delivery);
            img_finish.setImageResource(R.mipmap.complete);

            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_nor);
        } else if (JudgecodeUtils.getSending(data.detailStatus)) {
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.delivery_set);
            img_finish.setImageResource(R.mipmap.complete);

            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_set);
        } else if (data.detailStatus == 4096) {
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.delivery_set);
            img_finish.setImageResource(R.mipmap.complete_set);

            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_set);
        }

        //按步骤状态显示已走过的步骤
        if (data.detailStatus == 128) {
            // Each listed detailStatus shows steps 1 through the last step reached and hides that
            // step's short connector line. For example, 1024 shows steps 1 to 3, hides view_tag3
            // and fills the times of steps 2 and 3. 128 and 256 give the same display, and any
            // unlisted value leaves the step layouts as inflated.
            layout_setp1.setVisibility(View.VISIBLE);
            view_tag1.setVisibility(View.GONE);
            layout_setp2.setVisibility(View.GONE);
            layout_setp3.setVisibility(View.GONE);
            layout_setp4.setVisibility(View.GONE);
            layout_setp5.setVisibility(View.GONE);
            layout_setp6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);
        } else if (data.detailStatus == 256) {
            layout_setp1.setVisibility(View.VISIBLE);
            view_tag1.setVisibility(View.GONE);
            layout_setp2.setVisibility(View.GONE);
            layout_setp3.setVisibility(View.GONE);
            layout_setp4.setVisibility(View.GONE);
            layout_setp5.setVisibility(View.GONE);
            layout_setp6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);
        } else if (data.detailStatus == 512) {
            layout_setp1.setVisibility(View.VISIBLE);
            layout_setp2.setVisibility(View.VISIBLE);
            view_tag2.setVisibility(View.GONE);
            layout_setp3.setVisibility(View.GONE);
            layout_setp4.setVisibility(View.GONE);
            layout_setp5.setVisibility(View.GONE);
            layout_setp6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);

            // Step 1 has no time view, so time text starts at step 2 with the finish-take time.
            text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
        } else if (data.detailStatus == 1024) {
            layout_setp1.setVisibility(View.VISIBLE);
            layout_setp2.setVisibility(View.VISIBLE);
            layout_setp3.setVisibility(View.VISIBLE);
            view_tag3.setVisibility(View.GONE);
            layout_setp4.setVisibility(View.GONE);
            layout_setp5.setVisibility(View.GONE);
            layout_setp6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);

            text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(data.checkTakeCodeTime));

        } else if (data.detailStatus == 2048) {
            layout_setp1.setVisibility(View.VISIBLE);
            layout_setp2.setVisibility(View.VISIBLE);
            layout_setp3.setVisibility(View.VISIBLE);
            layout_setp4.setVisibility(View.VISIBLE);
            // 2048 reveals steps 4 and 5 together and ends on view_tag5. Step 5 has no time view,
            // so only times 2 to 4 are filled.
            layout_setp5.setVisibility(View.VISIBLE);
            view_tag5.setVisibility(View.GONE);
            layout_setp6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);

            text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(data.checkTakeCodeTime));
            text_step_time4.setText(Utils.getLocalHourTime(data.takePictureTime));
        } else if (data.detailStatus == 4096) {
            layout_setp1.setVisibility(View.VISIBLE);
            layout_setp2.setVisibility(View.VISIBLE);
            layout_setp3.setVisibility(View.VISIBLE);
            layout_setp4.setVisibility(View.VISIBLE);
            layout_setp5.setVisibility(View.VISIBLE);
            layout_setp6.setVisibility(View.VISIBLE);
            // 4096 reaches step 6 and adds its finish-send time to the earlier three.
            view_tag6.setVisibility(View.GONE);
            layout_setp7.setVisibility(View.GONE);

            text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(data.checkTakeCodeTime));
            text_step_time4.setText(Utils.getLocalHourTime(data.takePictureTime));
            text_step_time6.setText(Utils.getLocalHourTime(data.finishSendTime));
        } else if (data.detailStatus == 8192) {
            layout_setp1.setVisibility(View.VISIBLE);
            layout_setp2.setVisibility(View.VISIBLE);
            layout_setp3.setVisibility(View.VISIBLE);
            layout_setp4.setVisibility(View.VISIBLE);
            layout_setp5.setVisibility(View.VISIBLE);
            layout_setp6.setVisibility(View.VISIBLE);
            layout_setp7.setVisibility(View.VISIBLE);
            // 8192 shows all seven steps, so all five step time views are filled.
            view_tag7.setVisibility(View.GONE);

            text_step_time2.setText(Utils.getLocalHourTime(data.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(data.checkTakeCodeTime));
            text_step_time4.setText(Utils.getLocalHourTime(data.takePictureTime));
            text_step_time6.setText(Utils.getLocalHourTime(data.finishSendTime));
            text_step_time7.setText(Utils.getLocalHourTime(data.checkSendCodeTime));
        }
    }
}
