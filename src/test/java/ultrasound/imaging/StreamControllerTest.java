/*
 * Drives StreamController, DeviceController, ChannelSettings and PacketParser directly, with a
 * Recorder listener that logs what they report. The tests check how gain, zoom and freeze are
 * packed into the 4-byte 5A A5 header, how 5A A5 status bytes are read, and when reassembled
 * frames are passed on as Packets. They also check which numbers the 5C C5 channel command
 * accepts. setUp initialises PrefsStore before each test builds its controllers.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamControllerTest {
    /**
     * Keeps every frame, run-state change and message in arrival order, so tests can count them.
     * The parent constructor gets the Robolectric application context.
     */
    static class Recorder extends ControllerListener {
        List<Packet> frames = new ArrayList<>();
        List<Boolean> states = new ArrayList<>();
        List<String> messages = new ArrayList<>();

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onFrame(Packet packet) {
            frames.add(packet);
        }

        @Override
        public void onStateChanged(boolean running) {
            states.add(running);
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }
    }

    Recorder recorder;

    @Before
    public void setUp() {
        PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        recorder = new Recorder();
    }

    /**
     * Wires the controller by assigning its fields directly. The 128-line parser matches what
     * feedFrame sends.
     */
    StreamController controller(ExamConfig owner) {
        StreamController sc = new StreamController();
        sc.owner = owner;
        sc.frameParser = new FrameParser(128, 0);
        sc.listener = recorder;
        return sc;
    }

    /**
     * In these tests bit 7 of s2 means running and its low two bits carry the depth index. s3 is
     * the gain code.
     */
    static byte[] status(int s2, int s3) {
        return new byte[]{0x5A, (byte) 0xA5, (byte) s2, (byte) s3};
    }

    /** One frame of 128 lines whose samples carry the line number, then line 0 of the next frame. */
    static void feedFrame(StreamController sc, int frame) {
        for (int line = 0; line < 128; line++) sc.process(FrameParserTest.line(frame, line, line));
        sc.process(FrameParserTest.line(frame + 1, 0, 0));
    }

    @Test
    public void headerAndStatusEncoding() {
        StreamController sc = controller(new EciPreset("ECI6 CA0001"));
        // The expected bytes fit (dB - 30) / 75 * 127, rounded. 105 gives 127 and 30 gives 0,
        // while 80 gives 84.67, so 85.
        sc.setExposure(105);
        assertEquals(127, sc.buildHeader(0)[3]);
        // Gain stops at 105, the top of what the wire carries: it does not wrap to a low value.
        sc.increaseGain();
        assertEquals(127, sc.buildHeader(0)[3]);
        assertEquals(105, sc.owner.getGainLevel());
        sc.setExposure(30);
        assertEquals(0, sc.buildHeader(0)[3]);
        sc.setExposure(80);
        assertEquals(85, sc.buildHeader(0)[3]);
        // Zoom 7 is expected to give 3 in the low two bits, the bits ProbeStandIn reads as depth.
        sc.setZoom(7);
        assertEquals(3, sc.buildHeader(0)[2] & 0x03);

        // Status: run bit, depth index and gain; only a change of the run bit is reported.
        sc.onBytes(status(0x81, 127));
        sc.onBytes(status(0x81, 127));
        assertTrue(sc.isBusy());
        // A gain code of 127 reads back as quality 105, that is 30 + 127 / 127 * 75.
        assertEquals(1, sc.getGainIndex());
        assertEquals(105, sc.getQuality());
        assertEquals(1, recorder.states.size());

        // A freeze request holds for 8 headers (bit 7 off, bit 5 off), then bit 7 echoes the probe.
        sc.toggleFreeze();
        for (int i = 0; i < 8; i++) assertEquals(0, sc.buildHeader(0)[2] & 0xA0);
        // With bit 5 set, ProbeStandIn leaves its run state alone. So bit 7 only echoes the last
        // status: 0xA0 while it reports running, 0x20 after status 0x00.
        assertEquals(0xA0, sc.buildHeader(0)[2] & 0xA0);
        sc.onBytes(status(0x00, 0));
        assertFalse(sc.isBusy());
        assertEquals(30, sc.getQuality());
        assertEquals(0x20, sc.buildHeader(0)[2] & 0xA0);
    }

    @Test
    public void gainAboveTheFieldIsHeldAtItsTop() {
        List<byte[]> sent = new ArrayList<>();
        DeviceController dc = new DeviceController();
        dc.onStart();
        // Records each packet DeviceController sends. It is assigned after onStart, and the test
        // reads byte 3 of the last packet.
        dc.connection = new CommandConnectionManager(dc) {
            @Override
            public void send(byte[] data) {
                sent.add(data);
            }
        };
        dc.owner = new EciPreset("ECI6 CA0001");
        // 150 dB lies above the 105 that code 127 stands for. The byte is expected to stay at 127,
        // including after increaseGain.
        dc.setGainLevelValue(150);
        assertEquals(127, sent.get(sent.size() - 1)[3]);
        dc.increaseGain();
        assertEquals(127, sent.get(sent.size() - 1)[3]);

        ChannelSettings cs = new ChannelSettings();
        cs.owner = new EciPreset("ECI6 CA0001");
        cs.setExposure(150);
        // ChannelSettings is expected to carry the dB value itself, 105, in the low seven bits
        // rather than the 0-127 code.
        assertEquals(105, cs.buildHeader(0)[3] & 0x7F);
        cs.increaseGain();
        assertEquals(105, cs.buildHeader(0)[3] & 0x7F);
    }

    @Test
    public void statusHeaderSplitAcrossChunksIsRead() {
        PacketParser pp = new PacketParser();
        pp.listener = recorder;
        // The 5A marker arrives alone and the rest comes in the next call, so PacketParser has to
        // keep a partial header across onBytes calls.
        pp.onBytes(new byte[]{0x5A});
        pp.onBytes(new byte[]{(byte) 0xA5, 0x00, (byte) 0x80});
        assertTrue(pp.isUpsideDown());
        assertEquals(1, recorder.messages.size());
    }

    @Test
    public void framesAreDroppedWhileNotRunningOrHeld() {
        StreamController sc = controller(new EciPreset("ECI6 CA0001"));
        // Frames fed before any running status are expected to be dropped.
        feedFrame(sc, 1);
        assertEquals(0, recorder.frames.size());
        sc.onBytes(status(0x80, 0));
        // A freeze request blocks frames for the hold, a run request does not.
        sc.setForced(false);
        feedFrame(sc, 3);
        assertEquals(0, recorder.frames.size());
        sc.setForced(true);
        feedFrame(sc, 5);
        assertEquals(1, recorder.frames.size());
    }

    @Test
    public void packetFromReassembledFrame() {
        ExamConfig owner = new EciPreset("ECI6 CA0001");
        StreamController sc = controller(owner);
        // The expected mode 2 matches the depth bits of status 0x82.
        sc.onBytes(status(0x82, 0));
        feedFrame(sc, 9);
        assertEquals(1, recorder.frames.size());
        Packet p = recorder.frames.get(0);
        assertSame(owner, p.examConfig);
        assertNotNull(p.timestamp);
        assertEquals(2, p.mode);
        assertEquals(30, p.channel);
        assertEquals(128 * 512, p.rawData.length);
        assertEquals(0, p.rawData[511]);
        assertEquals(5, p.rawData[5 * 512]);
        assertEquals(127, p.rawData[127 * 512 + 511]);
        p.release();
        assertNull(p.rawData);
    }

    @Test
    public void channelCommandAcceptsOnlyValidChannels() {
        StreamController sc = controller(new EciPreset("ECI6 CA0001"));
        sc.setGain(13);
        // The accepted channel is repeated in both command bytes. A second call with nothing new
        // set is expected to give null.
        assertArrayEquals(new byte[]{0x5C, (byte) 0xC5, 13, 13}, sc.buildCommandPacket(0));
        assertNull(sc.buildCommandPacket(0));
        for (int n : new int[]{0, 14, 40, 165}) {
            sc.setGain(n);
            assertNull(sc.buildCommandPacket(0));
        }
        StreamController linear = controller(new EciPreset("ECI6 CA0001") {
            @Override
            public boolean isLinear() {
                return true;
            }
        });
        linear.setGain(41);
        assertNull(linear.buildCommandPacket(0));
        linear.setGain(165);
        // A linear profile is expected to reject 41 but accept 165, with 0 in the last byte.
        // ProbeStandIn reads the channel from the third byte and skips the fourth.
        assertArrayEquals(new byte[]{0x5C, (byte) 0xC5, (byte) 165, 0}, linear.buildCommandPacket(0));
    }
}
