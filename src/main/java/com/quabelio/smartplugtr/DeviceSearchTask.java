/*
 * Runs one UDP discovery round on a worker thread and posts each reply to the main thread through
 * a Handler. A fresh broadcast socket sends the shared discovery payload once, then reads replies
 * in a loop until a read times out or fails. Each reply is decoded as UTF-8, trimmed, and
 * delivered to the handler, which receives every reply of the round.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;

import com.veldavik.aclibrary.MessageService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * One device search at once (besides MessageService's every 7 s): MessageService.broadcastData to
 * the discovery address, port 8925; each answer that comes within 3 s goes to handler as 101 with
 * its JSON text, as the service passes them on.
 */
class DeviceSearchTask implements Runnable {
    final Handler handler;

    DeviceSearchTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // The timeout applies to each receive, not to the whole round, so every reply restarts
            // the 3 s wait.
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(MessageService.broadcastData, MessageService.broadcastData.length,
                    InetAddress.getByName(System.getProperty("acplug.discovery.host", "255.255.255.255")), 8925));
            // Replies longer than 1024 bytes are cut to the buffer size. The buffer is reused
            // safely because each reply is copied into a String before the next receive.
            byte[] buffer = new byte[1024];
            // This loop has no exit of its own. The round ends only when receive throws, which
            // includes the SocketTimeoutException.
            while (true) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                handler.obtainMessage(101,
                        new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim()).sendToTarget();
            }
        } catch (IOException e) {
            // the 3 s are over (or there is no network): the search ends
        } finally {
            if (socket != null) {
                // The socket is closed on every exit path, including when setup fails after it was
                // created.
                socket.close();
            }
        }
    }
}
