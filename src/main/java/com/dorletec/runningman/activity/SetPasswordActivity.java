/*
 * Collects a new password after either registration or password recovery, chosen by the "tag"
 * extra ("register_tag" or "forget_tag"), which also sets the title and the leave-confirmation
 * text. The text watcher enables the submit button only while StringUtils.isPassword accepts the
 * current text, and it cuts input whose trimmed length passes 18. A click on submit checks the
 * trimmed text again and sends it through setPassword or setForePassword. Each of these posts a
 * JSON body via RetrofitUtils and returns to LoginActivity when the server answers code 200. The
 * on-screen back arrow and the hardware back key both ask for confirmation before leaving for
 * LoginActivity.
 */
package com.dorletec.runningman.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.Constants;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.DialogUtils;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 输入密码页面
 */

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView title;
    private RelativeLayout btn;
    private EditText password;
    private ImageView img_tag;
    /**
     * True while the password is drawn as plain text; the eye icon toggles it, and it starts false
     * to match the masked default.
     */
    private boolean flag = false;
    private String phoneStr;
    private String registTokenStr;
    private String passwordStr;
    private Bundle bundle;
    /**
     * Either "register_tag" or "forget_tag"; any other value leaves dialogStr null and makes the
     * submit button do nothing after validation.
     */
    private String tag;
    private String dialogStr;

    /**
     * Cursor positions read in afterTextChanged to find the character to drop once the length
     * limit is passed.
     */
    private int editStart = 0;
    private int editEnd = 0;
    /**
     * Trimmed text length set in onTextChanged and read by afterTextChanged, which runs after it
     * for the same edit.
     */
    private int num = 0;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_set_password, null);
    }

    @Override
    protected void initUi() {

        title = (TextView) findViewById(R.id.title_txt);
        title.setVisibility(View.VISIBLE);
        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setImageResource(R.mipmap.back);
        back_btn.setOnClickListener(this);

        // The extras must exist and carry "tag", because it is dereferenced right away; phoneStr
        // and registToken are used only by setPassword.
        bundle = getIntent().getExtras();
        phoneStr = bundle.getString("phoneStr");// 用户手机号 //验证码手机号
        registTokenStr = bundle.getString("registToken");
        tag = bundle.getString("tag");// 用户标识  //注册 找回密码
        if (tag.equals("register_tag")) {
            dialogStr = "确认放弃注册吗？";
            title.setText(getString(R.string.set_prass_code));
        } else if (tag.equals("forget_tag")) {
            dialogStr = "确定放弃找回密码吗？";
            title.setText(getString(R.string.reset_prass_code));
        }

        img_tag = (ImageView) findViewById(R.id.img_tag);
        img_tag.setOnClickListener(this);
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(this);
        btn = (RelativeLayout) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once the text passes StringUtils.isPassword.
        btn.setEnabled(false);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                DialogUtils.customDialog(SetPasswordActivity.this, dialogStr, new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // Clears the shared RunApp.xzkId before leaving; the hardware back path in
                        // onKeyDown leaves that value as it is.
                        if (!TextUtils.isEmpty(RunApp.xzkId)) {
                            RunApp.xzkId = "";
                        }
                        jumpToClazz(LoginActivity.class);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            case R.id.img_tag://明文显示密码
                // Swapping the transformation method keeps the typed text and changes only how it
                // is drawn.
                if (!flag) {
                    img_tag.setImageResource(R.mipmap.eye_open);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    flag = true;
                } else {
                    img_tag.setImageResource(R.mipmap.eye_close);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    flag = false;
                }
                break;
            case R.id.btn:
                // The text is trimmed here, although the watcher checked the untrimmed text, so
                // the format check runs again on exactly what will be sent.
                passwordStr = password.getText().toString().trim();
                if (TextUtils.isEmpty(passwordStr)) {
                    showToast("请输入密码");
                    return;
                } else if (!StringUtils.isPassword(passwordStr)) {
                    showToast("密码格式不正确");
                    return;
                }
                if (tag.equals("register_tag")) {
                    setPassword();
                } else if (tag.equals("forget_tag")) {
                    setForePassword();
                }
                break;
        }
    }

    /**
     * Registration path: posts userName (the phone), registToken and password to regist. A
     * JSONException while building the body is only logged, so the request still goes out with
     * whatever fields were set.
     */
    private void setPassword() {

        Utils.ShowWaiting(this);
        JSONObject object = new JSONObject();
        try {
            object.put("userName", phoneStr);
            object.put("registToken", registTokenStr);
            object.put("password", passwordStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RunApi runApi = RetrofitUtils.connToServer(SetPasswordActivity.this); // 使用connToServer
        Call<JSONObject> regist = runApi.regist(object);
        regist.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // Covers responses that carry no parsed body, such as non-2xx HTTP statuses.
                if (response.body() == null) {
                    showToast("暂无数据");
                } else {
                    try {
                        if (response.body().getInt("code") == 200) {
                            if (tag.equals("register_tag")) {
                                // Removes the cached avatar under Constants.ALBUM_PATH +
                                // "headlogo", the file that UserCenterActivity decodes first, so
                                // that screen loads the picture from the server again.
                                File headPicFile = new File(Constants.ALBUM_PATH + "headlogo");
                                if (headPicFile.exists()) {
                                    headPicFile.delete();
                                }
                                showToast("注册成功");
                            } else if (tag.equals("forget_tag")) {
                                showToast("找回密码成功");
                            }
                            showToast("注册成功");
                            jumpToClazz(LoginActivity.class);
                            finish();
                        } else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        Utils.CloseWaiting();
                        e.printStackTrace();
                    }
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
     * Recovery path: only the new password goes into the body, sent to modifyUserInfo; on success
     * RunApp.xzkId is reset before returning to login.
     */
    private void setForePassword() {
        Utils.ShowWaiting(this);
        JSONObject object = new JSONObject();
        try {
            object.put("password", passwordStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RunApi runApi = RetrofitUtils.connToServer(SetPasswordActivity.this);
        Call<JSONObject> call = runApi.modifyUserInfo(object);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body() == null) {
                    showToast("暂无数据");
                } else {
                    try {
                        if (response.body().getInt("code") == 200) {
                            showToast("找回密码成功");
                            RunApp.xzkId = "";
                            jumpToClazz(LoginActivity.class);
                            finish();
                        } else {
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        Utils.CloseWaiting();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                showToast(getString(R.string.networking_fail));
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counted on the trimmed text, so leading and trailing spaces do not count toward the 18
        // limit.
        num = s.toString().trim().length();
        String string = s.toString();
        // Checks the raw text, unlike the click handler, which checks the trimmed text.
        if (StringUtils.isPassword(string)) {
            btn.setEnabled(true);
            btn.setBackgroundColor(getResources().getColor(R.color.red_btn));
        } else {
            btn.setEnabled(false);
            btn.setBackgroundColor(getResources().getColor(R.color.register_btn_bg));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        /**
         * 判断字符串不能大于18个
         */
        editStart = password.getSelectionStart();
        editEnd = password.getSelectionEnd();
        // When the trimmed length is above 18, for example after a 19th non-space character, the
        // character before the cursor and any selected range are deleted. The text is then written
        // back and the cursor restored to its recorded start; setText fires this watcher again
        // with the shorter text.
        if (num > 18) {
            s.delete(editStart - 1, editEnd);
            int tempSelection = editStart;
            password.setText(s);
            password.setSelection(tempSelection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispose = false;
        // Back shows the same confirmation as the back arrow. super.onKeyDown is not called for
        // this key, so the default back handling does not close the screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.customDialog(SetPasswordActivity.this, dialogStr, new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onSubmitClick() {
                    jumpToClazz(LoginActivity.class);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    finish();
                }

                @Override
                public void onCancelClick() {

                }
            });
            isDispose = false;
        } else {
            isDispose = super.onKeyDown(keyCode, event);
        }
        return isDispose;
    }
}
