/*
 * Posts an empty message from the scheduler thread so the redraw happens on the handler's thread.
 */
package com.quabelio.adapter;

class DeviceRefreshTask implements Runnable {
    final DeviceAdapter owner;

    DeviceRefreshTask(DeviceAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.sendEmptyMessage(0);
    }

}
