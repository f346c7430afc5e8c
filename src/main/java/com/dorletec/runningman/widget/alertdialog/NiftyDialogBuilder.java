/*
 * A Dialog inflated from dialog_nifty. Each with or set method writes straight to the message
 * TextView or the button and returns this for chaining. The effect is only stored until show,
 * which runs it after the window is up. getInstance keeps the dialog in static fields together
 * with the context it was built for.
 */
package com.dorletec.runningman.widget.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorletec.runningman.R;

/**
 * Message dialog with one button, built by chained calls and shown with an entrance effect.
 * getInstance keeps one dialog per context, so repeated calls from one screen reuse it instead of
 * stacking dialogs.
 */
public class NiftyDialogBuilder extends Dialog {
	private static final long EFFECT_DURATION = 300;
	private static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private View mDialogView;
	private TextView tv_message;
	private Button btn_button1;
	private Effectstype type;

	public static NiftyDialogBuilder getInstance(Context context) {
		// Compares context identity. A different context gets a new dialog. The same one gets the
		// old dialog back, still holding its earlier text, colour, listener and effect until they
		// are overwritten.
		if (instance == null || tmpContext != context) {
			instance = new NiftyDialogBuilder(context);
			tmpContext = context;
		}
		return instance;
	}

	public NiftyDialogBuilder(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		mDialogView = View.inflate(getContext(), R.layout.dialog_nifty, null);
		tv_message = (TextView) mDialogView.findViewById(R.id.tv_nifty_message);
		btn_button1 = (Button) mDialogView.findViewById(R.id.btn_nifty_button1);
		setContentView(mDialogView);
		// The layout draws its own white card, so the whole card takes part in the effect.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		tv_message.setText(msg);
		return this;
	}

	/**
	 * Takes a colour resource id (callers pass R.color.black), not an ARGB value.
	 */
	public NiftyDialogBuilder withMessageColor(int colorRes) {
		// Resolves the id through the dialog's context resources on every call.
		tv_message.setTextColor(getContext().getResources().getColor(colorRes));
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		btn_button1.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		btn_button1.setOnClickListener(click);
		return this;
	}

	@Override
	public void show() {
		super.show();
		// Without withEffect, type stays null and the dialog appears without animation.
		if (type != null) {
			type.start(mDialogView, EFFECT_DURATION);
		}
	}
}
