/*
 * A Dialog whose content is always the alert_dialog layout, and which closes when the user touches
 * outside it.
 */
package com.dorletec.runningman.utils;

import android.app.Dialog;
import android.content.Context;

import com.dorletec.runningman.R;

public class AlertDialog extends Dialog {
    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.alert_dialog);
        setCanceledOnTouchOutside(true);
    }
}
