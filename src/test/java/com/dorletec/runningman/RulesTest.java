/*
 * Checks the helpers the screens rely on, on Robolectric because several need a Context or views:
 * Utils' number, time, phone and speech formats, the TimerClock and NormalTimerClock on-duty
 * clocks, StringUtils' input checks, AuthPicBean serialization and HorizonRecyclerAdapter's
 * padding on rebind. Each test stands alone with only the application context. The clock test
 * advances the main looper with idleFor, so ticks happen without real waiting.
 */
package com.dorletec.runningman;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorletec.runningman.adapter.HorizonRecyclerAdapter;
import com.dorletec.runningman.bean.AuthPicBean;
import com.dorletec.runningman.bean.FilterTimeBean;
import com.dorletec.runningman.bean.OrderItemBean;
import com.dorletec.runningman.utils.DateUtil;
import com.dorletec.runningman.utils.StringUtils;
import com.dorletec.runningman.utils.Utils;
import com.dorletec.runningman.widget.timerview.NormalTimerClock;
import com.dorletec.runningman.widget.timerview.TimerClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: Utils' formats, the on-duty clocks, the input checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Shared application context for views and clocks; no server or login is involved.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void utilsFormatAsTheScreensShowThem() {
        // distances >= 1000 m, cut off like StringUtils.getKMData
        assertEquals("2.3", Utils.keepOneDecimal(2345, 1000));

        // times arrive as epoch seconds in decimal text; a step never reached arrives as "0" (or not at all)
        String at = String.valueOf(LocalDateTime.of(2024, 5, 15, 9, 7, 30).atZone(ZoneId.systemDefault()).toEpochSecond());
        // The epoch text is built in the system zone, so every format must render 09:07 whatever
        // zone the machine uses.
        assertEquals("05-15 09:07", Utils.getLocalHourTime(at));
        assertEquals("09:07", Utils.getLocalHourMin(at));
        assertEquals("2024-05-15", Utils.getLocalDayTime(at));
        assertEquals("2024-05-15 09:07", Utils.formatTime(at));
        // "0" gives an empty string, not the epoch's date.
        assertEquals("", Utils.getLocalHourTime("0"));

        // callers add no unit ("，用时" + …), and pass late times negated or signed to the colour helper
        assertEquals("5分钟", Utils.secondToMinute(300));
        assertEquals("45秒", Utils.secondToMinute(45));
        TextView late = new TextView(app), early = new TextView(app);
        // A negative value is shown by its magnitude in red, a positive one in green.
        Utils.secondToMinuteColor(late, -300);
        Utils.secondToMinuteColor(early, 120);
        assertEquals("5分钟", late.getText().toString());
        assertEquals(Color.parseColor("#F24949"), late.getCurrentTextColor());
        assertEquals("2分钟", early.getText().toString());
        assertEquals(Color.parseColor("#2DB36C"), early.getCurrentTextColor());

        // Keeps the first three and last four digits of an 11-digit number.
        assertEquals("138****5678", Utils.getStarPhone("13812345678"));

        // OrderTipDialog keeps km distances as "1.5" with unit "1", metres with unit "0"
        OrderItemBean bean = new OrderItemBean();
        bean.setOrderType("1");
        bean.setGoodsType("文件");
        bean.setOrder_cost("8.00");
        bean.setLittle_cash("2.00");
        bean.setSelf_dis("1.5");
        bean.setSelfDisUnit("1");
        // With unit 1 the distance reads 公里; cost and tip print as given.
        assertEquals("您有新的实时代取送订单，物品类型：文件，距您位置：1.5公里，跑腿费8.00元，小费2.00元",
                Utils.getSpeakString(bean));
        bean.setOrderType("3");
        bean.setSelf_dis("850");
        bean.setSelfDisUnit("0");
        // Unit 0 reads 米.
        assertTrue(Utils.getSpeakString(bean).startsWith("您有新的寄快递订单，物品类型：文件，距您位置：850米，"));
    }

    @Test
    public void clocksCarryCountOncePerSecondAndKeepTheValueThatIsSavedAsHHmmss() {
        NormalTimerClock normal = new NormalTimerClock(app, null);
        TimerClock order = new TimerClock(app, null);
        // MainActivity adds the time away field by field: a saved 00:09:50 plus 30 s arrives as 80 s
        order.setTime(0, 9, 80);
        assertEquals("00:10:20", order.getText().toString());
        // 130 s carries to 2 min 10 s, 77 min to 1 h 17 min, so 02:17:10.
        normal.setTime(1, 75, 130);
        // getCurTime gives the six digits without separators, the form saved on exit.
        assertEquals("021710", normal.getCurTime());

        // started from setClockState and again from beginWorkUI: still one tick a second
        normal.start();
        // A second start must not add a second ticker: three idle seconds add exactly 3.
        normal.start();
        order.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("021713", normal.getCurTime());
        assertEquals("02:17:13", normal.getText().toString());
        assertEquals("00:10:23", order.getText().toString());

        normal.stop();
        order.stop();
        // Five more seconds after stop change nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:10:23", order.getText().toString());
        String saved = normal.getCurTime(); // onDestroy's "quit_time"
        // DateUtil splits the six digits back into hour, minute and second.
        assertEquals(2, DateUtil.getClockHour(saved));
        assertEquals(17, DateUtil.getClockMin(saved));
        assertEquals(13, DateUtil.getClockSec(saved));
    }

    @Test
    public void inputChecksOfLoginRegistrationVerificationAndWithdrawal() {
        assertTrue(StringUtils.isMobileNo("13812345678"));
        // A 2 after the leading 1 is rejected, as is a number one digit short.
        assertFalse(StringUtils.isMobileNo("12812345678"));
        assertFalse(StringUtils.isMobileNo("1381234567"));
        // 6 characters pass; 5 and 19 fail, as does any Chinese character.
        assertTrue(StringUtils.isPassword("abc123"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("abc123456789012345x"));
        assertFalse(StringUtils.isPassword("密码abc123"));
        // Two Chinese characters or Latin letters pass; a single character or a mix fails.
        assertTrue(StringUtils.isName("张三"));
        assertTrue(StringUtils.isName("John"));
        assertFalse(StringUtils.isName("张"));
        assertFalse(StringUtils.isName("张三John"));
        // 18 characters ending in X and 15 digits pass; 16 fails.
        assertTrue(StringUtils.isIDNum("11010519491231002X"));
        assertTrue(StringUtils.isIDNum("110105491231002"));
        assertFalse(StringUtils.isIDNum("1101051949123100"));
        assertTrue(StringUtils.isEmailNo("runner@qq.com"));
        assertTrue(StringUtils.isEmailNo("runner@example.com"));
        // A doubled dot in the domain fails.
        assertFalse(StringUtils.isEmailNo("runner@qq..com"));
    }

    @Test
    public void anIdPictureWithItsBitmapCanBeSerialized() throws Exception {
        AuthPicBean pic = new AuthPicBean();
        pic.setImageType("2");
        pic.setImageBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        // Passes only if writeObject throws nothing with a Bitmap attached, since
        // android.graphics.Bitmap is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(pic);
    }

    @Test
    public void aTimeTabReboundFromTheLastPositionLosesTheLastTabsPadding() {
        List<FilterTimeBean> tabs = new ArrayList<>();
        for (String label : new String[]{"今天", "全部"}) {
            FilterTimeBean tab = new FilterTimeBean();
            tab.setLabel(label);
            tabs.add(tab);
        }
        HorizonRecyclerAdapter adapter = new HorizonRecyclerAdapter(app, tabs);
        // One holder for both positions, as a RecyclerView would recycle it.
        HorizonRecyclerAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 1);
        assertTrue(holder.itemView.getPaddingRight() > 0);
        // Rebinding for the first position must reset the right padding set for the last tab.
        adapter.bindViewHolder(holder, 0);
        assertEquals(0, holder.itemView.getPaddingRight());
    }
}
