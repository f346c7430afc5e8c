/*
 * Collects up to four decimal digits in mCode, from either an input-method connection or hardware
 * key events. It redraws and notifies after every accepted change. Both input paths go through
 * addDigit and deleteDigit, so the code is always zero to four digits. onMeasure and onDraw both
 * derive the row from mLengthSide, and setLengthSide triggers both again.
 */
package com.dorletec.runningman.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.dorletec.runningman.activity.ObtainAuthActivity;

/**
 * Verification code input: four boxes filled one digit at a time from the soft or hardware
 * keyboard. After every change a Message with what = codeType goes to ObtainAuthActivity's
 * handler, which submits the code once it has 4 digits (it acts on CODE_NUM only; the type is 0
 * until setCodeType).
 */
public class Code extends View {
    private static final int CODE_LENGTH = 4;
    /**
     * Holds 0 to 4 chars, all '0' to '9'. Index length() is the box drawn as active.
     */
    private StringBuilder mCode = new StringBuilder();
    private int mCodeType;
    private int mLengthSide;//side of one digit box, in pixels
    private Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Code(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 48dp box: at density 2 that is 96 px, with a 24 px gap from gap().
        mLengthSide = (int) (48 * getResources().getDisplayMetrics().density);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    public String getVerificationCode() {
        return mCode.toString();
    }

    public void setLengthSide(int lengthSide) {
        mLengthSide = lengthSide;
        requestLayout();
        invalidate();
    }

    public void setCodeType(int codeType) {
        mCodeType = codeType;
    }

    /**
     * The gap is a quarter of a side, integer-divided, e.g. 96 gives 24 and 50 gives 12.
     */
    private int gap() {
        return mLengthSide / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four boxes plus three gaps: with 96 px boxes and no padding, 4*96 + 3*24 = 456 px wide
        // and 96 px high, before resolveSize applies the parent's spec.
        int width = CODE_LENGTH * mLengthSide + (CODE_LENGTH - 1) * gap() + getPaddingLeft() + getPaddingRight();
        int height = mLengthSide + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowWidth = CODE_LENGTH * mLengthSide + (CODE_LENGTH - 1) * gap();
        // The row of boxes is centred in the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mLengthSide) / 2f;
        mTextPaint.setTextSize(mLengthSide / 2f);
        // Centres the digit vertically. ascent is negative, so subtracting half of descent+ascent
        // moves the baseline below the box middle by half the glyph height.
        float baseline = top + mLengthSide / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (mLengthSide + gap());
            // The box waiting for the next digit is marked while the view has focus.
            mBoxPaint.setColor(isFocused() && i == mCode.length() ? 0xFFFF5A5F : 0xFFCCCCCC);
            canvas.drawRect(x, top, x + mLengthSide, top + mLengthSide, mBoxPaint);
            if (i < mCode.length()) {
                canvas.drawText(String.valueOf(mCode.charAt(i)), x + mLengthSide / 2f, baseline, mTextPaint);
            }
        }
    }

    /**
     * A tap focuses the view and shows the soft keyboard, after the click listener ran.
     */
    @Override
    public boolean performClick() {
        // The listener's result is returned, but focus and the keyboard follow in any case, even
        // with no listener set.
        boolean handled = super.performClick();
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        return handled;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Declaring a text editor lets an input method attach, which leads to
        // onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // false means the connection keeps no Editable. The text lives only in mCode, and the two
        // overrides route edits there.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // A multi-character commit is fed one char at a time. Non-digits and anything
                // after the fourth digit are dropped in addDigit.
                for (int i = 0; i < text.length(); i++) {
                    addDigit(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Any delete request removes exactly one trailing digit, whatever lengths are
                // asked for.
                deleteDigit();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so KEYCODE_7 - KEYCODE_0 = 7 gives '7'.
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addDigit(char c) {
        // A fifth digit or a non-digit is ignored and sends no message.
        if (c >= '0' && c <= '9' && mCode.length() < CODE_LENGTH) {
            mCode.append(c);
            onCodeChanged();
        }
    }

    private void deleteDigit() {
        // Deleting from an empty code does nothing and sends nothing.
        if (mCode.length() > 0) {
            mCode.deleteCharAt(mCode.length() - 1);
            onCodeChanged();
        }
    }

    private void onCodeChanged() {
        invalidate();
        // getInstance() stays null until ObtainAuthActivity has been opened.
        ObtainAuthActivity activity = ObtainAuthActivity.getInstance();
        if (activity != null) {
            // The message carries no digits, only what = mCodeType.
            Message msg = Message.obtain();
            msg.what = mCodeType;
            activity.getmHandler().sendMessage(msg);
        }
    }
}
