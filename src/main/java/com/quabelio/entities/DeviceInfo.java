/*
 * Carries the state of one device as a mutable, Serializable bean: network address, identifiers,
 * power readings, pricing, firmware, messaging and light settings, plus the code and label
 * inherited from Information. Public fields are written directly, and private ones go through
 * accessors that only assign or return. The four identifier fields devSn, devType, serialNumber
 * and uuid differ: their getters and setters all synchronize on lock, so a value set on one thread
 * is seen by a getter on another.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class DeviceInfo extends Information implements Serializable {
    private String mac;
    private String ip;
    private int port;
    public double power;
    private String devSn;
    private String devType;
    private String serialNumber;
    private String uuid;
    private String token;
    public int state;
    /**
     * Unlike AccountInfo, selection here is private and goes through setSelected and isSelected.
     */
    private boolean selected;
    public boolean online;
    public double irms, urms;
    private String location;
    private String country;
    private double price;
    private String currency;
    public String swVersion;
    /** Newest firmware version the cloud offers for this device type. */
    public String fwVersion;
    public boolean reset, activated;
    public int remaining;
    public String msg;
    public byte msgType;
    public long sendTime, sendMsgTime;
    public boolean hidden, visible;
    private boolean enabled;
    private int level;
    private int rfOutlet;
    public boolean locked;
    public boolean pending;
    /**
     * The colour, mode and brightness channels are stored as longs with no range check, and bri is
     * kept apart from the int brightness field below.
     */
    private long red, blue, green, mode, bri;
    /**
     * Starts true, so a new device counts as notifiable until this is set otherwise.
     */
    public boolean notifiable = true;
    // Guards devSn, devType, serialNumber and uuid.
    byte lock[] = new byte[0];
    /**
     * These three start at non-zero defaults (2, 100 and 50), and their setters accept any int
     * without clamping.
     */
    private int rfOutletState = 2;
    private int brightness = 100;
    private int ratio = 50;
    public int priority, timerAction;
    public String extraInfo;
    public boolean updateAvailable, upgrading;
    public long lastSeen;

    public int getBrightness() {
        return brightness;
    }

    /**
     * power is also public, so writing the field directly has the same effect as calling this
     * setter.
     */
    public void setPower(double power) {
        this.power = power;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setBri(long bri) {
        this.bri = bri;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRatio() {
        return ratio;
    }

    /**
     * Price and currency are separate fields with no link kept between them, and any double is
     * stored, including negative values and NaN.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRed(long red) {
        this.red = red;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBlue(long blue) {
        this.blue = blue;
    }

    public void setDevSn(String devSn) {
        // Setting under lock pairs with getDevSn taking the same monitor, which is what makes the
        // new value visible to other threads.
        synchronized (lock) {
            this.devSn = devSn;
        }
    }

    public void setRfOutletState(int rfOutletState) {
        this.rfOutletState = rfOutletState;
    }

    public void setGreen(long green) {
        this.green = green;
    }

    public void setDevType(String devType) {
        synchronized (lock) {
            this.devType = devType;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRfOutletState() {
        return rfOutletState;
    }

    public void setRfOutlet(int rfOutlet) {
        this.rfOutlet = rfOutlet;
    }

    public void setMode(long mode) {
        this.mode = mode;
    }

    /**
     * uuid shares one lock with the other three identifier fields, so setting it briefly blocks
     * readers of those fields too.
     */
    public void setUuid(String uuid) {
        synchronized (lock) {
            this.uuid = uuid;
        }
    }

    public int getRfOutlet() {
        return rfOutlet;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getBri() {
        return bri;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getRed() {
        return red;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getBlue() {
        return blue;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getGreen() {
        return green;
    }

    public void setSerialNumber(String serialNumber) {
        synchronized (lock) {
            this.serialNumber = serialNumber;
        }
    }

    public long getMode() {
        return mode;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getDevSn() {
        synchronized (lock) {
            return devSn;
        }
    }

    public String getDevType() {
        synchronized (lock) {
            return devType;
        }
    }

    public String getUuid() {
        synchronized (lock) {
            return uuid;
        }
    }

    public String getToken() {
        return token;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLocation() {
        return location;
    }

    /**
     * For a new instance the output begins DeviceInfo{mac='null', IP='null', PORT=0, power=0.0,
     * and later shows state=0, choose=false and online=false.
     */
    @Override
    public String toString() {
        // The keys differ from the field names: "choose" for selected, "serial" for serialNumber,
        // and upper-case IP, PORT, IRMS and URMS. Fields from notifiable onward, the light fields
        // and the inherited code and label are not printed. Null strings print as null inside the
        // quotes.
        return "DeviceInfo{" +
                "mac='" + mac + '\'' +
                ", IP='" + ip + '\'' +
                ", PORT=" + port +
                ", power=" + power +
                ", devsn='" + devSn + '\'' +
                ", devtype='" + devType + '\'' +
                ", serial='" + serialNumber + '\'' +
                ", uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                ", state=" + state +
                ", choose=" + selected +
                ", online=" + online +
                ", IRMS=" + irms +
                ", URMS=" + urms +
                ", location='" + location + '\'' +
                ", country='" + country + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", swversion='" + swVersion + '\'' +
                ", reset=" + reset +
                ", activated=" + activated +
                ", remaining=" + remaining +
                ", msg='" + msg + '\'' +
                ", msgtype=" + msgType +
                ", sendtime=" + sendTime +
                ", sendmsgtime=" + sendMsgTime +
                '}';
    }

    public String getCountry() {
        return country;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSerialNumber() {
        // Reading under lock returns the latest value passed to setSerialNumber from any thread.
        synchronized (lock) {
            return serialNumber;
        }
    }
}
