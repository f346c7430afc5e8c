/*
 * Base for the app's fragments, and onCreateView drives their setup. It calls InitFragment every
 * time, but builds the view through fillView, initUi and initData only on the first call; later
 * calls reuse the cached view after detaching it from its old parent. setUserVisibleHint keeps
 * isVisible current and calls the onVisible or onInvisible hooks, and onVisible in turn calls
 * lazyLoad. InitFragment also sets the static actContext, which the static makeToastText needs, so
 * at least one fragment must have been created first. The root view consumes every touch through
 * onTouch.
 */
package com.dorletec.runningman.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.utils.ViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    public View view;
    public Activity act;
    /**
     * Static and shared by all fragments: it holds the application context from the most recent
     * InitFragment call.
     */
    private static Context actContext;

    public LayoutInflater layoutInflater;

    /**
     * Fill view
     */
    protected abstract View fillView();

    protected abstract void initUi();

    /**
     * Initialize data
     */
    protected abstract void initData();

    /**
     * Initialize Fragment
     */
    public void InitFragment() {
        // Requires an attached activity, since getActivity is dereferenced straight away.
        this.act = getActivity();
        actContext = getActivity().getApplicationContext();
        layoutInflater = (LayoutInflater) act.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InitFragment();
        // The view is cached for the life of the fragment instance, so initUi and initData run
        // only once even when onCreateView is called again.
        if (view == null) {
            view = fillView();
            initUi();
            initData();
        } else {
            // A View can have only one parent, so the cached view is detached before it is
            // returned for a new container.
            ViewUtils.removeSelfFromParent(view);
        }
        // Consumes touches on the root so they do not fall through to views underneath.
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * Jump to activity without params or result
     */
    public void jumpToActivity(Class clazz) {
        Intent intent = new Intent(this.act, clazz);
        // Started through the host activity; the requestCode variants below call the fragment's
        // own startActivityForResult, so their results reach this fragment's onActivityResult.
        getActivity().startActivity(intent);
    }

    /**
     * Jump to activity with params but no result
     */
    public void jumpToActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this.act, clazz);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Jump to acitivty with results
     */
    public void jumpToActivity(Class clazz, int requestCode) {
        Intent intent = new Intent(this.act, clazz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Jump to activity with parameters and results
     */
    public void jumpToActivity(Class clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this.act, clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Verify if user has logged in
     */
    public boolean isLogin() {
        // Unlike BaseActivity.isLogin, this writes RunApp.xzkId even when the id is null or empty.
        String mID = UIUtils.read(act, "runman_context", "runman_id");
        RunApp.xzkId = mID;
        return !TextUtils.isEmpty(mID);
    }

    public static boolean isNetworkAvailable(Context context) {

        try {
            // Get connect manager
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Get active network info
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Check net work
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        // Hide keyboard when keyboard is open
        if (act.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (act.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected boolean isVisible;
    /**
     * Override function setUserVisibleHint()
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, so onVisible and lazyLoad overrides cannot count
        // on view or act being set.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * A subclass that overrides onVisible without calling super skips lazyLoad.
     */
    protected void onVisible(){
        lazyLoad();
    }

    protected void onInvisible(){}

    /**
     * 懒加载，
     */
    protected void lazyLoad(){}


    private Toast toast;

    protected void showToast(String msg){
        if (toast == null) {
            toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Uses the static actContext, so it depends on an earlier InitFragment call. It inflates
     * toast_item_text, puts text into show_text, shows the toast and returns it.
     */
    protected static Toast makeToastText(String text) {
        Toast toast = new Toast(actContext);
        LayoutInflater li = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.toast_item_text, null);

        TextView tv = (TextView) v.findViewById(R.id.show_text);
        tv.setText(text);

        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();
        return toast;
    }


    /**
     * Override onTouch() to intercept touching event
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Always returns true, consuming every touch on the root view.
        return true;
    }
}
