/*
 * Pairs an int code and a label with an active flag, set through the three-argument constructor or
 * through the setters.
 */
package com.quabelio.entities;

public class StatusRecord {
    private int code;
    private String label;
    private boolean active;

    public StatusRecord() {
    }

    /**
     * statusCode is stored as code and msg as label.
     */
    public StatusRecord(int statusCode, String msg, boolean active) {
        this.code = statusCode;
        this.label = msg;
        this.active = active;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getLabel() {
        return label;
    }
}
