package com.quabelio.entities;

/**
 * Reading holder. slot starts at 0, value at 0.0, flagged at false, and every string at null.
 */
public class ReadingInfo {
    private int slot;
    private double value;
    private String unit;
    private String status;
    private String note;
    private String title;
    private boolean flagged;

    public int getSlot() {
        return slot;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getUnit() {
        return unit;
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

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }
}
