/*
 * Drives the running app under Robolectric from start to screen. After boot the message service
 * must be registered, discovery searches must rise within one 7 s period, and a push token must be
 * stored. Then a demo login must bring up the MQTT link. A report published on a local broker to
 * the plug's broadcast topic must then reach the DeviceInfo the app shows.
 */
package com.quabelio.smartplugtr;

import static com.quabelio.smartplugtr.Phone.*;
import static org.junit.Assert.*;

import cloud.CloudServer;
import cloud.Device;
import cloud.Devices;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.veldavik.aclibrary.MessageService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The service the app starts: discovery broadcasts, the MQTT link to the app's handler, the push token. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

    @Test
    public void serviceBroadcastsAndHandsMqttReportsToTheApp() throws Exception {
        boot();
        assertTrue(services.containsKey(MessageService.class.getName()));
        // The counter is sampled before the wait, so only searches made during the 7.5 s are
        // counted, and that span covers one full 7 s period.
        int before = Devices.searches;
        waitSeconds(7.5);
        assertTrue("a discovery datagram every 7 s", Devices.searches > before);
        assertFalse(PrefsHelper.getString(top(), "GcmToken", "").isEmpty());

        waitSeconds(0.5);
        type("login_email", CloudServer.DEMO_EMAIL);
        type("login_psw", CloudServer.DEMO_PASSWORD);
        tap("login", 1);
        // The connection finishes off the test thread, so this polls for up to 10 s and the assert
        // below reports a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!MessageService.connected && System.currentTimeMillis() < end) {
            waitSeconds(0.2);
        }
        assertTrue(MessageService.connected);

        // Takes the first device the app listed after login and looks up its simulated plug by
        // serial, so the report below uses a uuid the app knows.
        Device plug = Devices.bySerial(BaseActivity.devices.values().iterator().next().getSerialNumber());
        // A unique client id keeps this client from displacing the app's own MQTT session on the
        // same broker.
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), new MemoryPersistence());
        broker.connect();
        // The payload sets switch 1 and power 1234.5, the values the asserts at the end expect.
        String report = "{\"topic\":\"" + plug.uuid + "_bc\",\"data\":{\"fromUuid\":\"" + plug.uuid
                + "\",\"payload\":{\"switch\":1,\"power\":1234.5}}}";
        broker.publish(plug.uuid + "_bc", new MqttMessage(report.getBytes()));
        broker.disconnect();
        DeviceInfo shown = BaseActivity.devices.get(plug.serial);
        end = System.currentTimeMillis() + 5000;
        // 1234.5 is exact in binary, so a parsed value compares equal and the exact loop test
        // ends.
        while (shown.power != 1234.5 && System.currentTimeMillis() < end) {
            waitSeconds(0.1);
        }
        assertEquals(1234.5, shown.power, 0);
        assertEquals(1, shown.state);
    }
}
