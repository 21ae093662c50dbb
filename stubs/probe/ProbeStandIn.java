package probe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

/**
 * Stand-in for the Wi-Fi ultrasound probe, not a rebuild of the device: a small TCP server on
 * 127.0.0.1 (or the loopback address the property probeHost names) that speaks the link as ultrasound.imaging reads it (see the README's stubs/ section), so
 * the app's own code can run. Control (5A A5 headers, 5C C5 channel) is read on 5001 and 5003; the
 * state it sets (run/freeze, depth index, gain, channel) is reported as 5A A5 status on 5003 every
 * 200 ms; while running (once the status has said so, as a real probe reports before it streams), 5002 carries 128-line frames of 512 samples in 525-byte packets, paced, of
 * a synthetic convex scan (skin line, fat layer, muscle boundary) made from the requested depth and
 * gain.
 */
public class ProbeStandIn {
    static final int LINES = 128, SAMPLES = 512;
    // The ECI probe's sampling clock divisors per depth index (50 MHz / n) and its face radius, mm.
    static final int[] DIVISORS = {11, 16, 20, 25};
    static final double RADIUS = 41, SWEEP = 1.3613569;

    protected volatile boolean running, heard, motorLe, reportedRunning;
    protected volatile int framesSent;
    protected volatile int depth, gainCode, channel;
    protected final int fps;
    protected final ServerSocket[] servers = new ServerSocket[3];
    protected final float[] tissue = new float[320 * 480];
    protected final Random random = new Random(1);

