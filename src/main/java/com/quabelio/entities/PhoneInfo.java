/*
 * Describes a phone as an int type, a name, a model, a uuid and a token, in a Serializable bean
 * whose accessors only store and return values.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class PhoneInfo implements Serializable {
    private int type;
    private String name;
    private String model;
    private String uuid;
    private String token;

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Null is stored as given, and nothing here checks the format or length of the identifier.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
