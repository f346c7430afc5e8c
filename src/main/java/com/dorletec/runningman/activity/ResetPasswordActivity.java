/*
 * Asks for a password and checks it by logging in with the stored account name. It posts
 * grant_type "password", the "runman_account" value from the "runman_context" store and the typed
 * text to RunApi.login on the login server. A response holding both tokens puts them in RunApp
 * fields and the store, then opens ReSetPassSuccessActivity and closes this screen, so the
 * new-password screen is reached only after this login succeeds. As on that screen, a text watcher
 * gates the button with StringUtils.isPassword and caps the trimmed length at 18. An eye icon
 * switches the field between masked and plain text.
 */
package com.dorletec.runningman.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_password;
    private RelativeLayout btn;
    String str;
    private ImageView set_passwd_colse;
    /**
     * True while the password is shown as plain text. It starts false, so the first tap on the eye
     * icon reveals the text.
     */
    private boolean flag;
    String oldPass="";
    int num=0;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_reset_password, null);
    }

    @Override
    protected void initUi() {
        oldPass= UIUtils.read(this, "runman_context", "runman_prassword");

        View view_line=findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        set_passwd_colse= (ImageView) findViewById(R.id.set_passwd_colse);
        set_passwd_colse.setOnClickListener(this);
        ImageView back_btn= (ImageView) findViewById(R.id.back_btn);
        back_btn.setImageResource(R.drawable.ic_close);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        edit_password= (EditText) findViewById(R.id.edit_password);
        btn= (RelativeLayout) findViewById(R.id.btn);
        btn.setBackgroundColor(getResources().getColor(R.color.register_btn_bg));
        btn.setOnClickListener(this);
        // The button starts disabled and grey; only the text watcher below enables it.
        btn.setEnabled(false);
    }

    @Override
    protected void initData() {
        edit_password.addTextChangedListener(new TextWatcher() {
            private int editStart=0;
            private int editEnd=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed length feeds the 18-character cap in afterTextChanged, while
                // isPassword is given the untrimmed text.
                num=s.toString().trim().length();
                String string = s.toString();
                if (StringUtils.isPassword(string)){
                    btn.setEnabled(true);
                    btn.setBackgroundColor(getResources().getColor(R.color.red_btn));
                }else {
                    btn.setEnabled(false);
                    btn.setBackgroundColor(getResources().getColor(R.color.register_btn_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart=edit_password.getSelectionStart();
                editEnd=edit_password.getSelectionEnd();
                // Past 18 trimmed characters, the character before the cursor (plus any selection)
                // is removed and the text is set back. setText runs this watcher again with the
                // shorter text.
                if (num>18) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection=editStart;
                    edit_password.setText(s);
                    edit_password.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_passwd_colse:
                // Each tap flips flag and swaps both the icon and the transformation method, so
                // the icon always matches what the field shows.
                if (!flag) {
                    set_passwd_colse.setImageResource(R.mipmap.eye_open);
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    flag = true;
                } else {
                    set_passwd_colse.setImageResource(R.mipmap.eye_close);
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    flag = false;
                }
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                edit_password.setSelection(edit_password.getText().length());
                break;
            case R.id.btn:
                str=edit_password.getText().toString().trim();
                // The click checks the text again with the same rule the watcher uses before any
                // request is sent.
                if (TextUtils.isEmpty(str)){
                    showToast("请输入密码");
                }else if (!StringUtils.isPassword(str)){
                    showToast("密码格式不正确");
                }else {
                    getLoginData();
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void getLoginData() {
        Utils.ShowWaiting(this);
        JSONObject object=new JSONObject();
        try {
            object.put("grant_type","password");
            // The account name is read from the store at call time, so this screen relies on an
            // earlier login having written "runman_account".
            object.put("username",UIUtils.read(this,"runman_context", "runman_account"));
            object.put("password", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(RunApp.clientId)){
            RunApp.clientId="";
        }
        // Uses connToLoginServer, unlike the other screens, which use connToServer.
        RunApi runApi = RetrofitUtils.connToLoginServer(this);
        Call<JSONObject> login = runApi.login(object);
        login.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                if (response.body()==null){
                    showToast("网络加载失败");
                }else {
                    try {
                        // org.json's getString throws when access_token is absent, so an answer
                        // without a token goes to the catch and shows the wrong-password toast. A
                        // missing refresh_token also throws, but only after xzkId is already set.
                        if (response.body().getString("access_token")!=null){
                            RunApp.xzkId= response.body().getString("access_token");
                            RunApp.reflashID=response.body().getString("refresh_token");
                            Map<String, Object> map=new HashMap<String, Object>();
                            map.put("runman_id",RunApp.xzkId);
                            map.put("refresh_token",RunApp.reflashID);
                            // The tokens are written under "runman_id" and "refresh_token" in the
                            // same "runman_context" store the account name is read from.
                            UIUtils.write(ResetPasswordActivity.this,"runman_context",map);
                            jumpToClazz(ReSetPassSuccessActivity.class);
                            // Finishing after the jump means Back from the success screen does not
                            // return to this check.
                            finish();
                        }
                    } catch (JSONException e) {
                        showToast("密码错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Transport errors close the waiting indicator and show a network toast, leaving
                // the typed password in place for a retry.
                Utils.CloseWaiting();
                showToast("加载网络异常");
            }
        });
    }

}
