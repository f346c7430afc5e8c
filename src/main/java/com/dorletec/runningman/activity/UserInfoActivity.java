/*
 * Shows the signed-in user's profile: the saved account text, the real-name verification state
 * and, once verified, a head picture. initUi binds the views and fills in the phone text. initData
 * then requests the profile, registers a broadcast receiver and wires the password row. The
 * verification state lives in the shared RunApp.authState, which both the profile response and
 * "auth_status" broadcasts write. setAuthState turns that state into the label, the arrow and the
 * row's click handling. Coming back from another screen with result data fetches the profile
 * again, so the label catches up.
 */
package com.dorletec.runningman.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.Constants;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.UserBean;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.XCRoundImageView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_go_auth;
    private TextView text_phone;
    private String phoneStr;
    private XCRoundImageView head_logo;
    /**
     * Kept so that the Picasso call inside setAuthState has a context while it runs inside the
     * network callback.
     */
    private Activity ctx;
    private ImageView iv_right_arrow;
    TextView tv_auth_text;
    private BroadcastReceiver receiver;
    LinearLayout ll_modify_phone;
    LinearLayout ll_modify_pwd;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_userinfo, null);
    }

    @Override
    protected void initUi() {
        ctx = this;
        // The text is shown exactly as stored under these two keys, so whatever was saved there
        // appears in text_phone.
        phoneStr = UIUtils.read(this, "runman_context", "runman_account");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("个人资料");
        ll_go_auth = (LinearLayout) findViewById(R.id.ll_go_auth);
        ll_modify_phone = (LinearLayout) findViewById(R.id.ll_modify_phone);
        ll_modify_pwd = (LinearLayout) findViewById(R.id.ll_modify_pwd);
        text_phone = (TextView) findViewById(R.id.text_phone);
        text_phone.setText(phoneStr);
        tv_auth_text = (TextView) findViewById(R.id.tv_auth_text);
        iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
        head_logo = (XCRoundImageView) findViewById(R.id.head_logo);

    }

    @Override
    protected void initData() {
        getUserInfo();
        // Only the password row gets its listener here. The verification row becomes clickable
        // later, and only in the states that allow starting or retrying verification (1 and 8). In
        // any other state, tapping it does nothing.
        ll_modify_pwd.setOnClickListener(this);
        addRegister();
    }

    private void addRegister() {
        // Handles verification results pushed while this screen is open. 1008 sets state 8 and
        // makes the row clickable again. 1009 sets state 4 but, unlike setAuthState, loads no head
        // picture. Any other value, including the default 0 when the extra is missing, is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int eventType = intent.getIntExtra("eventType", 0);
                if (eventType == 1008) {
                    RunApp.authState = 8;
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    tv_auth_text.setText("审核失败");
                    ll_go_auth.setOnClickListener(UserInfoActivity.this);
                } else if (eventType == 1009) {
                    RunApp.authState = 4;
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    tv_auth_text.setText("已认证");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("auth_status");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in addRegister. The receiver holds this activity's views, so
        // it must not outlive the screen.
        unregisterReceiver(receiver);
    }

    /**
     * Maps RunApp.authState to the label. A state outside 1, 2, 4 and 8 leaves the layout's
     * default text in place. Only state 4 loads a head picture: first the file "headlogo" under
     * Constants.ALBUM_PATH, then the "head_pic" extra through Picasso. icon_smal is used for an
     * empty URL or a failed load, and with no extras at all the layout's default image stays.
     */
    private void setAuthState(TextView tv_auth_text) {
        if (RunApp.authState == 1) {
            iv_right_arrow.setVisibility(View.VISIBLE);
            tv_auth_text.setText("未认证");
            ll_go_auth.setOnClickListener(this);
        } else if (RunApp.authState == 2) {
            iv_right_arrow.setVisibility(View.VISIBLE);
            tv_auth_text.setText("审核中");
        } else if (RunApp.authState == 4) {
            iv_right_arrow.setVisibility(View.VISIBLE);
            tv_auth_text.setText("已认证");
            Bitmap bitmap = BitmapFactory.decodeFile(Constants.ALBUM_PATH + "headlogo");
            if (bitmap != null) {
                head_logo.setImageBitmap(bitmap);
            } else {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // 头像地址
                    String head_pic = bundle.getString("head_pic");
                    if (TextUtils.isEmpty(head_pic)) {
                        head_logo.setImageResource(R.mipmap.icon_smal);
                    } else {
                        Picasso.with(ctx).load(head_pic).error(R.mipmap.icon_smal).into(head_logo);
                    }
                }
            }
        } else if (RunApp.authState == 8) {
            iv_right_arrow.setVisibility(View.VISIBLE);
            tv_auth_text.setText("认证失败");
            ll_go_auth.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_go_auth:    //实名认证
                jumpToClazz(AuthActivity.class, 1);
                break;
            case R.id.ll_modify_pwd:
                jumpToClazz(ResetPasswordActivity.class);
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * The waiting dialog opened here is closed in both callbacks. Only a body with code 200
     * updates the state. Other codes, a null body or a parse failure (caught below) leave the
     * previous label and RunApp.authState unchanged.
     */
    private void getUserInfo() {
        Utils.ShowWaiting(this);
        Call<JSONObject> call = RetrofitUtils.connToServer(this).getUserInfo();
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() != null) {
                    try {
                        if (response.body().getInt("code") == 200) {
                            Gson gson = new Gson();

                            // "result" holds the user object as a JSON string, so it is read as
                            // text and handed to Gson rather than walked as JSONObject fields.
                            UserBean userBean = gson.fromJson(response.body().getString("result"), UserBean.class);
                            // 查询认证状态 展示认证状态
                            RunApp.authState = userBean.getAuthStatus();

                            // The shared state is written before the label is drawn, so
                            // setAuthState and any later reader see the same value.
                            setAuthState(tv_auth_text);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen that sends back non-null data triggers a refetch, whatever the
        // request or result code. A return with no data leaves the screen as it was.
        if (data != null) {
            getUserInfo();
        }
    }
}
