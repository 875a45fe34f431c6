/*
 * Holds one MqttHandler, created when this class is first loaded and shared as a static.
 */
package com.veldavik.aclibrary;

class MqttHandlerHolder {

    static final MqttHandler handlerInstance = new MqttHandler();
}
