/*
 * Tests the ControllerListener singleton: which probe spec strings it accepts under the filters
 * set in setUp, and how joining a Wi-Fi network with such a name makes it build the matching
 * profile and frame source, stop the earlier one, and report to listeners on the main looper.
 * setUp clears the PrefsStore and ControllerListener singletons and stores a loopback probe
 * address, so each test starts from a fresh instance.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ControllerListenerTest {
    Application app;
    ControllerListener controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instances makes getInstance build new ones from this test's
        // application and preferences.
        PrefsStore.instance = null;
        ControllerListener.instance = null;
        app.getSharedPreferences("com.mimero.smartuskit.preferences", 0).edit()
                .putString("probeAddress", "127.0.0.1").commit();
        controller = ControllerListener.getInstance(app);
        // Codes ECI6 and ECIQ with type letter C are the only ones allowed here.
        controller.setProbeFilters(new String[]{"ECI6", "ECIQ"}, new String[]{"C"});
    }

    @After
    public void tearDown() {
        controller.setActive(false);
        if (controller.getFrame() != null) controller.getFrame().onStart();
    }

    /**
     * Fakes joining a network by setting the SSID that WifiManager reports in its connection info.
     */
    void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void acceptsSpecsByCodeTypeLetterAndForm() {
        assertTrue(controller.accepts("ECI6 CA0001"));
        // A two-letter prefix before the code is still accepted, as SUECI6 and SFECIQ show.
        assertTrue(controller.accepts("SUECI6 CA0001"));
        assertTrue(controller.accepts("SFECIQ CN0001"));
        // Rejected in turn: type letter D, code WMP, no space between code and type, letter Z
        // after the type, a non-spec string, and null.
        assertFalse(controller.accepts("ECI6 DA0001"));
        assertFalse(controller.accepts("WMP CA0001"));
        assertFalse(controller.accepts("ECI6CA0001"));
        assertFalse(controller.accepts("ECI6 CZ0001"));
        assertFalse(controller.accepts("<unknown ssid>"));
        assertFalse(controller.accepts(null));
        // With an instance already built, getInstance returns it even for a null context.
        assertSame(controller, ControllerListener.getInstance(null));
    }

    @Test
    public void networkChangeStopsTheOldFrameAndAnnouncesTheNewProfileOnTheMainLooper() throws Exception {
        final List<Object> events = new ArrayList<>();
        controller.addListener(new ViewerHelper() {
            @Override
            public void onProbeChanged(ExamConfig config) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(config);
            }

            @Override
            public void onMessage(String message) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(message);
            }
        });

        join("ECI6 CA0001");
        controller.setActive(true);
        // Listener calls are posted to the main looper, so they arrive only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof EciPreset);
        assertSame(events.get(0), controller.getProfile());
        DeviceController first = (DeviceController) controller.getFrame();
        assertSame(controller, first.listener);
        // While active, the first frame's connection has a polling thread.
        assertTrue(first.connection.pollThread != null);

        join("ECIQ CB0001");
        // Advancing the main looper clock by one second lets the controller pick up the new
        // network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.get(1) instanceof WmpExamConfigD);
        // ECIQ with letter B gives a WmpExamConfigD of variant 2 and a HeaderDevice frame.
        assertEquals(2, ((ExamConfig) events.get(1)).variant);
        assertTrue(controller.getFrame() instanceof HeaderDevice);
        // The earlier frame's polling thread is cleared once the new frame takes over.
        assertNull(first.connection.pollThread);

        Thread socketThread = new Thread(() -> controller.onMessage("from the probe"));
        socketThread.start();
        socketThread.join();
        // A message sent from another thread is not delivered there; it shows up only after the
        // main looper runs.
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from the probe", events.get(2));

        join("ECI6 DA0001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A rejected network is announced as a null profile, and both frame and profile are
        // dropped.
        assertNull(events.get(3));
        assertNull(controller.getFrame());
        assertNull(controller.getProfile());
    }
}
