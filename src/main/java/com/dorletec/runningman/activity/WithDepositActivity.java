/*
 * Collects a withdrawal request: a payout account, an amount and, through a password dialog, the
 * payment password, then posts them to the server. Two text watchers keep tagEmail and tagCash as
 * the validity flags of the two fields. They post SUCCESS or FAIL to mHandler, which enables and
 * colours the confirm button; the button starts out disabled. On click, the amount is checked
 * against the balance from the "residue" extra and the per-request limits before the password is
 * asked for. A successful submission returns RESULT_OK to the caller and closes the screen.
 */
package com.dorletec.runningman.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.DialogUtils;
import com.dorletec.runningman.utils.LogUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的提现
 */
public class WithDepositActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn;
    private String residueStr;
    private EditText edit_account;
    private EditText comment_cash;
    private TextView text_balance;
    private String accountStr;
    private String cashStr;
    private Bundle bundle;
    private String passWordStr;
    private int ENAIM_SUCCESS = 1;
    private int CASH_SUCCESS = 2;
    /**
     * Message codes read by mHandler: SUCCESS enables the confirm button, FAIL disables it.
     */
    private int SUCCESS = 3;
    private int FAIL = 4;
    /**
     * tagEmail is true when the account text passes the email check (if it contains "@") or the
     * mobile check. tagCash is true when the trimmed amount is non-empty.
     */
    private boolean tagEmail = false;
    private boolean tagCash = false;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_with_deposit, null);
    }

    @Override
    protected void initUi() {
        // 返回按钮
        ImageView img_btn = (ImageView) findViewById(R.id.back_btn);
        img_btn.setVisibility(View.VISIBLE);
        img_btn.setOnClickListener(this);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("提现");
        title_txt.setVisibility(View.VISIBLE);
        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        bundle = getIntent().getExtras();
        // The balance arrives as a string. It is shown as-is in text_balance and only parsed as a
        // number when the button is clicked.
        residueStr = bundle.getString("residue");
        //支付宝账号
        edit_account = (EditText) findViewById(R.id.edit_account);
        // 提现金额
        comment_cash = (EditText) findViewById(R.id.comment_cash);
        // 可提现余额
        text_balance = (TextView) findViewById(R.id.text_balance);
        // 确认提现
        btn = (RelativeLayout) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        // Stays disabled until both watchers report valid input.
        btn.setEnabled(false);
    }

    @Override
    protected void initData() {

        text_balance.setText("剩余余额￥" + residueStr);
        //  邮箱或手机号 判断格式
        edit_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString().trim();

                LogUtils.e("trim------>" + trim);
                // The presence of "@" alone picks which check runs. A digits-only entry is only
                // ever tested by isMobileNo, and any text with "@" only by isEmailNo.
                if (trim.contains("@")) {
                    if (StringUtils.isEmailNo(trim)) {

                        LogUtils.e("isEmailNo------>" + trim);
                        tagEmail = true;
                        // A valid account with an empty amount sends nothing. The button then
                        // stays disabled because the amount watcher has already posted FAIL, or it
                        // never enabled.
                        if (tagCash) {
                            mHandler.sendEmptyMessage(SUCCESS);
                        }
                    } else {
                        tagEmail = false;
                        mHandler.sendEmptyMessage(FAIL);
                    }
                } else {
                    if (StringUtils.isMobileNo(trim)) {
                        LogUtils.e("isMobileNo------>" + trim);
                        tagEmail = true;
                        if (tagCash) {
                            mHandler.sendEmptyMessage(SUCCESS);
                        }
                    } else {
                        tagEmail = false;
                        mHandler.sendEmptyMessage(FAIL);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 金额
        comment_cash.addTextChangedListener(new TextWatcher() {

            // Cursor positions and text length carried from onTextChanged into afterTextChanged to
            // enforce the length cap.
            private int editStart1 = 0;
            private int editEnd1 =0;
            private int num1 =0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String trim = s.toString().trim();
                // The length is measured after trimming, so surrounding spaces do not count toward
                // the cap.
                num1 = trim.length();
                if (!TextUtils.isEmpty(trim)) {
                    tagCash = true;
                    if (tagEmail) {
                        mHandler.sendEmptyMessage(SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(FAIL);
                    }
                } else {
                    tagCash = false;
                    mHandler.sendEmptyMessage(FAIL);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart1 = comment_cash.getSelectionStart();
                editEnd1 = comment_cash.getSelectionEnd();

                // More than five characters removes the character just before the cursor, normally
                // the one just typed. setText runs the watcher again, so onTextChanged recomputes
                // the flags on the shortened text.
                if (num1 > 5) {
                    s.delete(editStart1 - 1, editEnd1);
                    int i = editStart1;
                    comment_cash.setText(s);
                    comment_cash.setSelection(i);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn:
                hideKeyboard();
                accountStr = edit_account.getText().toString().trim();
                cashStr = comment_cash.getText().toString().trim();

                // The balance text must parse as a number here; the amount is parsed separately
                // below so that bad amount input falls through as 0.
                double resiudue = Double.valueOf(residueStr);
                // A lone "." is no number: it counts as 0 and is refused below.
                double num = 0;
                try {
                    num = Double.valueOf(cashStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The checks run in order and only the first failure's toast is shown. Balance
                // 1000, amount 250: positive and within balance, but 250 % 100 = 50, so the
                // multiple-of-100 message appears. Balance 30000, amount 20000: passes the first
                // three checks and is refused only by the 10000 limit.
                if (num <= 0) {
                    showToast("提现金额必须大于0");
                    return;

                } else if (num > resiudue) {
                    showToast("提现金额不能大于剩余余额");
                    return;
                } else if (num % 100 != 0) {
                    showToast("提现金额必须是100的整数倍");
                    return;
                } else  if (num >10000){
                    showToast("单笔提现金额不得大于10000元");
                    return;
                }
                // The dialog hands back the entered password. The request is sent only when logged
                // in; otherwise the login screen opens and nothing is submitted.
                DialogUtils.PasswordDialog(this, new DialogUtils.OnDialogFeeListener() {

                    @Override
                    public void getFee(String str) {
                        passWordStr = str;
                        if (isLogin()) {
                            getData();
                        } else {
                            jumpToClazz(LoginActivity.class);
                        }
                    }
                });

                break;
        }

    }

    /**
     * The body uses the account and amount captured at click time, and the amount goes out as the
     * trimmed string, not the parsed double.
     */
    private void getData() {
        Utils.ShowWaiting(this);
        JSONObject object = new JSONObject();
        try {
            object.put("amount", cashStr);
            object.put("aliAccount", accountStr);
            object.put("password", passWordStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<JSONObject> call = RetrofitUtils.connToServer(this).getTransFlow(object);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() == null) {
                    showToast(getString(R.string.load_fail));
                } else {
                    try {
                        // Code 200 ends the screen with RESULT_OK and an empty, non-null intent.
                        // Any other code shows the server's "msg" text and keeps the form open for
                        // another try.
                        if (response.body().getInt("code") == 200) {
                            showToast("提现申请提交成功,以支付宝具体到账时间为准");
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                showToast(getString(R.string.networking_fail));
                Utils.CloseWaiting();

            }
        });
    }

    /**
     * Created on the main thread, so it runs there. Watcher posts are handled after the current
     * text callback returns. Each message sets the enabled flag and the background together,
     * keeping the look and the clickability in step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS) {
                btn.setEnabled(true);

                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_red_bg_5));
            } else if (msg.what == FAIL) {
                btn.setEnabled(false);
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_grey_bg_5));

            }
        }
    };

}
