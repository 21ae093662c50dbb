/*
 * Keeps a two-socket link to the probe and moves data both ways. A PollThread calls tick every 100
 * ms. While not connected, every tenth tick calls connect. Once connected, each tick writes a ping
 * on the primary socket and whatever frame.readFrame returns on the secondary socket. updateState,
 * onData and handleDisconnect each take the reporting SocketClient: the first raises the connected
 * flag and starts a SendQueue thread, the second copies incoming bytes into that queue, and the
 * third lowers the flag and stops the queue. The SendQueue thread hands image bytes to
 * frame.process and status bytes to frame.onBytes, separate from the threads that deliver the
 * data.
 */
package ultrasound.imaging;

import android.content.Context;

import java.util.ArrayList;

public class ConnectionManager {
    protected SocketClient primarySocket;
    protected SocketClient secondarySocket;
    /**
     * Tick count, raised once per tick and passed to frame.readFrame; it also paces reconnect
     * attempts.
     */
    protected int counter = 0;
    protected PollThread pollThread = null;
    /**
     * Four-byte buffer written to the primary socket on each connected tick.
     */
    private byte[] ping = new byte[4];
    protected volatile boolean connected = false;
    /**
     * Guards creation and teardown of sendQueue between updateState and handleDisconnect.
     */
    private Object lock = new Object();
    private SendQueue sendQueue = null;
    protected ImageFrame frame;

    public ConnectionManager(ImageFrame frame) {
        this.frame = frame;
    }

    /**
     * Each socket is created once, tagged with its id 2 or 3, and only reconnected while not
     * connected; onData tells the two apart by this id.
     */
    protected void connect() {
        // Both sockets use one host, read fresh on every attempt, so a changed setting takes
        // effect on the next retry.
        String host = probeHost();
        if (primarySocket == null) {
            primarySocket = new SocketClient(this);
            primarySocket.id = 2;
        }
        // A socket that is already up is left alone, so a retry after one socket dropped only
        // reopens that one.
        if (primarySocket.isConnected() == false)
            primarySocket.connect(host, 5002, 990);

        if (secondarySocket == null) {
            secondarySocket = new SocketClient(this);
            secondarySocket.id = 3;
        }
        if (secondarySocket.isConnected() == false)
            secondarySocket.connect(host, 5003, 990);
    }


    /**
     * The probe's address: the "probeAddress" setting, by default the probe's own 192.168.1.1.
     */
    protected static String probeHost() {
        return PrefsStore.getInstance((Context) null).getString("probeAddress", "192.168.1.1");
    }

    /**
     * The client argument is not read; the result depends only on both sockets reporting
     * connected, after which the timeouts are reapplied, 0 on the primary and 5000 on the
     * secondary.
     */
    public void updateState(SocketClient client) {
        boolean prev = connected;

        // Only ever raises the flag; handleDisconnect clears it
        if (secondarySocket != null && secondarySocket.isConnected()) {
            if (primarySocket != null && primarySocket.isConnected())
                connected = true;
        }

        if (connected) {
            if (primarySocket != null)
                primarySocket.setTimeout(0);
            if (secondarySocket != null)
                secondarySocket.setTimeout(5000);
        }

        // The frame is notified only on a real transition, so repeated calls while connected do
        // not re-enable it.
        if (prev != connected)
            frame.setEnabled(connected);

        // The null check under lock means a queue that is still present is reused rather than a
        // second thread being started.
        if (prev == false && connected) {
            //Start the dispatch thread
            synchronized (lock) {
                if (sendQueue == null) {
                    sendQueue = new SendQueue();
                    sendQueue.setPriority(Thread.NORM_PRIORITY);
                    sendQueue.start();
                }
            }
        }


    }

    /**
     * Copies the given length out of the socket's read buffer, which the next read reuses, so
     * queued arrays hold only their own bytes; zero or negative length becomes null and nothing is
     * queued.
     */
    public void onData(SocketClient client, byte[] data, int length) {
        if (length > 0) {
            byte[] temp = new byte[length];
            System.arraycopy(data, 0, temp, 0, length);
            data = temp;
        } else
            data = null;

        // Routing is by id, not by object; after disconnect nulls the fields, further data is
        // dropped, and each packet resets its socket's timeout.
        if (primarySocket != null && client.id == primarySocket.id) {
            // Data arriving before updateState has started the queue is dropped.
            if (data != null && frame != null && sendQueue != null)
                sendQueue.enqueueImage(data);
            client.setTimeout(0);
        } else if (secondarySocket != null && client.id == secondarySocket.id) {
            if (data != null && frame != null && sendQueue != null)
                sendQueue.enqueueStatus(data);
            client.setTimeout(5000);
        }
    }


    /**
     * Nulling the fields makes the next connect build and tag new SocketClient objects.
     */
    protected void disconnect() {
        if (primarySocket != null) {
            primarySocket.disconnect();
            primarySocket = null;
        }
        if (secondarySocket != null) {
            secondarySocket.disconnect();
            secondarySocket = null;
        }
    }


