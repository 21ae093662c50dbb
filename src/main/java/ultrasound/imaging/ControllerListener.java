package ultrasound.imaging;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v8.renderscript.RenderScript;

import java.util.ArrayList;

/**
 * The one object between the app and the probe library. The probe's spec is the name of the joined
 * Wi-Fi network; while active it is looked at every second, and an accepted spec gets its profile and
 * a running frame source. The frame source reports here (as its listener) from its socket
 * threads, and every call is handed on to the listeners on the main looper.
 */
public class ControllerListener {
    protected static ControllerListener instance;

    protected Context context;
    /**
     * Handler on the main looper: poll runs there, and tell posts every listener call there.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ArrayList<ViewerHelper> listeners = new ArrayList<>();
    /**
     * With empty filters accepts matches no spec until setProbeFilters is called.
     */
    protected String[] codes = new String[0];
    protected String[] locks = new String[0];
    protected boolean active;
    protected String spec;
    protected ExamConfig profile;
    protected ImageFrame frame;

    protected Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkNetwork();
            // Reposts only while active; setActive(false) also removes any pending post.
            if (active) handler.postDelayed(this, 1000);
        }
    };

    /**
     * The first call's context stays; later calls may pass null.
     */
    public static synchronized ControllerListener getInstance(Context context) {
        if (instance == null) {
            instance = new ControllerListener(context);
        }
        return instance;
    }

    protected ControllerListener(Context context) {
        // The first call must pass a non-null context; only its application context is kept.
        this.context = context.getApplicationContext();
        PrefsStore.getInstance(this.context);
        ExamRepository.getInstance(this.context);
        RenderScript rs = RenderScript.create(this.context);
        ImagePipeline.init(rs, new ScriptKernel(rs));
        Enhancer.getInstance().init(rs, new Renderer(rs));
    }

    public void setProbeFilters(String[] codes, String[] locks) {
        this.codes = codes;
        this.locks = locks;
    }

    public void addListener(ViewerHelper listener) {
        // Adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ViewerHelper listener) {
        listeners.remove(listener);
    }

    public void setActive(boolean active) {
        // A repeated value does nothing, so poll is never queued twice.
        if (this.active == active) return;
        this.active = active;
        // Removing before posting leaves at most one poll pending.
        handler.removeCallbacks(poll);
        if (active) handler.post(poll);
    }

    public ExamConfig getProfile() {
        return profile;
    }

    public ImageFrame getFrame() {
        return frame;
    }

    public ImageFrame getQueue() {
        return frame;
    }

    /**
     * A spec has the form "CODE XY...": its code contains one of the filter codes, X is one of the
     * locks and Y a channel letter 'A'..'V'.
     */
    protected boolean accepts(String spec) {
        // "ABC1 KB2" passes: code "ABC1", lock character "K", channel letter "B".
        if (spec == null || !spec.matches("\\S+ \\S[A-V].*")) return false;
        String code = spec.substring(0, spec.indexOf(' '));
        String type = spec.substring(code.length() + 1, code.length() + 2);
        boolean known = false;
        // contains, so the filter code "AB" also accepts the code "XABY".
        for (String c : codes) known |= code.contains(c);
        boolean locked = false;
        for (String l : locks) locked |= l.equals(type);
        return known && locked;
    }

    protected void checkNetwork() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // getSSID wraps a text network name in double quotes; they are stripped before matching.
        String ssid = info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
        if (!accepts(ssid)) ssid = null;
        // Nothing happens while the accepted spec stays the same, null included.
        if (ssid == null ? spec == null : ssid.equals(spec)) return;
        spec = ssid;
        // The old frame source gets onStart and is dropped before any new one starts.
        if (frame != null) {
            frame.onStart();
            frame = null;
        }
        if (ssid == null) {
            profile = null;
        } else {
            // A spec containing "ECIQ" gets a WmpExamConfigD, any other accepted spec an
            // EciPreset.
            profile = ssid.contains("ECIQ") ? new WmpExamConfigD(ssid) : new EciPreset(ssid);
            frame = profile.createFrameSource();
            // The listener is set before start, so reports from the started threads find it.
            frame.listener = this;
            frame.start();
        }
        // Also announced when the spec is lost, with a null profile.
        announce(profile);
    }

    /** A call on every listener, made on the main looper. */
    protected interface Call {
        void on(ViewerHelper listener);
    }

    protected void tell(final Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener may add or remove listeners during its call.
                for (ViewerHelper l : new ArrayList<>(listeners)) call.on(l);
            }
        });
    }

    protected void announce(ExamConfig announced) {
        // announced is captured now, so a later change before the post runs does not alter what
        // this call reports.
        tell(l -> l.onProbeChanged(announced));
    }

    public void onEnabledChanged(boolean enabled) {
        tell(l -> l.onConnectionChanged(enabled));
    }

    public void onFrame(Packet packet) {
        tell(l -> l.onRecordStarted(packet));
    }

    public void onPacket(Packet packet) {
        // A packet is reported to listeners exactly like a frame.
        onFrame(packet);
    }

    public void onStateChanged(boolean running) {
        tell(l -> l.onFreezeChanged(running));
    }

    public void onPowerChanged(boolean running) {
        onStateChanged(running);
    }

    public void onRunningChanged(boolean running) {
        onStateChanged(running);
    }

    public void onMessage(String message) {
        tell(l -> l.onMessage(message));
    }

    /**
     * A head switch: the profile is announced again.
     */
    public void onModeChanged(int mode) {
        announce(profile);
    }

    public void onSequenceChanged(int sequence) {
    }
}
