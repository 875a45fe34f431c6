/*
 * Owns one device connection and its state, and reports that state to a UI Handler with
 * serialNumber as obj. send queues a SendTask on the executor, and that task connects on demand
 * through connect, which starts a ReceiveThread and runs the heartbeat task on the same executor.
 * socket, lastActiveTime, heartbeatMissCount and connectFailed are shared with those classes, and
 * they also write them.
 */
package com.veldavik.aclibrary;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSocket {
    public Socket socket;
    private ReceiveThread receiver = null;
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    long lastActiveTime = 0;
    /**
     * Created without a Looper argument, so the thread that constructs a MessageSocket must have a
     * Looper.
     */
    Handler heartbeatHandler = new Handler();
    /**
     * Static and assigned by every constructor, so the newest instance's handler is the one
     * SendTask uses for all instances.
     */
    static Handler uiHandler;
    /**
     * An empty array used only as the monitor SendTask holds while it connects or writes.
     */
    byte[] writeLock = new byte[0];
    String serialNumber;
    String host;
    int port;
    boolean connectFailed = false;
    int heartbeatMissCount = 0;

    public MessageSocket(String host, int port, String serialNumber, Handler uiHandler) {
        this.uiHandler = uiHandler;
        this.host = host;
        this.port = port;
        this.serialNumber = serialNumber;
    }

    final void sendStatus(Handler uiHandler, int what) {
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.obj = serialNumber;
        uiHandler.sendMessage(msg);
    }

    final void connect(String host, int port, Handler uiHandler) {
        try {
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // Connecting gives up after 5 s, and a read that stays silent for 20 s throws
            // SocketTimeoutException in ReceiveThread.
            socket.connect(socketAddress, 5 * 1000);
            socket.setKeepAlive(true);
            socket.setSoTimeout(20 * 1000);
            receiver = new ReceiveThread(this, uiHandler, socket);
            receiver.start();
            this.lastActiveTime = System.currentTimeMillis();
            heartbeatMissCount = 0;
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            executor.execute(heartbeatRunnable);
            Log.e("SendMessageSocket", "startConnect = " + this.serialNumber);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void queueWrite(byte[] data) {
        executor.execute(new SendTask(this, data));
    }

    final Runnable heartbeatRunnable = new SocketHeartbeatTask(this);

    void disconnect() {
        if (receiver != null) {
            receiver.stopReading();
        }

        heartbeatHandler.removeCallbacks(heartbeatRunnable);
    }

    public void send(byte[] b) {
        // Bytes are dropped, not held for later, while sendingPaused is set or connectionMode is
        // 10000.
        if (MessageService.connectionMode != 10000 && !MessageService.sendingPaused) {
            queueWrite(b);
        }
    }

    // Rethrows checked exceptions (e.g. connect failures) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
