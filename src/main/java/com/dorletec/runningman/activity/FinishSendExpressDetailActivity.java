/*
 * Shows the read-only detail of a send-express order that has ended, either finished (status 2) or
 * cancelled (status 4). initUi reads the order id and status from the launching intent's extras
 * and binds every view into fields. initData then calls getCurrentDetail, which fetches the order
 * over Retrofit, parses its "result" JSON with Gson and hands the bean to setFinishUIData or
 * setCancelUIData depending on status. The on-screen back button and the hardware back key run the
 * same exit logic, which depends on whether the extras carry a "tag" string.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dorletec.runningman.bean.SendExpressDetailBean;
import com.dorletec.runningman.utils.DisplayUtil;
import com.dorletec.runningman.utils.JudgecodeUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.StarBar;
import com.dorletec.runningman.widget.tag.Tag;
import com.dorletec.runningman.widget.tag.TagListView;
import com.dorletec.zxing.encoding.EncodingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 已完成和已取消的寄快递详情界面
 */
public class FinishSendExpressDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Inflates the screen layout with no parent view; every id looked up in initUi must exist in
     * this layout, or the matching field stays null and the render methods fail when they touch
     * it.
     */
    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_finish_send_express_detail, null);
    }


    @Override
    protected void initUi() {
        // The extras are kept in a field because the back handlers read the "tag" key from them
        // later, long after initUi returns.
        bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        // Only the values 2 and 4 lead to a render method in onResponse; any other status leaves
        // the screen with its layout defaults.
        status = bundle.getInt("status");
        //评价标签
        tagListView = (TagListView) findViewById(R.id.tagListView);
        starBar = (StarBar) findViewById(R.id.statBar); //评分
        // The star bar is display-only here; setFinishUIData later fills it with the user's score.
        starBar.setEnabled(false);
        starBar.setIntegerMark(true);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("任务详情");
        title_txt.setVisibility(View.VISIBLE);

        ImageView btn = (ImageView) findViewById(R.id.back_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);

        img_take = (ImageView) findViewById(R.id.img_take);
        img_send = (ImageView) findViewById(R.id.img_send);
        img_finish = (ImageView) findViewById(R.id.img_finish);
        img_line1 = (ImageView) findViewById(R.id.img_line1);
        img_line2 = (ImageView) findViewById(R.id.img_line2);
        img_scanf = (ImageView) findViewById(R.id.img_scanf);
        text_scanf = (TextView) findViewById(R.id.text_scanf);
        text_class = (TextView) findViewById(R.id.text_class);
        text_order = (TextView) findViewById(R.id.text_order);
        text_express_order = (TextView) findViewById(R.id.text_express_order);
        text_express_company = (TextView) findViewById(R.id.text_express_company);
        step5_content = (TextView) findViewById(R.id.step5_content);
        text_step_time2 = (TextView) findViewById(R.id.text_step_time2);
        text_step_time3 = (TextView) findViewById(R.id.text_step_time3);
        text_step_time4 = (TextView) findViewById(R.id.text_step_time4);
        text_step_time5 = (TextView) findViewById(R.id.text_step_time5);
        text_predict_tag = (TextView) findViewById(R.id.text_predict_tag);
        text_predict_time = (TextView) findViewById(R.id.text_predict_time);
        text_surplus_tag = (TextView) findViewById(R.id.text_surplus_tag);
        text_surplus_time = (TextView) findViewById(R.id.text_surplus_time);
        layout_remark = (RelativeLayout) findViewById(R.id.layout_remark);
        layout_cancel_order = (RelativeLayout) findViewById(R.id.layout_cancel_order);
        cancel_time = (TextView) findViewById(R.id.cancel_time); //取消时间

        // In setCancelUIData, each detail-status branch hides one of these view_tag views, the one
        // tied to the last step row it shows.
        view_tag1 = findViewById(R.id.view_tag1);
        view_tag2 = findViewById(R.id.view_tag2);
        view_tag3 = findViewById(R.id.view_tag3);
        view_tag4 = findViewById(R.id.view_tag4);
        view_tag5 = findViewById(R.id.view_tag5);
        view_tag6 = findViewById(R.id.view_tag6);
        layout_step6 = (RelativeLayout) findViewById(R.id.layout_step6);

        layout_scanf = (RelativeLayout) findViewById(R.id.layout_scanf);

        layout_step1 = (RelativeLayout) findViewById(R.id.layout_step1);
        layout_step2 = (RelativeLayout) findViewById(R.id.layout_step2);
        layout_step3 = (RelativeLayout) findViewById(R.id.layout_step3);
        layout_step4 = (RelativeLayout) findViewById(R.id.layout_step4);
        layout_step5 = (RelativeLayout) findViewById(R.id.layout_step5);

        layout_express_order = (LinearLayout) findViewById(R.id.layout_express_order);

        layout_firstpage = (LinearLayout) findViewById(R.id.layout_firstpage);
    }

    @Override
    protected void initData() {
        // The request callback writes into the view fields bound in initUi, so those fields must
        // already be set when this call runs.
        getCurrentDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                //带有tag时回到当前任务界面，否则直接关闭
                if (bundle.getString("tag") == null) {
                    finish();
                } else {
                    Intent intent = new Intent(FinishSendExpressDetailActivity.this, CurrentTaskActivity.class);
                    // With CLEAR_TOP, any activities above an existing CurrentTaskActivity in the
                    // task are cleared, so the user lands on that screen rather than stacking a
                    // new copy over old ones.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    finish();
                }
                break;
        }
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Mirrors the back-button branch in onClick; a change to one exit path should be made in
        // both.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bundle.getString("tag") == null) {
                finish();
            } else {
                Intent intent = new Intent(FinishSendExpressDetailActivity.this, CurrentTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                finish();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        // For the back key, consumed is never set, so the method returns false after finishing;
        // every other key takes the base class's answer.
        return consumed;
    }


    //tag数据
    private List<Tag> setTagData(String str) {
        // Splits a comma-separated string into one Tag per piece, in order. For "快,准时" it returns
        // two tags titled "快" and "准时". A null or empty string gives an empty list. String.split
        // drops trailing empty pieces, so "a,b," yields two tags, but a leading empty piece is
        // kept, so ",a" yields an empty-titled tag followed by "a".
        List<Tag> list = new ArrayList<Tag>();
        String[] str_array = new String[]{};
        //拆分字符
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
     * Read from the intent extras in initUi and sent as the only argument of the detail request.
     */
    String orderId; //订单id
    /**
     * Selects the render path in onResponse: 2 calls setFinishUIData and 4 calls setCancelUIData.
     */
    int status; //状态
    Bundle bundle;

    /**
     * 订单详情
     */
    SendExpressDetailBean sendExpressDetailBean;

    //获取订单详情
    private void getCurrentDetail() {
        // The waiting dialog opened here is closed in both onResponse and onFailure, so every
        // outcome of the request dismisses it.
        Utils.ShowWaiting(this);
        RunApi api = RetrofitUtils.connToServer(this);

        Call<JSONObject> cal = api.getCurrentDetail(orderId);
        
        // enqueue runs the request off the main thread; on Android, Retrofit delivers these
        // callbacks on the main thread, which lets them touch views directly.
        cal.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // Retrofit gives a null body for non-success HTTP responses, and also when the
                // body can't be converted; both cases end here with the load-failed toast.
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                    return;
                }
                try {

                    // A code other than 200 shows nothing and no toast. A malformed body lands in
                    // the JSONException catch, which says the load failed.
                    if (response.body().getInt("code") == 200) {

                        Gson gson = new Gson();
                        // The "result" field is read back as a JSON string and parsed again with
                        // Gson; if the key is missing, getString throws and the catch below shows
                        // the load-failed toast.
                        String result = response.body().getString("result");
                        sendExpressDetailBean = gson.fromJson(result, SendExpressDetailBean.class);
                        // If status is neither 2 nor 4, the bean is still stored but nothing on
                        // screen changes.
                        if (status == 2) {
                            setFinishUIData(sendExpressDetailBean);
                        } else if (status == 4) {
                            setCancelUIData(sendExpressDetailBean);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.load_fail));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Called for transport-level failures such as no connection, as opposed to the
                // server answers handled in onResponse.
                showToast(getString(R.string.networking_fail));
                Utils.CloseWaiting();
            }
        });
    }

    private TextView text_class;
    private TextView text_order;
    private TextView text_express_order;
    private TextView text_scanf;
    private TextView step5_content;
    private TextView text_express_company;
    private TextView text_step_time2, text_step_time3, text_step_time4, text_step_time5;
    private TextView text_predict_tag, text_surplus_tag;
    private TextView text_predict_time, text_surplus_time;


    private ImageView img_take, img_send, img_finish, img_line1, img_line2, img_scanf;

    private RelativeLayout layout_step1, layout_step2, layout_step3, layout_step4, layout_step5, layout_step6, layout_cancel_order;
    private RelativeLayout layout_remark, layout_scanf;
    private TextView cancel_time; //取消时间

    private View view_tag1, view_tag2, view_tag3, view_tag4, view_tag5, view_tag6;

    StarBar starBar; //评分

    TagListView tagListView; //给骑手的评价

    private LinearLayout layout_express_order; //寄件单号

    private LinearLayout layout_firstpage;

    /**
     * Renders a finished order: the cancel block is hidden, the rating block is shown only if the
     * user rated, and the QR code is drawn from the bar code.
     */
    private void setFinishUIData(SendExpressDetailBean bean) { //完成订单的时候
        layout_cancel_order.setVisibility(View.GONE);
        layout_firstpage.setVisibility(View.VISIBLE);

        // When rated, the score fills the star bar. Tags appear only when ratedMsg is non-empty;
        // otherwise the tag list keeps whatever the layout gave it.
        if (bean.isUserRated) {  //已经评价
            layout_remark.setVisibility(View.VISIBLE);
            starBar.setStarMark(bean.score);
            starBar.setIntegerMark(true);
            if (!TextUtils.isEmpty(bean.ratedMsg))
                tagListView.setTags(setTagData(bean.ratedMsg), R.color.red_text, R.drawable.corner_rank_tag, 10, false);
        } else { //没评价
            layout_remark.setVisibility(View.GONE);
        }

        text_predict_tag.setText("预约取货时间为");
        text_predict_time.setText(Utils.getLocalHourTime(bean.appointment));
        // The sign of takeAdvanceTime picks the label: zero or more reads "early", negative reads
        // "late". The amount comes from surplusTime, and in the late branch it is negated first,
        // so -300 becomes 300 before secondToMinute formats it.
        if (bean.takeAdvanceTime >= 0) {
            text_surplus_tag.setText("，提前");
            text_surplus_time.setText(Utils.secondToMinute(bean.surplusTime));
        } else {
            text_surplus_tag.setText("，迟到");
            text_surplus_time.setText(Utils.secondToMinute(-1 * bean.surplusTime));
        }

        text_class.setText(bean.goodsType);
        text_order.setText(bean.orderNum);
        text_express_order.setText(bean.expressNum);
        text_express_company.setText(bean.expressCompany);
        text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
        text_step_time3.setText(Utils.getLocalHourTime(bean.checkTakeCodeTime));
        // The raw numbers are concatenated with their units, so a weight of 2.5 shows "2.5kg" and
        // a cost of 12 shows "12元".
        text_step_time4.setText(bean.weight + "kg");
        text_step_time5.setText(bean.expressCost + "元");
        text_scanf.setText(bean.barCode);
        Bitmap img_bar = null;
        try {
            // Builds a 100dp-square QR bitmap from the bar code, with dp converted to pixels for
            // the screen density. Any exception is only logged, which leaves img_bar null and the
            // ImageView with its layout image.
            img_bar = EncodingUtils.createQRCode(bean.barCode, DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 100), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (img_bar != null) {
            img_scanf.setImageBitmap(img_bar);
        }


    }


    /**
     * Renders a cancelled order: the rating, QR and express-number blocks are hidden, and the
     * cancel block shows the cancel time. The progress icons and step rows are then chosen from
     * detailStatus.
     */
    private void setCancelUIData(SendExpressDetailBean bean) {                //取消订单的时候
        layout_firstpage.setVisibility(View.VISIBLE);
        layout_remark.setVisibility(View.GONE);
        layout_scanf.setVisibility(View.GONE);
        layout_express_order.setVisibility(View.GONE);
        layout_cancel_order.setVisibility(View.VISIBLE);
        cancel_time.setText(Utils.getLocalHourTime(bean.cancelTime));


        text_predict_tag.setText("预约取货时间为");
        text_predict_time.setText(Utils.getLocalHourTime(bean.appointment));
        // Same early/late logic as in setFinishUIData; the two copies must be kept in step.
        if (bean.takeAdvanceTime >= 0) {
            text_surplus_tag.setText("，提前");
            text_surplus_time.setText(Utils.secondToMinute(bean.surplusTime));
        } else {
            text_surplus_tag.setText("，迟到");
            text_surplus_time.setText(Utils.secondToMinute(-1 * bean.surplusTime));
        }

        // The three JudgecodeUtils checks are tried in order and the first true one sets all five
        // icons. If none matches, the icons keep the images from the layout.
        if (JudgecodeUtils.getWaitExptTakeing(bean.detailStatus)) {
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.tobepaid);
            img_finish.setImageResource(R.mipmap.complete);
            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_nor);
        } else if (JudgecodeUtils.getWaitExptPaying(bean.detailStatus)) {
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.tobepaid_set);
            img_finish.setImageResource(R.mipmap.complete);
            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_set);
        } else if (JudgecodeUtils.getfinishPaying(bean.detailStatus)) {
            img_take.setImageResource(R.mipmap.pickup_set);
            img_send.setImageResource(R.mipmap.tobepaid_set);
            img_finish.setImageResource(R.mipmap.complete_set);
            img_line1.setImageResource(R.mipmap.points_set);
            img_line2.setImageResource(R.mipmap.points_set);
        }

        // These texts are filled for every cancelled order, whatever its detail status; the step
        // rows that show them are picked by the chain below.
        text_class.setText(bean.goodsType);
        text_order.setText(bean.orderNum);
        text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
        text_step_time3.setText(Utils.getLocalHourTime(bean.checkTakeCodeTime));
        text_step_time4.setText(bean.weight + "kg");
        text_step_time5.setText(bean.expressCost + "元");

        // detailStatus is matched against exact powers of two. Each branch shows step rows from
        // step1 up to a cut-off and hides the rest: 32 and 64 show only step1, 128 shows two rows,
        // 256 three, 512 five and 1024 all six. Any other value leaves the row visibility as the
        // layout defines it.
        if (bean.detailStatus == 32) {
            layout_step1.setVisibility(View.VISIBLE);
            // The view_tag of the last visible row is hidden in each branch: view_tag1 here, then
            // view_tag2, view_tag3, view_tag5 and view_tag6 in the later branches.
            view_tag1.setVisibility(View.GONE);
            layout_step2.setVisibility(View.GONE);
            layout_step3.setVisibility(View.GONE);
            layout_step4.setVisibility(View.GONE);
            layout_step5.setVisibility(View.GONE);
            layout_step6.setVisibility(View.GONE);

        } else if (bean.detailStatus == 64) {
            layout_step1.setVisibility(View.VISIBLE);
            view_tag1.setVisibility(View.GONE);
            layout_step2.setVisibility(View.GONE);
            layout_step3.setVisibility(View.GONE);
            layout_step4.setVisibility(View.GONE);
            layout_step5.setVisibility(View.GONE);
            layout_step6.setVisibility(View.GONE);
        } else if (bean.detailStatus == 128) {
            layout_step1.setVisibility(View.VISIBLE);
            layout_step2.setVisibility(View.VISIBLE);
            view_tag2.setVisibility(View.GONE);
            layout_step3.setVisibility(View.GONE);
            layout_step4.setVisibility(View.GONE);
            layout_step5.setVisibility(View.GONE);
            layout_step6.setVisibility(View.GONE);
            text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
        } else if (bean.detailStatus == 256) {
            layout_step1.setVisibility(View.VISIBLE);
            layout_step2.setVisibility(View.VISIBLE);
            layout_step3.setVisibility(View.VISIBLE);
            view_tag3.setVisibility(View.GONE);
            layout_step4.setVisibility(View.GONE);
            layout_step5.setVisibility(View.GONE);
            layout_step6.setVisibility(View.GONE);
            text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(bean.checkTakeCodeTime));
        } else if (bean.detailStatus == 512) {
            layout_step1.setVisibility(View.VISIBLE);
            layout_step2.setVisibility(View.VISIBLE);
            layout_step3.setVisibility(View.VISIBLE);
            layout_step4.setVisibility(View.VISIBLE);
            layout_step5.setVisibility(View.VISIBLE);
            layout_step6.setVisibility(View.GONE);
            view_tag5.setVisibility(View.GONE);
            text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(bean.checkTakeCodeTime));
            text_step_time4.setText(bean.weight + "kg");
            text_step_time5.setText(bean.expressCost + "元");
            // The 512 and 1024 branches both show the weight and cost rows and differ only in the
            // step-five label and whether step6 is shown: "未支付" here, "已支付" below.
            step5_content.setText("未支付");
        } else if (bean.detailStatus == 1024) {
            layout_step1.setVisibility(View.VISIBLE);
            layout_step2.setVisibility(View.VISIBLE);
            layout_step3.setVisibility(View.VISIBLE);
            layout_step4.setVisibility(View.VISIBLE);
            layout_step5.setVisibility(View.VISIBLE);
            layout_step6.setVisibility(View.VISIBLE);
            view_tag6.setVisibility(View.GONE);
            text_step_time2.setText(Utils.getLocalHourTime(bean.finishTakeTime));
            text_step_time3.setText(Utils.getLocalHourTime(bean.checkTakeCodeTime));
            text_step_time4.setText(bean.weight + "kg");
            text_step_time5.setText(bean.expressCost + "元");
            step5_content.setText("已支付");
        }


    }
}
