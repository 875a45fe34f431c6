/*
 * Holds the parts of one notification (channel, title, body, icon and sound) as Serializable
 * strings that the setters store unchecked.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class NotificationMsg implements Serializable {
    /**
     * Any of these may be null, since no field gets a default value.
     */
    private String channel;
    private String title;
    private String body;
    private String icon;
    private String sound;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSound() {
        return sound;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getIcon() {
        return icon;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
