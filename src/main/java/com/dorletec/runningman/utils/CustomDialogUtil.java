/*
 * Shows a simple message dialog with one button through NiftyDialogBuilder. The builder comes from
 * NiftyDialogBuilder.getInstance, is given a fade-in effect, a message, a button label and a click
 * handler, and is then shown.
 */
package com.dorletec.runningman.utils;

import android.content.Context;
import android.view.View;

import com.dorletec.runningman.R;
import com.dorletec.runningman.widget.alertdialog.Effectstype;
import com.dorletec.runningman.widget.alertdialog.NiftyDialogBuilder;

public class CustomDialogUtil {

    /**
     * Overwritten on every showDialog call, so it refers to the builder used for the most recent
     * dialog.
     */
    public static NiftyDialogBuilder dialogBuilder;

    private static NiftyDialogBuilder getDialogInstance(Context ctx) {
        return NiftyDialogBuilder.getInstance(ctx);
    }


    /**
     * 显示自定义弹出对话框
     *
     * @param ctx                    Context
     * @param resultString           主体内容
     */
    public static void showDialog(Context ctx, String resultString, String confrimString, View.OnClickListener confrimClickListener) {
        Effectstype effect = Effectstype.Fadein;
        dialogBuilder = CustomDialogUtil.getDialogInstance(ctx);

        dialogBuilder.isCancelable(true);
        // The caller's listener is attached to button 1; closing the dialog after a click is left
        // to that listener or the builder.
        dialogBuilder.withMessage(resultString).withMessageColor(R.color.black).withEffect(effect).withButton1Text(confrimString)
                .setButton1Click(confrimClickListener).show();
    }

}
