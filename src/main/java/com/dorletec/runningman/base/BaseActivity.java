/*
 * Base for the app's screens, and onCreate fixes the setup order. First initActivity registers the
 * activity with RunApp and locks portrait. Then the inflater is fetched, the title bar is removed,
 * and the subclass's fillView becomes the content. Next a receiver for "has_new_order" is
 * registered, and only then do initUi and initData run. The receiver calls the onReceivedNewOrder
 * hook, then uses the static isTipPopOpened flag to choose between opening OrderTipDialog and
 * rebroadcasting "new_order". The static mListeners list is told about resume and pause by
 * whichever subclass is active. The remaining methods are shared helpers for navigation, network
 * checks, login state, the keyboard, dp conversion and toasts.
 */
package com.dorletec.runningman.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.activity.OrderTipDialog;
import com.dorletec.runningman.utils.UIUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Kept between calls so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;


    /**
     * Static, so it is shared by every activity; this class only ever sets it to true, and while
     * it is true new orders are rebroadcast instead of opening a second dialog.
     */
    public static boolean isTipPopOpened = false;


    /**
     * Must return the root view; it is called once in onCreate, after the title feature request
     * and before initUi.
     */
    protected abstract View fillView();

    protected abstract void initUi();

    protected abstract void initData();

    /**
     * Set to this in initActivity before anything else in onCreate runs; the jump helpers and
     * showToast use it as their Context.
     */
    public Activity act;
    public LayoutInflater layoutInflater;
    private BroadcastReceiver broadcastReceiver;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

        layoutInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(fillView());
        // Each live subclass instance owns its own receiver, from onCreate until onDestroy.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The subclass hook runs first on every broadcast, before the
                // dialog-or-rebroadcast decision.
                onReceivedNewOrder(context, intent);

                String eventID = intent.getStringExtra("eventID");
                // A broadcast without createTime yields 0, which is passed on unchanged.
                long createTime = intent.getLongExtra("createTime", 0L);
                // Open the tip dialog if it is not shown yet, otherwise pass the order on to it
                if (!isTipPopOpened) {
                    Intent tipIntent = new Intent(act, OrderTipDialog.class);
                    tipIntent.putExtra("eventID", eventID);
                    tipIntent.putExtra("createTime", createTime);
                    startActivity(tipIntent);
                    // Set right after launching, so the next broadcast takes the rebroadcast
                    // branch.
                    isTipPopOpened =true;
                }else {
                    // Forwards the same eventID and createTime under the action "new_order".
                    Intent newOrderIntent =new Intent();
                    newOrderIntent.setAction("new_order");
                    newOrderIntent.putExtra("eventID", eventID);
                    newOrderIntent.putExtra("createTime", createTime);
                    sendBroadcast(newOrderIntent);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("has_new_order");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        // Runs after setContentView, so subclasses can look up views in initUi and then load data
        // in initData.
        initUi();
        initData();
    }

    /**
     * Default no-op; subclasses override it to react to every "has_new_order" broadcast.
     */
    public void onReceivedNewOrder(Context context, Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!RunApp.isApplicationBroughtToBackground(BaseActivity.this)) {
            RunApp.getNotificationClose();
        }

        // mListeners is static, so handlers get the resume callback from whichever subclass
        // resumes.
        if (mListeners.size() > 0)
        {
            for (BackPressHandler mListener : mListeners) {
                mListener.activityOnResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; skipping it would leave the receiver
        // registered after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListeners.size() > 0)
        {
            for (BackPressHandler mListener : mListeners) {
                mListener.activityOnPause();
            }
        }
    }

    /**
     * Shared by all instances; this class never adds or removes entries, so a handler keeps being
     * called until its owner removes it.
     */
    public static ArrayList<BackPressHandler> mListeners = new ArrayList<>();

    public interface BackPressHandler {
        void activityOnResume();

        void activityOnPause();
    }

    /**
     * Must run first in onCreate, because the inflater lookup that follows reads act.
     */
    public void initActivity() {
        act = this;
        RunApp.getInstance().addActivity(act);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * is WIFI connected
     */
    public boolean isWifiConnected(Context context) {
        // A null context, or no Wi-Fi NetworkInfo, gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Returns true only when an active network exists, reports connected and is in state
     * CONNECTED; any exception, such as one from a null context, gives false.
     */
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
     * Jump to class without paremeters, expecting a result
     */
    public void jumpToClazz(Class clazz, int requestCode) {
        Intent intent = new Intent(this.act, clazz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Jump to class with parameters, expecting a result
     */
    public void jumpToClazz(Class clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this.act, clazz);
        // Copies every entry of bundle into the intent's extras.
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Start Activity without returning data
     */
    public void jumpToClazz(Class clazz) {
        Intent intent = new Intent(this.act, clazz);
        startActivity(intent);
    }

    /**
     * Start activity without returning data by passing parameter
     */
    public void jumpToClazz(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this.act, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Start activity with animation
     */
    public void jumpToClazzWinthAnim(Class clazz) {
        Intent intent = new Intent(this.act, clazz);
        startActivity(intent);
        // Called right after startActivity so the next_in and next_out animations replace the
        // default transition.
        overridePendingTransition(R.anim.next_in, R.anim.next_out);
    }

    /**
     * Verify if the account has logged in
     */
    public boolean isLogin() {
        // Get runman_id
        String mID = UIUtils.read(this, "runman_context", "runman_id");
        // A non-empty id is also stored in RunApp.xzkId; a null or empty id returns false and
        // leaves xzkId as it was.
        if (!TextUtils.isEmpty(mID)) {
            // The account has logged in
            RunApp.xzkId = mID;
            return true;
            // The account has NOT logged in
        } else {
            return false;
        }
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        // Hide keyboard when keyboard is open
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Hiding needs a window token, so nothing happens when no view has focus.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 1.5,
        // 10dp gives 15.5, which becomes 15; at density 2, 9.7dp gives 19.9, which becomes 19.
        return (int) (dpValue * metrics.density + 0.5f);
    }


    /**
     * A click listener that finishes the enclosing activity, for reuse on back buttons.
     */
    public class OnClickBack implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * show toast
     */
    protected void showToast(String text) {
        // Cancelling the previous toast makes rapid calls replace the message instead of queueing
        // one toast after another.
        if (toast == null) {
            toast = Toast.makeText(act, text, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(act, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }


}