    /**
     * Queued but unprocessed data is discarded. The sockets are left as they are, so tick's
     * reconnect path reopens whichever is down and updateState later starts a fresh queue.
     */
    public void handleDisconnect(SocketClient client) {
        boolean prev = connected;
        connected = false;
        if (prev != connected)
            frame.setEnabled(connected);

        if (connected == false) {
            synchronized (lock) {
                if (sendQueue != null) {
                    sendQueue.clearAndStop();
                    sendQueue = null;
                }
            }
        }
    }


    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Runs on the poll thread under the manager's monitor, so connect and the writes never overlap
     * startPolling or stopPolling; ticks 10, 20, 30 and so on attempt a reconnect.
     */
    protected synchronized void tick() {
        counter++;
        if (isConnected() == false) {
            if (counter % 10 == 0)
                connect();
        } else {
            //Ping
            if (primarySocket != null)
                primarySocket.write(ping, 2000);

            //Send the next available frame
            if (frame != null) {
                // readFrame receives the running counter; a null result means nothing is sent this
                // tick.
                byte[] data = frame.readFrame(counter);
                if (data != null && secondarySocket != null)
                    secondarySocket.write(data, 2000);

            }
        }
    }

    /**
     * A thread that is still polling is kept, so repeated calls start at most one; a thread
     * already told to stop is replaced.
     */
    public synchronized void startPolling() {
        if (pollThread != null) {
            if (pollThread.isPolling())
                return;
        }
        pollThread = new PollThread();
        pollThread.start();
    }

    /**
     * The old thread exits after its current sleep, since it checks its flag once per loop;
     * disconnect then closes both sockets.
     */
    public synchronized void stopPolling() {
        if (pollThread != null) {
            pollThread.stopPolling();
        }
        pollThread = null;
        disconnect();
    }

    protected class PollThread extends Thread {
        private boolean polling = true;

        public void stopPolling() {
            polling = false;
        }

        public boolean isPolling() {
            return polling;
        }

        @Override
        public void run() {
            // Exceptions from sleep are printed and the loop continues until stopPolling clears
            // the flag.
            while (polling) {
                tick();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    // Private classes ////////////////////////////////////////////////////////////////////////
    private class SendQueue extends Thread {
        /**
         * Image arrays from the primary socket, oldest first; imageQueueBytes tracks their total
         * length for back-pressure.
         */
        protected ArrayList<byte[]> imageQueue = new ArrayList<byte[]>();
        protected int imageQueueBytes = 0;
        /**
         * Status arrays from the secondary socket, drained one per pass alongside images.
         */
        protected ArrayList<byte[]> statusQueue = new ArrayList<byte[]>();
        private volatile boolean stopped = false;

        /**
         * Setting stopped true ends the run loop.
         */
        protected void clearAndStop() {
            // Each list is cleared under its own lock; the run loop sees stopped only after
            // finishing its current pass.
            synchronized (imageQueue) {
                imageQueue.clear();
            }
            synchronized (statusQueue) {
                statusQueue.clear();
            }
            stopped = true;
        }

        protected void enqueueImage(byte[] data) {
            boolean sleep = false;

            synchronized (imageQueue) {
                imageQueue.add(data);
                imageQueueBytes += data.length;

                // Back-pressure: once more than 84,000 bytes wait, the caller pauses 10 ms after
                // adding, e.g. three queued 30,000-byte frames total 90,000. The item is still
                // queued, and the sleep runs outside the lock so the consumer keeps draining.
                if (imageQueueBytes > 84 * 1000)
                    sleep = true;
            }

            if (sleep) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        protected void enqueueStatus(byte[] data) {
            synchronized (statusQueue) {
                statusQueue.add(data);
            }
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing; the loop below is the real work.
            super.run();

            while (stopped == false) {
                // Alternates one image and one status item per pass so neither queue starves
                // the other.
                while (imageQueue.size() > 0 || statusQueue.size() > 0) {
                    //Read Frame from the image queue
                    byte[] frameData = null;
                    synchronized (imageQueue) {
                        if (imageQueue.size() > 0) {
                            frameData = imageQueue.get(0);
                            imageQueue.remove(0);
                            // Byte count is kept in step with the list under the same lock that
                            // enqueueImage uses.
                            imageQueueBytes -= frameData.length;
                        }
                    }

                    //Process the frame
                    if (frameData != null) {
                        // process and onBytes run outside the queue locks, so producers can keep
                        // adding while a frame is handled.
                        frame.process(frameData);
                    }

                    frameData = null;
                    synchronized (statusQueue) {
                        if (statusQueue.size() > 0) {
                            frameData = statusQueue.get(0);
                            statusQueue.remove(0);
                        }
                    }

                    //Read PW frame from the status queue
                    if (frameData != null) {
                        frame.onBytes(frameData);
                    }
                }

                try {
                    // With both queues empty the thread checks again every 5 ms until clearAndStop
                    // sets stopped.
                    Thread.sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
