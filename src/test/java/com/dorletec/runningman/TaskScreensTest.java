/*
 * Checks the task screens a courier reaches, against a RunServer whose orders are made in the
 * test. Orders are created and dispatched on the server, then grabbed either through the order tip
 * dialog or straight through the API. The screens opened from a grab, or from the current-task
 * list, are built from the intents their parent started. Each check waits until the screen's data
 * has arrived before reading its text views. The last test round-trips a task bean through a
 * Parcel.
 */
package com.dorletec.runningman;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletec.backend.RunServer;
import com.dorletec.runningman.activity.CurrentTaskActivity;
import com.dorletec.runningman.activity.OrderTipDialog;
import com.dorletec.runningman.activity.PreSendTaskActivity;
import com.dorletec.runningman.activity.SendExpressActivity;
import com.dorletec.runningman.activity.TakeSendDetailActivity;
import com.dorletec.runningman.bean.CurrentTaskDetailBean;
import com.dorletec.runningman.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The current tasks and the task screens a grab opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest extends AppTest {

    @Before
    public void runner() throws Exception {
        // Every test runs as a logged-in courier with this phone and password.
        loggedIn("13800138000", "secret1");
    }

    /**
     * Only type 2 orders get a send address; others keep an empty one. Every order costs 15, which
     * the screens show as 15.00元.
     */
    private RunServer.Order order(int type, boolean timely) {
        RunServer.Order o = server.createOrder(type, timely);
        o.takeAddr = "静安寺";
        o.sendAddr = type == 2 ? "人民广场" : "";
        o.runningCost = 15;
        return o;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Grabs the offered order from the tip dialog and opens the task screen the dialog starts. */
    private View grabbed(RunServer.Order o, Class<?> screen) throws Exception {
        // Dispatching offers the order and returns a JSON event; its eventID and createTime are
        // what the tip dialog reads from its intent.
        JSONObject event = new JSONObject(server.dispatch(o.orderID));
        Intent tip = new Intent().putExtra("eventID", event.getString("eventID")).putExtra("createTime", event.getLong("createTime"));
        OrderTipDialog dialog = Robolectric.buildActivity(OrderTipDialog.class, tip).setup().get();
        RecyclerView pages = dialog.findViewById(R.id.order_tip_view);
        // The RecyclerView binds its first page asynchronously, so the grab button is clicked only
        // once that holder exists.
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_get_order).performClick();
        // The task screen is started only after the grab is answered, so the wait polls for the
        // dialog's next started activity.
        waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent task = started(dialog);
        assertEquals(screen.getName(), task.getComponent().getClassName());
        View root = Robolectric.buildActivity(screen.asSubclass(Activity.class), task).setup().get().getWindow().getDecorView();
        // The task buttons become visible once the screen has loaded its task, so its text is read
        // only after that.
        waitFor(() -> root.findViewById(R.id.ll_task_btn).getVisibility() == View.VISIBLE);
        return root;
    }

    @Test
    public void eachGrabbedOrderOpensTheTaskScreenOfItsKind() throws Exception {
        RunServer.Order appointment = order(2, false);
        View screen = grabbed(appointment, PreSendTaskActivity.class);
        // A type 2 order that isn't timely is an appointment, shown as 预约单, two spaces, and the
        // hour of its appointmentTime.
        assertEquals("预约单  " + Utils.getLocalHourTime("" + appointment.appointmentTime), text(screen, R.id.tv_order_type));
        assertEquals("跑腿费：15.00元", text(screen, R.id.tv_cost));

        RunServer.Order express = order(4, false);
        screen = grabbed(express, SendExpressActivity.class);
        assertEquals("预约取货时间为 " + Utils.getLocalHourTime("" + express.appointmentTime), text(screen, R.id.tv_appointment));
        assertEquals("取：静安寺", text(screen, R.id.tv_take_addr));
    }

    @Test
    public void currentTasksAreListedAndEachOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity may start activities while being set up. Clearing them makes started(main)
        // return the one the click started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.list_title_cur_mission).performClick();
        Intent intent = started(main);
        assertEquals(CurrentTaskActivity.class.getName(), intent.getComponent().getClassName());
        Activity none = Robolectric.buildActivity(CurrentTaskActivity.class, intent).setup().get();
        // With no grabbed orders, the list screen shows its empty-state text.
        waitFor(() -> none.findViewById(R.id.tv_no_task).getVisibility() == View.VISIBLE);

        // Rows follow the grab order: a timely type 2 order, an appointment type 2 order, then a
        // type 4 order.
        RunServer.Order[] orders = {order(2, true), order(2, false), order(4, false)};
        for (RunServer.Order o : orders) {
            String eventID = new JSONObject(server.dispatch(o.orderID)).getString("eventID");
            // Here orders are grabbed straight through the API, without the tip dialog.
            api().grabOrder(new JSONObject().put("eventID", eventID)).execute();
        }
        // A new screen is built from the same intent so it loads the list afresh, now with three
        // tasks.
        Activity tasks = Robolectric.buildActivity(CurrentTaskActivity.class, intent).setup().get();
        ListView rows = tasks.findViewById(R.id.lv_current_task);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals(View.GONE, tasks.findViewById(R.id.tv_no_task).getVisibility());
        // populateItems makes the ListView create its row views, so getChildAt returns them.
        shadowOf(rows).populateItems();
        assertEquals("送：人民广场", text(rows.getChildAt(0), R.id.tv_send_addr));
        assertEquals("预约 " + Utils.getLocalHourTime("" + orders[1].appointmentTime), text(rows.getChildAt(1), R.id.tv_task_time));
        // The type 4 row has no send address, so its send line is hidden.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.tv_send_addr).getVisibility());
        String[] types = {"即时单", "预约单", "寄快递"};
        Class<?>[] screens = {TakeSendDetailActivity.class, PreSendTaskActivity.class, SendExpressActivity.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], text(rows.getChildAt(i), R.id.tv_task_type));
            // Each click must start the screen for the row's type, carrying that order's orderID.
            // For example, row 0 (即时单) opens TakeSendDetailActivity.
            shadowOf(rows).performItemClick(i);
            Intent open = started(tasks);
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(orders[i].orderID, open.getStringExtra("orderID"));
        }
    }

    @Test
    public void aCurrentTaskKeepsItsPlacesAndAppointmentThroughAParcel() {
        CurrentTaskDetailBean task = new CurrentTaskDetailBean();
        task.setSendAddr("人民广场");
        task.setTakeLat(31.2304);
        task.setTakeLng(121.4737);
        task.setSendLat(31.2338);
        task.setSendLng(121.4755);
        task.setAppointmentTime("1514779200");
        Parcel parcel = Parcel.obtain();
        task.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data. Rewinding to 0 lets createFromParcel
        // read the fields from the start.
        parcel.setDataPosition(0);
        CurrentTaskDetailBean back = CurrentTaskDetailBean.CREATOR.createFromParcel(parcel);
        assertEquals("人民广场", back.getSendAddr());
        // A delta of 0 means the coordinates must come back exactly.
        assertArrayEquals(new double[]{31.2304, 121.4737, 31.2338, 121.4755},
                new double[]{back.getTakeLat(), back.getTakeLng(), back.getSendLat(), back.getSendLng()}, 0);
        assertEquals("1514779200", back.getAppointmentTime());
    }
}
