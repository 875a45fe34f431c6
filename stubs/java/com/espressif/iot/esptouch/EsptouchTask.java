// Stand-in for the Espressif ESP-TOUCH SmartConfig library: hands the network to the device over UDP.
package com.espressif.iot.esptouch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Sends {"ssid","bssid","password"} (UTF-8 JSON) to the device in set-up mode at
 * acplug.setup.host (default 192.168.4.1) UDP port 18266, once a second, and waits up to 20 s
 * for its answer {"bssid","ip"} on the same socket.
 */
public class EsptouchTask implements IEsptouchTask {
    static final int DEVICE_PORT = 18266;
    static final int TIMEOUT_MS = 20000;
    static final int RESEND_MS = 1000;

    private final String apSsid, apBssid, apPassword;

    /**
     * isSsidHidden and context are ignored in this stub. The network also goes out as plain JSON
     * to one address, unlike ESP-TOUCH, which encodes it in the lengths of broadcast or multicast
     * UDP packets.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    @Override
    public IEsptouchResult executeForResult() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] request = new JSONObject().put("ssid", apSsid).put("bssid", apBssid).put("password", apPassword)
                    .toString().getBytes(StandardCharsets.UTF_8);
            InetSocketAddress device = new InetSocketAddress(
                    InetAddress.getByName(System.getProperty("acplug.setup.host", "192.168.4.1")), DEVICE_PORT);
            byte[] buf = new byte[512];
            long left;
            while (!Thread.currentThread().isInterrupted() && (left = end - System.currentTimeMillis()) > 0) {
                socket.send(new DatagramPacket(request, request.length, device));
                socket.setSoTimeout((int) Math.min(left, RESEND_MS));
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    JSONObject answer = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    return new Result(true, false, answer.getString("bssid"), InetAddress.getByName(answer.getString("ip")));
                } catch (SocketTimeoutException | JSONException e) {
                    // no (readable) answer yet: send again
                }
            }
        } catch (IOException | JSONException e) {
            // no route to the device: a failed run
        }
        return new Result(false, Thread.currentThread().isInterrupted(), null, null);
    }

    static final class Result implements IEsptouchResult {
        private final boolean suc, cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        public boolean isSuc() {
            return suc;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return address;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
