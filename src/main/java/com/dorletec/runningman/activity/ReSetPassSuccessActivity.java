/*
 * Takes a new password, enables the submit button only while StringUtils.isPassword accepts the
 * text, and sends the password in a JSON body through RunApi.modifyUserInfo. The text watcher
 * keeps the button state and an 18-character cap current on every edit. onClick checks the same
 * rule again before setNewPass runs, which reads the newPass field. The screen closes only when
 * the server answers with code 200; every other outcome shows a toast and leaves it open.
 */
package com.dorletec.runningman.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorletec.net.RetrofitUtils;
import com.dorletec.net.RunApi;
import com.dorletec.runningman.R;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReSetPassSuccessActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn;
    private EditText edit_password;
    /**
     * Holds the trimmed text read in onClick; setNewPass reads this field, not the EditText, so it
     * must be set before that call.
     */
    String newPass = "";
    /**
     * Trimmed length written by onTextChanged and read by afterTextChanged, which the TextWatcher
     * contract calls later for the same edit, so the cap always sees the current length.
     */
    int num = 0;

    @Override
    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_re_set_pass_success, null);
    }

    @Override
    protected void initUi() {
        View view_line=findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        ImageView back_btn= (ImageView) findViewById(R.id.back_btn);
        back_btn.setImageResource(R.mipmap.back);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        edit_password= (EditText) findViewById(R.id.edit_password);
        btn= (RelativeLayout) findViewById(R.id.btn);
        btn.setBackgroundColor(getResources().getColor(R.color.register_btn_bg));
        btn.setOnClickListener(this);
        // The button starts disabled and grey, and only the text watcher can enable it, once the
        // typed text is a valid password.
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
                // num uses the trimmed length, while isPassword is given the untrimmed text, so
                // leading or trailing spaces count toward validity but not toward the cap.
                num=s.toString().trim().length();
                String string = s.toString();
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
                editStart=edit_password.getSelectionStart();
                editEnd=edit_password.getSelectionEnd();
                // Once the trimmed length passes 18, the character before the cursor (plus any
                // selected text) is removed and the text is set back. setText runs this watcher
                // again with the shorter text, which no longer passes the cap.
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
            case R.id.btn:
                newPass=edit_password.getText().toString().trim();
                // The empty check comes first, so an empty field gets its own toast rather than
                // the format message.
                if (TextUtils.isEmpty(newPass)){
                    showToast("请输入密码");
                }else if (!StringUtils.isPassword(newPass)){
                    showToast("密码格式不正确");
                }else {
                    setNewPass();
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void setNewPass() {
        // The waiting indicator opened here is closed as the first step of both onResponse and
        // onFailure.
        Utils.ShowWaiting(this);
        JSONObject object=new JSONObject();
        try {
            object.put("password",newPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RunApi runApi = RetrofitUtils.connToServer(this);
        Call<JSONObject> jsonObjectCall = runApi.modifyUserInfo(object);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Utils.CloseWaiting();
                // Retrofit gives a null body for a non-2xx status or an unconverted response; that
                // case shows a load-failure toast.
                if (response.body()==null){
                    showToast("加载数据失败");
                }else {
                    try {
                        // A body without an integer code throws JSONException, which is only
                        // logged, so the user gets no toast and stays on this screen.
                        if (response.body().getInt("code")==200){
                            showToast("密码重置成功");
                            finish();
                        }else {
                            // Any code other than 200 shows the server's msg text.
                            showToast(response.body().getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Utils.CloseWaiting();
                // Transport or conversion errors land here and show the shared networking-failure
                // string.
                showToast(getString(R.string.networking_fail));
            }
        });
    }
}
