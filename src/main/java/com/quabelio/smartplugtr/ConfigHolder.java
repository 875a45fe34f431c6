/*
 * Holds one shared DefaultSettings, built from DefaultSettings.appContext when the class first
 * initializes.
 */
package com.quabelio.smartplugtr;

class ConfigHolder {
    static final DefaultSettings defaultSettings = new DefaultSettings(DefaultSettings.appContext);
}
