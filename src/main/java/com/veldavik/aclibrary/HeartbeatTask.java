package com.veldavik.aclibrary;

class HeartbeatTask implements Runnable {
    final MessageService service;

    HeartbeatTask(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new Thread(new UdpBroadcastTask(this)).start();
        service.handler.postDelayed(this, 7 * 1000);
    }

}
