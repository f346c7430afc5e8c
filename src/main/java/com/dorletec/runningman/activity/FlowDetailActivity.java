/*
 * Shows one wallet transaction record. initUi reads the record id from the intent and looks up the
 * views. initData fetches the record when the user is logged in and opens LoginActivity otherwise.
 * The response callback parses the "result" JSON into a TransflowBean, and uiData writes the
 * amount, type label, time, number, balance and memo row from it.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.TransflowBean;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 跑腿员-交易明细-流水详情
 */
public class FlowDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 交易金额列标题
     */
    private TextView text_title;

    /**
     * 交易金额-正数则入账，负数则出帐
     */
    private TextView text_amount;

    /**
     * 类型
     */
    private TextView text_type;

    /**
     * 交易时间
     */
    private TextView text_time;

    /**
     * 交易编号
     */
    private TextView text_ordernum;

    /**
     * 可用余额
     */
    private TextView text_balance;

    /**
     * 备注布局
     */
    private RelativeLayout layout_mome;

    /**
     * 传入的参数
     */
    private Bundle bundle;
    /**
     * Record id from the "id" extra; it is the only parameter getData sends.
     */
    private String id;

    private TextView text_mome;

    /**
     * 出入帐详情
     */
    private TransflowBean transflowBean;


    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_flow_detail, null);
    }

    @Override
    protected void initUi() {
        bundle = getIntent().getExtras();
        // Bundle.getString returns null for a missing "id" key, and that null is then sent as the
        // request id.
        id = bundle.getString("id");

        ImageView img_btn = (ImageView) findViewById(R.id.back_btn);
        img_btn.setVisibility(View.VISIBLE);
        img_btn.setOnClickListener(this);

        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("流水详情");
        title_txt.setVisibility(View.VISIBLE);

        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);

        text_title = (TextView) findViewById(R.id.text_title);
        text_amount = (TextView) findViewById(R.id.text_amount);
        text_type = (TextView) findViewById(R.id.text_type);
        text_time = (TextView) findViewById(R.id.text_time);
        text_ordernum = (TextView) findViewById(R.id.text_ordernum);
        text_balance = (TextView) findViewById(R.id.text_balance);
        text_mome = (TextView) findViewById(R.id.text_mome);
        layout_mome = (RelativeLayout) findViewById(R.id.layout_mome);
    }

    @Override
    protected void initData() {
        // When the user is not logged in, no request is sent and the login page is opened instead.
        if (isLogin()) {
            getData();
        } else {
            jumpToClazz(LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        Utils.ShowWaiting(this);
        RunApi api = RetrofitUtils.connToServer(this);
        // The call is enqueued, and both callbacks close the waiting dialog before doing anything
        // else.
        Call<JSONObject> call = api.getTransflowDetail(id);
        call.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                LogUtils.e("response--------->" + response.body());
                // An empty body shows the load-failed toast and leaves the fields unset. A code
                // other than 200 leaves them unset without any message.
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                    return;
                }

                try {
                    if (response.body().getInt("code") == 200) {
                        Gson gson = new Gson();
                        String str = response.body().getString("result");
                        // The parsed bean is kept on the activity, but uiData uses the same bean
                        // through its parameter.
                        transflowBean = gson.fromJson(str, TransflowBean.class);
                        uiData(transflowBean);
                    }
                } catch (JSONException e) {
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

    /**
     * 给UI赋值
     */
    private void uiData(TransflowBean bean) {
        // The sign picks the title, and the absolute value is shown: -12.5 gives "出账金额" with
        // "12.5", and zero counts as income.
        if (bean.amount >= 0.0) {
            //入帐
            text_title.setText("入账金额");
            text_amount.setText(String.valueOf(bean.amount));
        } else {
            //出帐
            text_title.setText("出账金额");
            text_amount.setText(String.valueOf(bean.amount * (-1.0)));
        }

        // Types 6 to 10 each get a label, and any other type keeps the layout's text. Types 6 and
        // 10 also set the memo row in these branches.
        if (bean.type == 6) {
            //提现
            if (!TextUtils.isEmpty(bean.memo)) {
                layout_mome.setVisibility(View.VISIBLE);
                text_mome.setText("收款账户 " + bean.memo);
            } else {
                layout_mome.setVisibility(View.GONE);
            }
            text_type.setText("提现");
        } else if (bean.type == 7) {
            text_type.setText("寄快递");
        } else if (bean.type == 8) {
            text_type.setText("预约代取送");
        } else if (bean.type == 9) {
            text_type.setText("实时代取送");
        } else if (bean.type == 10) {
            text_type.setText("提现失败");
            // For a failed withdrawal the memo is shown without the account prefix, and the final
            // block below leaves it as set here.
            if (!TextUtils.isEmpty(bean.memo)) {
                layout_mome.setVisibility(View.VISIBLE);
                text_mome.setText(bean.memo);
            } else {
                layout_mome.setVisibility(View.GONE);
            }
        }
        text_time.setText(Utils.getLocalDayTime(bean.createTime));
        text_ordernum.setText(bean.transFlowNum);
        // residue goes to the balance view through String.valueOf, so 20.0 prints as "20.0".
        text_balance.setText(String.valueOf(bean.residue));

        // This runs after the type branches for every type but 10, whose memo is the failure
        // reason set above. It sets the memo row, prefixing "收款账户 " whenever memo is non-empty.
        if (bean.type != 10 && !TextUtils.isEmpty(bean.memo)) {
            layout_mome.setVisibility(View.VISIBLE);
            text_mome.setText("收款账户 " + bean.memo);
        } else if (bean.type != 10) {
            layout_mome.setVisibility(View.GONE);
        }
    }
}
