/*
 * Sends the shared broadcastData payload as a single UDP datagram, but only while
 * MessageService.state equals 100001. The socket and packet are statics on MessageService, built
 * once and reused by every later run.
 */
package com.veldavik.aclibrary;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpBroadcastTask implements Runnable {
    final DiscoveryTask task;

    UdpBroadcastTask(DiscoveryTask discoveryTask) {
        task = discoveryTask;
    }

    @Override
    public void run() {
        if (MessageService.state == 100001) {
            try {
                // The destination host comes from the acplug.discovery.host system property,
                // defaulting to the limited broadcast address, with port 8925. A change to the
                // property after creation has no effect.
                if (MessageService.socket == null) {
                    MessageService.socket = new DatagramSocket();
                    MessageService.packet = new DatagramPacket(
                            MessageService.broadcastData,
                            MessageService.broadcastData.length,
                            InetAddress.getByName(System.getProperty("acplug.discovery.host", "255.255.255.255")),
                            8925
                    );
                }
                MessageService.socket.send(MessageService.packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
