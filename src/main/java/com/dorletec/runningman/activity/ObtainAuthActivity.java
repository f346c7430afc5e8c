/*
 * Lets the user enter the SMS verification code for the phone number given in the starting bundle,
 * then passes the result on to SetPasswordActivity. On start it asks the server to send a code,
 * with the code type chosen from the tag extra, and a successful send starts a 60-second countdown
 * that blocks resending. A 4-character code is submitted either by the button or by a CODE_NUM
 * message to mHandler. For forget_tag the code is used to log in and the access token is passed
 * on; otherwise the code is verified and the server's result is passed on. Back returns the phone
 * number to the caller.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.view.Code;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 验证码界面
 */
public class ObtainAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Code-entry view; the handler and the submit button both read the typed code from it.
     */
    private Code mCode;
    private String phoneStr;
    private TextView num_secord,phone;
    /**
     * Flow selector from the starting bundle, compared with forget_tag and register_tag when the
     * screen starts and on every submit.
     */
    private String tag;
    /**
     * Code type sent when asking for an SMS: 4 for forget_tag, 3 for register_tag, and 2 if the
     * tag matches neither.
     */
    int codeType = 2;
    InputMethodManager imm;
    /**
     * Used both as the handler's message type for an automatic submit and as the value passed to
     * mCode.setCodeType when the code view is tapped.
     */
    public static final int CODE_NUM = 1;
    /**
     * Set in initUi so other classes can reach this screen's handler through
     * getInstance().getmHandler(); cleared in onDestroy.
     */
    public static ObtainAuthActivity instance;
    private Bundle bundle;
    private String verityCodeStr;
    public Handler getmHandler() {
        return mHandler;
    }

    public static ObtainAuthActivity getInstance() {
        return instance;
    }

    /**
     * Submits on its own when a CODE_NUM message arrives and the code view holds exactly 4
     * characters. Shorter input is ignored, and a tag other than the two known values submits
     * nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CODE_NUM) {
                verityCodeStr = mCode.getVerificationCode();
                if(verityCodeStr.length() == 4) {
                    if(tag.equals("forget_tag")) {
                        getLoginData();
                    } else if(tag.equals("register_tag")){
                        getVerivode();
                    }
                }
            }
        }
    };

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_obtain_auth, null);
    }

    @Override
    protected void initUi() {
        instance = this;
        // The starting intent must carry extras holding phoneStr and tag. The tag is compared with
        // equals below, so a missing tag fails here.
        bundle = getIntent().getExtras();
        phoneStr = bundle.getString("phoneStr");
        tag = bundle.getString("tag");
        mCode = (Code) findViewById(R.id.code);
        TextView title = (TextView) findViewById(R.id.title_txt);
        title.setText(getString(R.string.edit_vrity_code));
        title.setVisibility(View.VISIBLE);

        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);

        ImageView btn = (ImageView) findViewById(R.id.back_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);

        mCode.setOnClickListener(this);

        mCode.setLengthSide(70);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(tag.equals("forget_tag")) {
            codeType = 4;
        } else if(tag.equals("register_tag")) {
            codeType = 3;
        }

        findViewById(R.id.btn).setOnClickListener(this);
        // Opens the keyboard right away so the user can type the code without tapping first.
        imm.showSoftInput(mCode, InputMethodManager.SHOW_FORCED);
        num_secord = (TextView) findViewById(R.id.num_secord);
        num_secord.setOnClickListener(this);

        phone = (TextView) findViewById(R.id.phone);
        phone.setText(phoneStr);
    }

    @Override
    protected void initData() {
        // Asks for the first SMS as soon as the screen loads; the countdown starts only if the
        // server accepts the request.
        getVerityCode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code:
                mCode.setCodeType(CODE_NUM);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            case R.id.num_secord:
                // Resend. The view is disabled while the countdown runs, so this fires only after
                // the countdown ends or before any send has succeeded.
                getVerityCode();
            break;

            // The button submits as the automatic path does: SMS login for forget_tag, code
            // verification otherwise.
            case R.id.btn:
                verityCodeStr = mCode.getVerificationCode();
                if (TextUtils.isEmpty(verityCodeStr)) {
                    showToast("请输入验证码");
                } else if(verityCodeStr.length() != 4) {
                    showToast("输入验证码不正确");
                }  else if(tag.equals("forget_tag")) {
                    getLoginData();
                }  else {
                    getVerivode();
                }
            break;

            case R.id.back_btn:
                // Returns the phone number to the caller in the same way as the Back key in
                // onKeyDown.
                Intent intent = new Intent();
                intent.putExtra("phone",phoneStr);
                setResult(RESULT_OK,intent);
                finish();
            break;
        }
    }

    CountDownTimer countDownTimer;

    /**
     * Starts a 60-second countdown that ticks each second. The resend text shows the whole seconds
     * left, so 59999 ms left gives "59秒后重发". When it ends, the view is enabled again and shows the
     * retry text. It is called only after a send returns code 200.
     */
    private void setVerityCode() {
        // 倒计时期间不可重复获取
        num_secord.setEnabled(false);
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                num_secord.setTextColor(getResources().getColor(R.color.red_text));
                num_secord.setText(millisUntilFinished / 1000 + "秒后重发");
            }
            public void onFinish() {
                num_secord.setEnabled(true);
                num_secord.setTextColor(getResources().getColor(R.color.red_text));
                num_secord.setText("重新获取");
            }
        };
        countDownTimer.start();
    }

    // 重新获取验证码接口
    private void getVerityCode() {
        // Asks the server to text a code to phoneStr with codeType. A null body, a non-200 code or
        // unreadable JSON each show a toast and leave the resend view as it was; a network failure
        // is only logged, with no toast.
        Utils.ShowWaiting(this);
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> vericode = runApi.getVericode(phoneStr,codeType);
        vericode.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if(response.body() == null) {
                    showToast("网络加载失败");
                } else if(!(TextUtils.isEmpty(response.body().toString()))){
                    try {
                        if(response.body().getInt("code") == 200) {
                            setVerityCode();
                        } else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("请求失败");
                    }
                } else {
                    showToast("请求失败");
                }
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                LogUtils.e("加载网络异常");
            }
        });
    }

    // 登陆接口
    private void getLoginData() {
        // Logs in with the SMS code as the password under the smslogin grant type, sent to the
        // login server rather than the main one.
        Utils.ShowWaiting(this);
        JSONObject object = new JSONObject();
        try {
            object.put("grant_type","smslogin");
            object.put("username",phoneStr);
            object.put("password",verityCodeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunApi runApi = RetrofitUtils.connToLoginServer(this);
        Call<JSONObject> login = runApi.login(object);
        login.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if(response.body() == null) {
                    showToast("网络加载失败");
                } else {
                    try {
                        // A body without access_token throws, and the catch then shows the body's
                        // msg; an empty token closes the dialog and does nothing more.
                        String access_token = response.body().getString("access_token");// 登陆成功信任id
                        if(!TextUtils.isEmpty(access_token)) {
                            // Stored app-wide in RunApp.xzkId and also passed to the password
                            // screen as registToken.
                            RunApp.xzkId = access_token;
                            Bundle bundle = new Bundle();
                            bundle.putString("tag",tag);
                            bundle.putString("phoneStr",phoneStr);
                            bundle.putString("registToken",access_token);
                            jumpToClazz(SetPasswordActivity.class,bundle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            showToast(response.body().getString("msg"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast("加载网络异常");
            }
        });
    }

    // 注册接口的验证码
    private void getVerivode() {
        // Sends the entered code in a JSON body to the main server, with the phone number as a
        // separate argument.
        Utils.ShowWaiting(this);
        JSONObject object = new JSONObject();
        try {
            object.put("veriCode",verityCodeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> jsonObjectCall = runApi.verifiVericode(phoneStr, object);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // On code 200 the result string becomes the registToken for the password screen. A
                // null or empty body only closes the dialog and shows no message.
                if(response.body() != null && !(TextUtils.isEmpty(response.body().toString()))){
                    try {
                        if(response.body().getInt("code") == 200) {
                            String result = response.body().getString("result");
                            Bundle bundle = new Bundle();
                            bundle.putString("tag",tag);
                            bundle.putString("phoneStr",phoneStr);
                            bundle.putString("registToken",result);
                            jumpToClazz(SetPasswordActivity.class,bundle);
                        } else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("请求失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast("网络加载异常");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here and returns false after finishing.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("phone",phoneStr);
            setResult(RESULT_OK,intent);
            finish();
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return  consumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Cleared only by its own screen, as a newer one may already have set it.
        if (instance == this) {
            instance = null;
        }
    }
}
