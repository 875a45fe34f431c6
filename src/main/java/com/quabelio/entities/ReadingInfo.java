/*
 * Holds one reading: a numbered slot, a double value, a location, city, title, status text and a
 * flagged mark. It is not Serializable, and every accessor just assigns or returns one field.
 */
package com.quabelio.entities;

public class ReadingInfo {
    private int slot;
    private double value;
    private String location;
    private String status;
    private String city;
    private String title;
    private boolean flagged;

    public int getSlot() {
        return slot;
    }

    /**
     * Any double is kept, including negative, NaN and infinite values, so formatting and range
     * checks are left to the caller.
     */
    public void setValue(double value) {
        this.value = value;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getLocation() {
        return location;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }
}
