/*
 * Drives the speech test screen and the ride navigation screen in Robolectric and checks what they
 * show. Both tests idle the main looper before reading toasts or text views, because the results
 * are checked only after posted main-thread work has run.
 */
package com.dorletec.runningman;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletec.runningman.activity.DaohangActivity;
import com.dorletec.runningman.activity.YuYinTestActivity;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speech test screen; navigation to an address (DaohangActivity). */
@RunWith(RobolectricTestRunner.class)
public class SpeechNavigationTest extends AppTest {

    /**
     * RunApp keeps these as static fields, which can carry values over from an earlier test.
     * Before each test, voice output is switched on and the current position is set to 30.0,
     * 120.0.
     */
    @Before
    public void resetStatics() {
        RunApp.flag_yuyinbobao = true;
        RunApp.latitude = 30.0;
        RunApp.longitude = 120.0;
    }

    @Test
    public void speechTestSpeaksTheTextWhenVoiceIsOn() {
        YuYinTestActivity a = Robolectric.buildActivity(YuYinTestActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.tts_text)).setText(" 您有新的订单 ");
        a.findViewById(R.id.tts_play).performClick();
        // The surrounding spaces are gone, so the screen trims the text before handing it to the
        // synthesizer.
        assertEquals("您有新的订单", SpeechSynthesizer.getLastSpokenText());
        // Idling runs the work posted after the click. After that, both the start toast and the
        // finish toast have been shown, the finish one last.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("开始播放"));
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());

        // with voice off nothing is spoken
        RunApp.flag_yuyinbobao = false;
        ((EditText) a.findViewById(R.id.tts_text)).setText("关");
        a.findViewById(R.id.tts_play).performClick();
        // The last spoken text is still the earlier one, so nothing was passed to the synthesizer
        // for "关".
        assertEquals("您有新的订单", SpeechSynthesizer.getLastSpokenText());
    }

    @Test
    public void navigationPlansARideRouteAndShowsWhatIsLeft() {
        // The ends are 0.018° of latitude apart. The navigation engine gives 6371000 m × 0.018 ×
        // π/180 ≈ 2001.5, rounded to 2002 m, shown as 2.0公里. At 15 km/h (about 4.17 m/s) that
        // takes about 480 s, shown as 8分钟.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaohangActivity.class)
                .putExtra("lat1", 30.0).putExtra("lon1", 120.0).putExtra("lat2", 30.018).putExtra("lon2", 120.0);
        DaohangActivity a = Robolectric.buildActivity(DaohangActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2002", ((TextView) a.findViewById(R.id.text_surplus_dis)).getText().toString());
        assertEquals("2.0公里", ((TextView) a.findViewById(R.id.text_total_dis)).getText().toString());
        assertEquals("8分钟", ((TextView) a.findViewById(R.id.text_surplus_time)).getText().toString());
        assertFalse(a.isFinishing());

        // Without lat2 the route can't be set up, so the screen is expected to toast the failure
        // and finish.
        intent.removeExtra("lat2");
        a = Robolectric.buildActivity(DaohangActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("初始化路线失败，请尝试第三方导航", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
