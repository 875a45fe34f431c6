/*
 * Callback interface that receives a single String result.
 */
package com.quabelio.smartplugtr;

public interface StringListener {
    void onResult(String result);
}
