/*
 * Holds one account's profile in memory: a name, nickname, avatar, email, phone, address, an int
 * level and a last-login long, each read and written through its own getter and setter. No
 * accessor checks its input, so null strings and any level, including zero or negative, are stored
 * as given.
 */
package com.quabelio.entities;

/**
 * Account record, not Serializable. selected is a public field with no accessor. lastLogin is a
 * plain long, stored and returned unchanged.
 */
public class AccountInfo {
    private String name;
    private int level;
    private String nickname;
    private String avatar;
    private String email;
    private String phone;
    private String address;
    private long lastLogin;
    public boolean selected;

    /**
     * Level is a bare int and this class keeps no range for it, so callers that rank or compare
     * accounts must handle whatever value was set.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public long getLastLogin() {
        return lastLogin;
    }
}