    public ProbeStandIn(int fps) throws IOException {
        this.fps = fps;
        for (int i = 0; i < tissue.length; i++) tissue[i] = (float) Math.sqrt(-2 * Math.log(1 - random.nextDouble())) * 0.8f;
        for (int i = 0; i < 3; i++) {
            final int port = 5001 + i;
            servers[i] = new ServerSocket();
            servers[i].setReuseAddress(true);
            servers[i].bind(new java.net.InetSocketAddress(InetAddress.getByName(System.getProperty("probeHost", "127.0.0.1")), port));
            final ServerSocket server = servers[i];
            spawn(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        s.setTcpNoDelay(true);
                        spawn(() -> readControl(s));
                        if (port == 5002) spawn(() -> streamImages(s));
                        if (port == 5003) spawn(() -> sendStatus(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
    }

    static void spawn(Runnable r) {
        Thread t = new Thread(r, "probe-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        for (ServerSocket s : servers) s.close();
    }

    public boolean isRunning() {
        return running;
    }

    /** Gain in dB as the app reads it: 30 + code / 127 * 75. */
    public int gainDb() {
        return (int) (0.5 + 30 + gainCode / 127.0 * 75);
    }

    public int depthIndex() {
        return depth;
    }

    public int channel() {
        return channel;
    }

    /** Bit 4 of the last header's third byte, which the app sets for ECIQ probes from its motor setting. */
    public boolean motorLe() {
        return motorLe;
    }

    /** True once the app has sent a 5A A5 header. */
    public boolean heard() {
        return heard;
    }

    public int framesSent() {
        return framesSent;
    }

    /**
     * Reads the app's packets: 5A A5 b2 b3 sets depth (b2 & 3), the motor bit (b2 bit 4) and gain (b3 & 0x7F), and run/freeze
     * from bit 7 unless bit 5 marks the bit as an echo of the reported state; 5C C5 n n sets the
     * channel; the 16-byte 5E E5 and 5F F5 enhance packets are skipped; other bytes (the pings on
     * 5002) are drained.
     */
    protected void readControl(Socket s) {
        try (InputStream in = s.getInputStream()) {
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x5A && b != 0x5C && b != 0x5E && b != 0x5F) continue;
                int b1 = in.read();
                if (b == 0x5A && b1 == 0xA5) {
                    int b2 = in.read(), b3 = in.read();
                    if (b3 < 0) break;
                    heard = true;
                    boolean was = running;
                    int oldDepth = depth, oldGain = gainCode;
                    if ((b2 & 0x20) == 0) running = (b2 & 0x80) != 0;
                    depth = b2 & 3;
                    motorLe = (b2 & 0x10) != 0;
                    gainCode = b3 & 0x7F;
                    if (was != running || oldDepth != depth || oldGain != gainCode)
                        System.out.println("probe stand-in: " + (running ? "running" : "frozen") + ", depth " + depth + ", gain " + gainDb() + " dB");
                } else if (b == 0x5C && b1 == 0xC5) {
                    channel = in.read();
                    in.read();
                    System.out.println("probe stand-in: channel " + channel);
                } else if ((b == 0x5E && b1 == 0xE5) || (b == 0x5F && b1 == 0xF5)) {
                    in.skip(14);
                }
            }
        } catch (IOException e) {
            // the app dropped the link; it reconnects on its own
        }
    }

    /** Status 5A A5 s2 s3 on its own every 200 ms: s2 bit 7 running, bits 0-1 depth; s3 gain code. */
    protected void sendStatus(Socket s) {
        try (OutputStream out = s.getOutputStream()) {
            while (true) {
                boolean run = running;
                out.write(new byte[]{0x5A, (byte) 0xA5, (byte) ((run ? 0x80 : 0) | depth), (byte) gainCode});
                reportedRunning = run;
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // link dropped
        }
    }

    /** While running, sends one frame per 1/fps s in eight paced bursts of 16 lines. */
    protected void streamImages(Socket s) {
        int frameNumber = 0;
        try (OutputStream out = s.getOutputStream()) {
            while (true) {
                if (!running || !reportedRunning) {
                    Thread.sleep(20);
                    continue;
                }
                long start = System.currentTimeMillis();
                byte[] frame = scan(depth, gainDb());
                byte[] packet = new byte[525];
                for (int line = 0; line < LINES; line++) {
                    byte[] head = {0x5A, (byte) 0xA5, (byte) 0xFF, 0, 0x5A, (byte) 0xA5, (byte) 0xFF, 0, (byte) frameNumber, (byte) line};
                    System.arraycopy(head, 0, packet, 0, 10);
                    System.arraycopy(frame, line * SAMPLES, packet, 10, SAMPLES);
                    out.write(packet);
                    if (line % 16 == 15) Thread.sleep(Math.max(0, start + (line + 1) * 1000L / fps / LINES - System.currentTimeMillis()));
                }
                frameNumber = (frameNumber + 1) & 0xFF;
                framesSent++;
            }
        } catch (IOException | InterruptedException e) {
            // link dropped
        }
    }

    /**
     * One frame, line-major, samples near to far: a convex sector through skin, a back-fat layer
     * (with a faint fascia), the fat/muscle boundary near 18 mm, the loin muscle and its lower
     * boundary near 68 mm. Depth index sets mm per sample (the probe's sampling clock), gain in dB
     * scales the echoes, speckle moves a little from frame to frame.
     */
    public byte[] scan(int depthIndex, int gainDb) {
        byte[] frame = new byte[LINES * SAMPLES];
        double mmPerSample = 780000.0 * DIVISORS[depthIndex & 3] / 50000000.0;
        double amplify = 170 * Math.pow(10, (gainDb - 70) / 40.0);
        for (int line = 0; line < LINES; line++) {
            double angle = (line - (LINES - 1) / 2.0) / (LINES - 1) * SWEEP;
            double sin = Math.sin(angle);
            for (int i = 0; i < SAMPLES; i++) {
                // y: depth below the skin, which follows the probe's curved face; x: across the pig
                double y = i * mmPerSample, x = (RADIUS + y) * sin;
                double fat = 18 + 2 * Math.sin(x / 15), muscle = 68 + 5 * Math.sin(x / 25 + 1);
                int cell = Math.floorMod((int) (y * 2), 480) * 320 + Math.floorMod((int) Math.floor(x * 2), 320);
                double speckle = tissue[cell] * (0.85 + 0.3 * random.nextDouble());
                double echo;
                if (y < 0.4) echo = 0;
                else if (y < 2.0) echo = 1.2;
                else if (Math.abs(y - fat) < 0.8 || Math.abs(y - muscle) < 1.0) echo = 1.0;
                else if (y < fat) echo = (Math.abs(y - 0.45 * fat) < 0.4 ? 0.35 : 0.12) * speckle;
                else if (y < muscle) echo = 0.28 * speckle * (1 + 0.3 * Math.sin(y * 1.3 + x * 0.2));
                else echo = 0.18 * speckle;
                frame[line * SAMPLES + i] = (byte) Math.min(255, (int) (echo * Math.exp(-y / 150) * amplify));
            }
        }
        return frame;
    }

    /** Runs the stand-in alone until killed: java -cp target/classes probe.ProbeStandIn [fps]. */
    public static void main(String[] args) throws Exception {
        new ProbeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10);
        System.out.println("probe stand-in on 127.0.0.1:5001-5003");
        Thread.currentThread().join();
    }
}
