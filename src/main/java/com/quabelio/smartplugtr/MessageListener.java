/*
 * Callback interface through which a receiver is handed an Android Message.
 */
package com.quabelio.smartplugtr;

import android.os.Message;

public interface MessageListener {
    void onMessage(Message message);
}
