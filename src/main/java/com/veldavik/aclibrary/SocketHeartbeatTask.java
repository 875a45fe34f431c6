/*
 * Keeps a MessageSocket's link alive on a self-posting 2 s chain through its heartbeatHandler,
 * reading and writing the owner's lastActiveTime, heartbeatMissCount, host and port directly. A
 * dead link is reported once to the shared uiHandler as message 111 with the serial number.
 */
package com.veldavik.aclibrary;

import android.os.Message;

class SocketHeartbeatTask implements Runnable {

    final MessageSocket owner;

    SocketHeartbeatTask(MessageSocket owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This runs every 2 s. After more than 6 s without traffic it sends a heartbeat and counts
        // a miss. Replies reset the count, so two unanswered heartbeats (about 12 s of silence)
        // report 111 and end the chain.
        if (System.currentTimeMillis() - owner.lastActiveTime > 6000L) {
            // Moving the time stamp forward makes the next heartbeat wait another full 6 s instead
            // of going out on the next 2 s tick.
            owner.lastActiveTime = System.currentTimeMillis();
            owner.heartbeatMissCount++;
            owner.send(MessageService.heartbeatPacket);
            if (owner.heartbeatMissCount >= 2) {
                owner.heartbeatHandler.removeCallbacks(owner.heartbeatRunnable);
                owner.heartbeatMissCount = 0;
                Message socketMsg = MessageSocket.uiHandler.obtainMessage();
                socketMsg.what = 111;
                socketMsg.obj = owner.serialNumber;
                MessageSocket.uiHandler.sendMessage(socketMsg);
                // With host and port cleared, SendTask stops reconnecting.
                owner.host = null;
                owner.port = 0;
                return;
            }
        }
        owner.heartbeatHandler.postDelayed(owner.heartbeatRunnable, 2000L);
    }
}
