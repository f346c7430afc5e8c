/*
 * Drives the runner app's push handling end to end under Robolectric. Each test builds an order on
 * AppTest's in-process RunServer, has the server dispatch it, and feeds the JSON payload through
 * DemoIntentService.onReceiveMessageData as a push would arrive. The tests then read the
 * OrderTipDialog pages and the MainActivity list through their RecyclerViews, click buttons, and
 * check toasts, spoken text, started intents and server state. The helpers share the server, the
 * RunApp statics and BaseActivity.isTipPopOpened, so runnerAtWork resets them before each test.
 * push always idles the main looper, so work the service posted has run before any assertion.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.DemoIntentService;
import com.dorletec.runningman.activity.FinishTakeSendDetailActivity;
import com.dorletec.runningman.activity.LoginActivity;
import com.dorletec.runningman.activity.OrderTipDialog;
import com.dorletec.runningman.activity.SendExpressActivity;
import com.dorletec.runningman.activity.TakeSendDetailActivity;
import com.dorletec.runningman.adapter.OrderListAdapter;
import com.dorletec.runningman.adapter.OrderTipAdapter;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.utils.UIUtils;
import com.dorletec.runningman.widget.timerview.TimerView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushed orders in the tip dialog and the main list, grabbing, the other pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushOrderJobsTest extends AppTest {
    /**
     * The account every test logs in as; the server's user record is looked up by it to set its
     * state here and to check who won a grab.
     */
    static final String PHONE = "13800138000";

    @Before
    public void runnerAtWork() throws Exception {
        // The flag is static and outlives a test: left true, the next test's pushes would only
        // list their orders and never open the dialog.
        BaseActivity.isTipPopOpened = false;
        // The runner's position; order() puts every pickup 0.01 degrees of latitude north of it,
        // about 1.1 km, the distance the first test hears spoken.
        RunApp.latitude = 31.2304;
        RunApp.longitude = 121.4737;
        loggedIn(PHONE, "secret1");
        // The server-side user gets authStatus 4 and is marked working before any screen loads, so
        // every screen built afterwards reads that state.
        server.user(PHONE).authStatus = 4;
        server.user(PHONE).isWorking = true;
    }

    private RunServer.Order order(boolean timely, String takeAddr) {
        // Kind 2 with the timely flag passed straight through; the fixed goods, a cost of 15 and
        // the shared pickup point make the spoken text predictable.
        RunServer.Order o = server.createOrder(2, timely);
        o.goodsType = "文件";
        o.takeAddr = takeAddr;
        o.runningCost = 15;
        o.takeLat = 31.2404;
        o.takeLng = 121.4737;
        return o;
    }

    /** Offers the order as if secondsAgo had passed since; returns the 1001 payload. */
    private String offered(RunServer.Order o, int secondsAgo) throws Exception {
        // dispatch returns the push event as JSON text. createTime is replaced by the order's
        // eventTime moved back by secondsAgo, so 61 puts the offer past the 60 s window and 55
        // leaves a page with about 5 s to run.
        JSONObject event = new JSONObject(server.dispatch(o.orderID));
        o.eventTime -= secondsAgo;
        return event.put("createTime", o.eventTime).toString();
    }

    /** The runner whose token RunApp.xzkId holds grabs the offered order. */
    private static void grab(String payload) throws Exception {
        // Only the eventID is sent, so the token RunApp.xzkId holds at the call decides which
        // runner takes the order; tests swap it to grab as someone else.
        api().grabOrder(new JSONObject().put("eventID", new JSONObject(payload).getString("eventID"))).execute();
    }

    private static void push(String payload) {
        // A new service per push, so nothing held in a service instance carries over between
        // pushes; state that must persist lives in statics or the screens.
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        GTTransmitMessage msg = new GTTransmitMessage();
        // The payload travels as raw bytes, the form onReceiveMessageData reads it in.
        msg.setPayload(payload.getBytes());
        service.onReceiveMessageData(service, msg);
        // Runs whatever the service posted to the UI thread, so the dialog start and list updates
        // are visible to the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity mainScreen() throws Exception {
        // setup() runs create, start and resume; the off-work button turning visible is taken as
        // the sign that the on-duty state has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.iv_off_work).getVisibility() == View.VISIBLE);
        // Drops what the screen started while loading, so started(main) afterwards returns only
        // what a push opened.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static ActivityController<OrderTipDialog> tipDialog(Intent intent) {
        // Fails at once if the push started anything but the tip dialog, then builds the dialog
        // from that very intent so its extras reach it.
        assertEquals(OrderTipDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderTipDialog.class, intent).setup();
    }

    /** The tip dialog's pages or the main list, once it holds and shows count orders. */
    private static RecyclerView list(Activity a, int count) throws Exception {
        // The two screens use different list ids; the activity's class picks one.
        RecyclerView view = a.findViewById(a instanceof MainActivity ? R.id.swipe_target : R.id.order_tip_view);
        // Waits for the adapter count and at least one laid-out child; with count 0, min(0, 1)
        // asks for no child, so list(main, 0) waits for an empty list.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == count
                && view.getChildCount() >= Math.min(count, 1));
        return view;
    }

    private static View item(RecyclerView view, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // is why tests scroll and wait before reading an off-screen row.
        return view.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView view, int position, int id) {
        return ((TextView) item(view, position, id)).getText().toString();
    }

    @Test
    public void aPushedOrderOpensTheTipDialogWhichSpeaksItAndTheMainListShowsItsCountdown() throws Exception {
        MainActivity main = mainScreen();
        // Zero seconds ago: a fresh offer with the full 60 s.
        String payload = offered(order(true, "静安寺"), 0);
        push(payload);
        // The dialog is started by the push itself, carrying the eventID of the offer.
        Intent tip = started(main);
        assertEquals(new JSONObject(payload).getString("eventID"), tip.getStringExtra("eventID"));
        OrderTipDialog dialog = tipDialog(tip).get();
        RecyclerView pages = list(dialog, 1);
        assertEquals("静安寺", text(pages, 0, R.id.tv_from_location));
        // The speech names the order kind, the goods, the 1.1 km from runnerAtWork's position, the
        // cost 15 with two decimals and a tip of 0.
        assertEquals("您有新的实时代取送订单，物品类型：文件，距您位置：1.1公里，跑腿费15.00元，小费0元",
                SpeechSynthesizer.getLastSpokenText());
        RecyclerView rows = list(main, 1);
        assertEquals("静安寺", text(rows, 0, R.id.tv_list_from));
        // The row's TimerView counts down from the 60 s window; the lower bound 50 allows for the
        // time spent waiting.
        int left = Integer.parseInt(((TimerView) item(rows, 0, R.id.list_timer)).getCurTime());
        assertTrue(left > 50 && left <= 60);

        // voice off: the next order joins the open dialog unread
        HashMap<String, Object> param = new HashMap<>();
        // Switched off through the stored preference that the settings screen writes, which is
        // read again at each push.
        param.put("runman_yuyinbobao", false);
        UIUtils.write(main, "runman_context", param);
        push(offered(order(false, "徐家汇"), 0));
        list(dialog, 2);
        list(main, 2);
        // The last spoken text is still the first order's, so the second order joined without
        // being spoken.
        assertTrue(SpeechSynthesizer.getLastSpokenText().contains("实时代取送"));

        // an express order carries only its estimate: the row shows it and the voice names it
        param.put("runman_yuyinbobao", true);
        UIUtils.write(main, "runman_context", param);
        // Kind 4 has no running cost set, only estimateCost, which the row labels 预估费用 and the
        // speech ends on.
        RunServer.Order express = server.createOrder(4, true);
        express.goodsType = "衣物";
        express.estimateCost = 12;
        push(offered(express, 0));
        list(dialog, 3);
        RecyclerView three = list(main, 3);
        // Position 0 holds the newest order: the main list adds pushed orders at the top.
        assertEquals("预估费用", text(three, 0, R.id.tv_money_type));
        assertEquals("12.00", text(three, 0, R.id.tv_list_cost));
        // The distance is matched loosely because this order's pickup coordinates are not set.
        assertTrue(SpeechSynthesizer.getLastSpokenText().matches("您有新的寄快递订单，物品类型：衣物，距您位置：.*，预估费用12.00元"));

        // an invitation past its 60 s is dropped
        push(offered(order(true, "外滩"), 61));
        assertNull(started(main));
        assertEquals(3, list(main, 3).getAdapter().getItemCount());
    }

    @Test
    public void aListedOrderReopensTheTipDialogWithItsTimeLeftAndNoVoice() throws Exception {
        MainActivity main = mainScreen();
        BaseActivity.isTipPopOpened = true; // a dialog is open: the pushes only list the orders
        RunServer.Order o = order(true, "静安寺");
        o.goodsType = "鲜花";
        // 30 s ago, so about 30 s remain when the row is tapped.
        push(offered(o, 30));
        list(main, 1);
        push(offered(order(true, "外滩"), 0));
        RecyclerView rows = list(main, 2);
        rows.scrollToPosition(1); // down to the older order
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // Cleared just before the tap so that this click may open the dialog.
        BaseActivity.isTipPopOpened = false;
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent tip = started(main);
        assertEquals(o.eventID, tip.getStringExtra("eventID"));
        // openedFromOutSide marks a dialog opened from the list, which this test expects to stay
        // silent.
        assertTrue(tip.getBooleanExtra("openedFromOutSide", false));
        int left = tip.getIntExtra("leftTime", 0);
        // leftTime is counted from the order's createTime, not from when the row was listed.
        assertTrue(left > 25 && left <= 30);

        RecyclerView pages = list(tipDialog(tip).get(), 1);
        int shown = Integer.parseInt(((TimerView) item(pages, 0, R.id.btn_get_order)).getCurTime());
        // The page's button counts down from leftTime; up to 10 s of slack for the waits.
        assertTrue(shown > left - 10 && shown <= left);
        // String.valueOf keeps the check working when nothing was spoken at all in this test.
        assertFalse(String.valueOf(SpeechSynthesizer.getLastSpokenText()).contains("鲜花"));
    }

    @Test
    public void tappingAPageGrabsTheOrderAndOpensItsTaskScreen() throws Exception {
        MainActivity main = mainScreen();
        RunServer.Order o = order(true, "静安寺");
        push(offered(o, 0));
        OrderTipDialog dialog = tipDialog(started(main)).get();
        RecyclerView rows = list(main, 1);
        // Clicking the page's grab button.
        item(list(dialog, 1), 0, R.id.btn_get_order).performClick();
        // The dialog is already finishing right after the click; the toast and the server's
        // runnerId then confirm the grab.
        assertTrue(dialog.isFinishing());
        waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.user(PHONE).id, server.order(o.orderID).runnerId);
        // The task screen is started from the dialog, with the grabbed orderID.
        Intent task = started(dialog);
        assertEquals(TakeSendDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(o.orderID, task.getStringExtra("orderID"));
        // A grabbed order also leaves the main list.
        waitFor(() -> rows.getChildCount() == 0);
    }

    @Test
    public void aLostRaceSaysSoAndTheOrderLeavesTheDialogAndTheList() throws Exception {
        // A second runner, whose token wins the race below.
        String other = register("13900139000", "secret2");
        MainActivity main = mainScreen();
        String payload = offered(order(true, "静安寺"), 0);
        push(payload);
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1); // the first page is in before the second order is pushed
        push(offered(order(true, "徐家汇"), 0));
        RecyclerView pages = list(dialog, 2);
        RecyclerView rows = list(main, 2);

        // Swaps the token so the server credits the grab to the other runner, then restores it
        // before the runner's own tap.
        String mine = RunApp.xzkId;
        RunApp.xzkId = other;
        grab(payload);
        RunApp.xzkId = mine;
        pages.scrollToPosition(0); // back to the first page
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        // The runner's own grab now fails on the server.
        item(pages, 0, R.id.btn_get_order).performClick();
        waitFor(() -> "慢了一步，单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
        // A lost grab keeps the dialog open while other pages remain; only the lost page goes,
        // leaving 徐家汇 as page 0.
        assertFalse(dialog.isFinishing());
        assertEquals("徐家汇", text(list(dialog, 1), 0, R.id.tv_from_location));
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("徐家汇", text(rows, 0, R.id.tv_list_from));
    }

    @Test
    public void aPageCanRunOutOrBeClosedAndAGoneOrderClosesTheDialog() throws Exception {
        MainActivity main = mainScreen();
        String payload = offered(order(true, "静安寺"), 0);
        // Grabbed before it is pushed: the dialog opens for an order already gone and closes
        // itself with a toast.
        grab(payload);
        push(payload);
        ActivityController<OrderTipDialog> closed = tipDialog(started(main));
        waitFor(closed.get()::isFinishing);
        assertEquals("订单已被抢走", ShadowToast.getTextOfLatestToast());
        // The closed dialog is destroyed so it cannot take the next push.
        closed.pause().stop().destroy();

        // a second page with five seconds left runs out; closing the last page closes the dialog
        push(offered(order(true, "外滩"), 0));
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1);
        // 55 s ago leaves about 5 s: this page runs out and leaves by itself while the first page
        // stays.
        push(offered(order(true, "徐家汇"), 55));
        RecyclerView pages = list(dialog, 2);
        waitFor(() -> pages.getAdapter().getItemCount() == 1);
        assertFalse(dialog.isFinishing());
        assertEquals("外滩", text(pages, 0, R.id.tv_from_location));
        // Closing the last remaining page finishes the dialog and empties its adapter.
        item(pages, 0, R.id.img_close).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, pages.getAdapter().getItemCount());
    }

    @Test
    public void aRepeatedPushShowsOnePageAndTheGoneOrderLeavesEveryRow() throws Exception {
        MainActivity main = mainScreen();
        String payload = offered(order(true, "静安寺"), 0);
        push(payload);
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1);
        push(payload); // delivered again
        // The list takes the repeat as a second row, while the dialog keeps one page.
        list(main, 2);
        // Gives the repeated push's handling time to settle before the dialog is checked for a
        // single page.
        Thread.sleep(300);
        item(list(dialog, 1), 0, R.id.btn_get_order).performClick();
        waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Grabbing the order removes both of its rows from the main list.
        list(main, 0);
    }

    @Test
    public void aGrabAnsweredAfterAnEarlierPageRanOutTakesItsOwnPage() throws Exception {
        MainActivity main = mainScreen();
        // The first page has about 5 s left.
        push(offered(order(true, "外滩"), 55));
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1);
        RunServer.Order o = order(true, "徐家汇");
        push(offered(o, 0));
        RecyclerView pages = list(dialog, 2);
        waitFor(() -> pages.findViewHolderForAdapterPosition(1) != null);
        // The wait inside the block sees the expired page leave first; when the block ends, the
        // answer for o must remove o's page, now at position 0 rather than the clicked position 1.
        synchronized (server) { // the grab is answered once the first page has run out
            item(pages, 1, R.id.btn_get_order).performClick();
            waitFor(() -> pages.getAdapter().getItemCount() == 1);
        }
        waitFor(() -> pages.getAdapter().getItemCount() == 0);
        // The grab itself succeeded on the server.
        assertEquals(server.user(PHONE).id, server.order(o.orderID).runnerId);
    }

    @Test
    public void aDoubleTapOnCloseClosesOnlyThatPage() throws Exception {
        MainActivity main = mainScreen();
        push(offered(order(true, "外滩"), 0));
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1);
        push(offered(order(true, "徐家汇"), 0));
        RecyclerView pages = list(dialog, 2);
        pages.scrollToPosition(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        View close = item(pages, 0, R.id.img_close);
        // The second click reaches the same close view after its page is gone; it must neither
        // close the page that took its place nor the dialog.
        close.performClick();
        close.performClick();
        assertFalse(dialog.isFinishing());
        assertEquals("徐家汇", text(list(dialog, 1), 0, R.id.tv_from_location));
    }

    @Test
    public void anOrderWhoseDetailsCannotBeReadJoinsNeitherTheDialogNorTheList() throws Exception {
        MainActivity main = mainScreen();
        push(offered(order(true, "静安寺"), 0));
        OrderTipDialog dialog = tipDialog(started(main)).get();
        list(dialog, 1);
        list(main, 1);
        RunServer.Order unread = order(true, "外滩");
        unread.memo = null; // its details then come without a memo
        push(offered(unread, 0));
        // Lets the unreadable order's handling finish before the next push arrives.
        Thread.sleep(300);
        push(offered(order(true, "徐家汇"), 0));
        // Newest on top and the unreadable order absent: two rows, not three.
        assertEquals("徐家汇", text(list(main, 2), 0, R.id.tv_list_from));
        RecyclerView pages = list(dialog, 2);
        pages.scrollToPosition(1);
        waitFor(() -> pages.findViewHolderForAdapterPosition(1) != null);
        // The dialog appends pages at the end, so the new order is page 1.
        assertEquals("徐家汇", text(pages, 1, R.id.tv_from_location));
    }

    @Test
    public void aRowBoundAgainForAnExpiredOrderShowsNoTimeLeft() throws Exception {
        MainActivity main = mainScreen();
        List<OrderItemBean> beans = new ArrayList<>();
        // Orders created 10 s and 70 s ago, the second past the 60 s window.
        for (int ago : new int[]{10, 70}) {
            OrderItemBean bean = new OrderItemBean();
            bean.setOrderType("3");
            bean.setSelfDisUnit("0");
            // curTime is epoch seconds.
            bean.setCurTime(System.currentTimeMillis() / 1000 - ago);
            beans.add(bean);
        }
        RecyclerView parent = main.findViewById(R.id.swipe_target);
        // Both adapters are bound by hand, outside any RecyclerView layout, one row reused for
        // both positions.
        RecyclerView.Adapter[] adapters = {new OrderListAdapter(main, beans), new OrderTipAdapter(main, beans, false)};
        for (RecyclerView.Adapter adapter : adapters) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1); // the same row, recycled
            TimerView timer = row.itemView.findViewById(adapter instanceof OrderListAdapter ? R.id.list_timer : R.id.btn_get_order);
            // Stopped before reading so no tick moves the value; rebinding for the expired order
            // must replace the live countdown from position 0 with 00.
            timer.stop();
            assertEquals("00", timer.getCurTime());
        }
    }

    @Test
    public void aClosedScreenTakesNoMorePushes() throws Exception {
        // A first main screen is destroyed before the live one is built; pushes must reach only
        // the live one.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy();
        MainActivity main = mainScreen();
        push(offered(order(true, "静安寺"), 0));
        assertNotNull(started(main));
        list(main, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen's list never got an adapter, so no push was delivered to it.
        assertNull(((RecyclerView) closed.get().findViewById(R.id.swipe_target)).getAdapter());
    }

    /** An express order the runner grabbed and weighed, awaiting payment. */
    private String express() throws Exception {
        RunServer.Order o = server.createOrder(4, false);
        // Grabbed straight after dispatch; advance is then called three times, leaving the order
        // in the state the send screen shows as 待付款.
        grab(offered(o, 0));
        server.advance(o.orderID);
        server.advance(o.orderID);
        server.advance(o.orderID);
        return o.orderID;
    }

    private static Intent task(String orderId) {
        // status 2 is the value both task screens are opened with here.
        return new Intent().putExtra("orderID", orderId).putExtra("status", 2);
    }

    @Test
    public void paymentAndCancellationPushesReachTheTaskScreens() throws Exception {
        String express = express();
        SendExpressActivity send = Robolectric.buildActivity(SendExpressActivity.class, task(express)).setup().get();
        TextView state = send.findViewById(R.id.tv_state);
        waitFor(() -> "待付款".equals(state.getText().toString()));
        // pay returns the payment push payload, which the open send screen picks up and redraws.
        push(server.pay(express));
        waitFor(() -> "已付款".equals(state.getText().toString()));

        RunServer.Order take = order(true, "静安寺");
        grab(offered(take, 0));
        TakeSendDetailActivity detail = Robolectric.buildActivity(TakeSendDetailActivity.class, task(take.orderID)).setup().get();
        // cancel also returns a push; the detail screen finishes and starts
        // FinishTakeSendDetailActivity with tag cancel_takeSend.
        push(server.cancel(take.orderID));
        assertTrue(detail.isFinishing());
        Intent finished = started(detail);
        assertEquals(FinishTakeSendDetailActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals(take.orderID, finished.getStringExtra("orderId"));
        assertEquals("cancel_takeSend", finished.getStringExtra("tag"));
        // The cancellation names only the take order, so the send screen stays open.
        assertFalse(send.isFinishing());
    }

    @Test
    public void aPushWhileLoggedOutOpensLoginAndTheClientIdIsStored() throws Exception {
        HashMap<String, Object> param = new HashMap<>();
        // With the stored runner id cleared, a push leads to login instead of an offer.
        param.put("runman_id", "");
        UIUtils.write(RuntimeEnvironment.getApplication(), "runman_context", param);
        push(offered(order(true, "静安寺"), 0));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started from a service context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The runner's token is cleared as well.
        assertEquals("", RunApp.xzkId);

        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        // The client id callback reaches RunApp.clientId only after the main looper runs.
        service.onReceiveClientId(service, "cid-42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-42", RunApp.clientId);
    }

    @Test
    public void aPushInTheBackgroundShowsANotificationThatResumingRemoves() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = main.get().getApplicationContext();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Home");
        // Another app's task on top makes the app count as in the background.
        shadowOf(am).setTasks(Collections.singletonList(other));
        main.pause().stop();
        String payload = server.pay(express());
        push(payload);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content text is the raw payload.
        assertEquals(payload, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // With the task list empty again, resuming the main screen cancels every notification.
        main.restart().resume();
        assertEquals(0, shadowOf(nm).size());
    }
}
