/*
 * Runs one TCP connection per client on a background IoThread. connect stores the target and
 * starts the thread, which opens the socket and calls updateState on the ConnectionManager. The
 * thread then loops, flushing bytes queued by write and making one read each time setTimeout arms
 * it, and passes received data to onData. The client monitor guards connect, disconnect and
 * isConnected, connectLock guards the socket while it is set up and checked, threadLock guards the
 * thread reference, and writeBuffer guards queued bytes.
 */
package ultrasound.imaging;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketClient{
    protected Socket socket;
    protected String host;
    protected int port;
    protected int timeout;
    protected IoThread thread;

    protected OutputStream output;
    protected InputStream input;
    protected Object connectLock = new Object();
    protected Object threadLock = new Object();
    protected ConnectionManager listener;

    public int id;

    public SocketClient(ConnectionManager manager){
        listener = manager;
        id = 0;
        socket = null;
    }

    public void disconnect(){

        synchronized (this){
            if(socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }

            synchronized (threadLock) {
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                    thread = null;
                }
            }
        }
        // Called after the monitor is released, and on every call even when no socket or thread
        // was open.
        listener.handleDisconnect(this);

    }

    /**
     * Ignored when no thread exists; otherwise it also arms one read on the IO thread if a socket
     * is present.
     */
    public void setTimeout(int millis){
        synchronized (threadLock){
            if(thread != null) thread.setReadTimeout(millis);
        }
    }

    /**
     * Closes any open socket, stops the previous IoThread and starts a fresh one; the connect
     * itself happens on that thread, so this returns before the link is up.
     */
    public synchronized void connect(String host, int port, int timeout){

        // Only a connected socket is closed here; the IO thread creates the new one.
        synchronized (connectLock) {
            if (socket != null && socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
        }


        synchronized (threadLock){
            // A previous IO thread is stopped so it no longer shares the socket and streams.
            if (thread != null) thread.interrupt();
            this.host = host;
            this.port = port;
            this.timeout = timeout;
            // host, port and timeout are stored before start because the new thread reads them
            // from these fields.
            thread = new IoThread();
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
    }

    public void write(final byte[] buffer, final int len){
        synchronized (threadLock){
            if(thread != null) thread.queueWrite(buffer, len);
        }
    }

    public synchronized boolean isConnected(){
        return (socket != null && !socket.isClosed() && socket.isConnected());
    }

    public class IoThread extends  Thread
    {
        /**
         * Set by setReadTimeout and cleared by the loop, so each arming yields one read attempt.
         */
        protected volatile boolean pendingRead = false;
        /**
         * Holds -1 until setReadTimeout runs; setSoTimeout is called only when the requested value
         * differs.
         */
        protected volatile int soTimeout = -1;
        /**
         * Milliseconds spent in consecutive read timeouts, reset after any read that returns.
         */
        protected volatile int timeoutCount = 0;

        /**
         * Doubles as the lock between queueWrite callers and the IO thread draining queued bytes.
         */
        protected  byte[] writeBuffer = new byte[8192];
        protected  int writeLength = 0;
        protected  byte[] readBuffer;

        public void setReadTimeout(int timeout){
            synchronized (connectLock){
                if(socket != null){
                    if(soTimeout != timeout){
                        soTimeout = timeout;
                        try{
                            socket.setSoTimeout(timeout);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    pendingRead = true;
                }
            }
        }

        public synchronized void queueWrite(final byte[] buffer, final int len){
            synchronized (writeBuffer){
                // Bytes that would bring the queue to 8192 or more are dropped without notice;
                // with 8000 queued, 191 more fit but 192 do not.
                if(buffer.length+writeLength < writeBuffer.length) {
                    System.arraycopy(buffer, 0, writeBuffer, writeLength, buffer.length);
                    writeLength += buffer.length;
                }
            }
        }

        @Override
        public void run() {
            boolean connected = false;
            synchronized (connectLock){
                // Created and connected under connectLock, so setReadTimeout waits until the
                // connect attempt finishes.
                socket = new Socket();
                InetSocketAddress address = new InetSocketAddress(host, port);
                try{
                    // readBuffer matches the requested receive buffer size, so one read returns at
                    // most 29200 bytes.
                    socket.setReceiveBufferSize(29200);
                    readBuffer = new byte[29200];

                    // Blocks for up to timeout milliseconds; a timeout of 0 waits without limit.
                    socket.connect(address,timeout);
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure socket is nulled, so connected stays false and only the failure
                    // is logged.
                    try{ socket.close(); }catch (Exception e1){ e1.printStackTrace(); }
                    socket = null;
                }

                if(socket != null && socket.isConnected()){
                    connected = true;
                    try {
                        input = socket.getInputStream();
                        output = socket.getOutputStream();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

            if(connected) {
                listener.updateState(SocketClient.this);
                Log.d("SOCKET", "PORT: " +port + "  CONNECTED -> -> -> ->");
                boolean running;
                byte[] data = null;
                synchronized (connectLock){
                    running = !isInterrupted() && socket != null && socket.isConnected();
                }
                while(running){

                    // data survives an iteration whose write timed out, so those bytes are retried
                    // before new ones are taken.
                    if(data == null) {
                        synchronized (writeBuffer) {
                            // Queued bytes are copied out and the queue cleared under the lock,
                            // letting writers append while the socket write runs.
                            if (output != null && writeLength > 0) {
                                data = new byte[writeLength];
                                System.arraycopy(writeBuffer, 0, data, 0, writeLength);
                                writeLength = 0;
                            }
                        }
                    }

                    try{
                        if(data != null && output != null) {
                            output.write(data); data = null;
                        }
                    }catch (SocketTimeoutException ex){
                        ex.printStackTrace();
                        Log.d("SOCKET",": " +port + "  WRITE TIMEOUT ");
                    }catch (IOException ex){
                        ex.printStackTrace();
                        // Any other write error ends the loop and leads to disconnect.
                        break;
                    }

                    if(pendingRead){
                        pendingRead = false;
                        try{

                            if(input != null) {
                                int len = input.read(readBuffer);
                                if (len > 0) {
                                    // readBuffer is reused on the next read, so the listener has
                                    // to copy anything it keeps beyond this call.
                                    listener.onData(SocketClient.this, readBuffer, len);
                                }
                                timeoutCount = 0;
                            }
                        }catch (SocketTimeoutException te){
                            te.printStackTrace();
                            // A timeout rearms the read and adds soTimeout to the running total;
                            // at 500 ms, the eighth consecutive timeout reaches 4000 and ends the
                            // loop.
                            pendingRead = true;
                            timeoutCount += soTimeout;
                            if(timeoutCount >= 4000) break;
                        }catch (Exception e){
                            e.printStackTrace();
                            break;
                        }
                    }else{
                        try{
                            // With no read armed, the loop polls every 5 ms for queued writes.
                            Thread.sleep(5);
                        }catch (InterruptedException ex){
                            ex.printStackTrace();
                            // An interrupt from connect or disconnect ends the loop here or at the
                            // check below.
                            break;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    synchronized (connectLock){
                        running = !isInterrupted() && socket != null && socket.isConnected();
                    }
                }

                // Reached on every exit from the loop, so the listener hears of a lost connection;
                // a thread that a later connect replaced leaves the new connection alone.
                boolean current;
                synchronized (threadLock) {
                    current = thread == null || thread == this;
                }
                if (current) disconnect();
                Log.d("SOCKET", "PORT: " +port + "  DISCONNECT.......");
            }else{

                Log.d("SOCKET", "PORT: " +port + "  CONNECTION FAILED - - - - ");
            }
        }
    }
}
