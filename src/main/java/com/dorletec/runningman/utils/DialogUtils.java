/*
 * Static builders for one-off dialogs, all using the no_title_dialog style: a map picker, a call
 * sheet, a failure notice, a verification-code sheet, a fee input, a password input and a
 * confirm/cancel prompt. Each call inflates its own layout into a new Dialog, wires click
 * handlers, sizes the content from ViewUtils.getScreenWidth and shows the dialog at once. Most
 * handlers report to a caller-supplied listener and then dismiss. Bottom sheets also set BOTTOM
 * gravity, a dim behind the window and the dialogBottomAnim animation. No state is kept between
 * calls.
 */
package com.dorletec.runningman.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.runningman.R;
import com.dorletec.runningman.view.Code;

public class DialogUtils {

    /**
     * 选择地图弹框
     */
    public static void mapDialog(final Context context, final OnDialogButtonMapListener mapListener) {
        // Bottom sheet with three map choices. A choice passes a fixed code to mapListener and
        // then dismisses; a null mapListener makes any choice throw.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_map, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView gaode = (ImageView) view.findViewById(R.id.gaode);
        ImageView baidu = (ImageView) view.findViewById(R.id.baidu);
        ImageView xitong = (ImageView) view.findViewById(R.id.system);

        //百度地图
        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. getCode only ever receives 11 (baidu view), 12
                // (gaode view) or 13 (system view) from this dialog.
                mapListener.getCode(11);
                dialog.dismiss();

            }
        });

        //高德地图
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapListener.getCode(12);
                dialog.dismiss();
            }
        });

        //调用系统地图
        xitong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapListener.getCode(13);
                dialog.dismiss();
            }
        });

        // The content spans the full screen width, and its height wraps the layout.
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context),ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        // The back key can close the sheet, but touches on the dimmed area cannot.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.dialogBottomAnim);
        dialog.show();
    }

    /**
     * Receives one of the three fixed codes from mapDialog.
     */
    public interface OnDialogButtonMapListener {
        void getCode(int code);
    }

    /**
     * 呼叫电话弹框
     */
    public static void phoneDialog(final Context context,final String number) {
        // Bottom sheet that shows the given number. Tapping the number places the call, and the
        // cancel view just closes the sheet.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(number);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away instead of opening the dialer. This needs the
                // CALL_PHONE permission, or startActivity throws a SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                context.startActivity(intent);
                dialog.dismiss();

            }
        });

        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context),ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        // Unlike the other sheets here, touching outside this one closes it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.dialogBottomAnim);
        dialog.show();
    }

    /**
     * 完成流程不成功弹框
     */
    public static void finishFailDialog(final Context context) {
        // A centred notice that sets no window gravity. Only the ok view or the back key closes
        // it.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_finish_fail, null);

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Three-quarters of the screen width; for example, 1080 px gives 810 px.
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context)*3/4,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 校验验证码
     */
    public static void vrityDialog(final Context context, final OnDialogVrityClickListener vrityClickListener){
        final InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vrity, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Code mCode = (Code) view.findViewById(R.id.code);
        final TextView textView = (TextView) view.findViewById(R.id.vrity_time);
        // The caller gets the Code view and then the vrity_time TextView, before the dialog shows,
        // so it can attach its own handling. The dialog itself closes only through the cancel view
        // or the back key.
        vrityClickListener.onResult(mCode);
        vrityClickListener.onReSendVrity(textView);

        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.dialogBottomAnim);
        dialog.show();
    }

    /**
     * Both methods are called once per vrityDialog call, in order onResult then onReSendVrity.
     */
    public interface OnDialogVrityClickListener {
        void onResult(Code mCode);
        void onReSendVrity(TextView textView);

    }

    /**
     * 输入费用
     */
    public static void FeeDialog(final Context context, final OnDialogFeeListener dialogFeeListener) {
        // Fee sheet. Confirm stays disabled and grey until the text parses to a number above zero.
        // getFee then receives the trimmed string, not a parsed number.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fee, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final EditText editText = (EditText) view.findViewById(R.id.edit_weight);

        final RelativeLayout layout_btn = (RelativeLayout) view.findViewById(R.id.layout_btn);
        // Sets the starting disabled look, because the watcher below only runs once the text
        // changes.
        layout_btn.setEnabled(false);
        layout_btn.setBackgroundColor(context.getResources().getColor(R.color.register_btn_bg));

        // Asks for a numeric keyboard that allows a decimal point. Parsing is still guarded in the
        // watcher.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is passed on as typed: "12.50" stays "12.50".
                String fee = editText.getText().toString().trim();
                if (TextUtils.isEmpty(fee)) {
                    Toast.makeText(context,"费用不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    dialogFeeListener.getFee(fee);
                    dialog.dismiss();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    layout_btn.setEnabled(false);
                    layout_btn.setBackgroundColor(context.getResources().getColor(R.color.register_btn_bg));
                } else {
                    // Examples: "0" parses to 0 and stays disabled; "." throws and counts as 0;
                    // "3." parses to 3.0 and enables the button.
                    double fee;
                    try {
                        fee = Double.valueOf(trim);
                    } catch (NumberFormatException e) {
                        // 不完整的输入（如只有"."）视为无效
                        fee = 0;
                    }
                    if (fee > 0) {
                        layout_btn.setEnabled(true);
                        layout_btn.setBackgroundColor(context.getResources().getColor(R.color.red_btn));
                    } else {
                        layout_btn.setEnabled(false);
                        layout_btn.setBackgroundColor(context.getResources().getColor(R.color.register_btn_bg));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s){}
        });

        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context),ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.dialogBottomAnim);
        dialog.show();
    }

    /**
     * 输入密码
     */
    public static void PasswordDialog(final Context context, final OnDialogFeeListener dialogFeeListener) {
        // Password sheet that reuses OnDialogFeeListener. getFee receives the trimmed password
        // once StringUtils.isPassword accepts it.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ImageView img_tag = (ImageView) view.findViewById(R.id.img_tag);
        final EditText editText = (EditText) view.findViewById(R.id.edit_weight);

        // Unlike in FeeDialog, the button keeps the enabled state set by its layout until the
        // first text change.
        final RelativeLayout layout_btn = (RelativeLayout) view.findViewById(R.id.layout_btn);

        // 登录密码：任意字符，开始时隐藏
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        layout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editText.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                }else {
                    // A rejected password shows a toast and keeps the sheet open for another try.
                    if (!StringUtils.isPassword(password)) {
                        Toast.makeText(context,"密码错误",Toast.LENGTH_SHORT).show();
                    } else {
                        dialogFeeListener.getFee(password);
                        dialog.dismiss();
                    }
                }
            }
        });

        // A one-element array lets the anonymous click listener change the flag. false means
        // masked, which matches the starting password input type.
        final boolean[] flag = {false};

        // Each tap switches between plain and masked text and swaps the eye icon to match.
        img_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flag[0]) {
                    img_tag.setImageResource(R.mipmap.eye_open);
                    //显示
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    flag[0] = true;
                } else {
                    img_tag.setImageResource(R.mipmap.eye_close);
                    //隐藏
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    flag[0] = false;
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            // editStart and editEnd hold the selection read in afterTextChanged. num holds the
            // trimmed length that onTextChanged sets just before afterTextChanged runs for the
            // same edit.
            private int editStart = 0;
            private int editEnd = 0;
            private int num = 0;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                num = s.toString().trim().length();

                String trim = s.toString().trim();
                // The button is enabled and red only while the trimmed text passes
                // StringUtils.isPassword; otherwise it is disabled and grey.
                if (StringUtils.isPassword(trim)) {
                    layout_btn.setEnabled(true);
                    layout_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_red_bg_5));
                } else {
                    layout_btn.setEnabled(false);
                    layout_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_grey_bg_5));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制*/
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
                // Caps the trimmed length at 18. On the edit that makes it 19, the text from one
                // character before the selection start up to the selection end is deleted. setText
                // then runs this watcher again with the shorter text. Spaces at either end are not
                // counted.
                if (num > 18) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }

            }
        });
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context),ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.dialogBottomAnim);
        dialog.show();
    }


    /**
     * One-string callback shared by FeeDialog, which passes the fee text, and PasswordDialog,
     * which passes the password.
     */
    public interface OnDialogFeeListener {
        void getFee(String fee);
    }

    /**
     * 自定义确认弹框
     */
    public static void customDialog(final Context context, String title, final OnDialogButtonClickListener listener){
        // Centred confirm/cancel prompt with the caller's title. The listener may be null, and
        // then either button just dismisses.
        final Dialog dialog = new Dialog(context, R.style.no_title_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.setText(title);
        view.findViewById(R.id.ok_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, on both buttons.
                if(listener!=null){
                    listener.onSubmitClick();
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onCancelClick();
                dialog.dismiss();
            }
        });
        // Five-sixths of the screen width; for example, 1080 px gives 900 px.
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Exactly one of the two methods is called per button tap in customDialog, each time before
     * the dialog closes.
     */
    public interface OnDialogButtonClickListener {
        void onSubmitClick();
        void onCancelClick();
    }


}
