/*
 * Re-posts itself on the service's main-looper handler every 7 s. Each run sends its broadcast
 * from a new thread so the looper never blocks.
 */
package com.veldavik.aclibrary;

class DiscoveryTask implements Runnable {
    final MessageService service;

    DiscoveryTask(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new Thread(new UdpBroadcastTask(this)).start();
        // The chain stops only when MessageService.onDestroy removes this callback.
        service.handler.postDelayed(this, 7 * 1000);
    }

}
