/*
 * Describes a group of devices on top of Information's code and label: a raw members Map plus
 * counters, flags and layout values (size, offset and position) that this class only stores.
 */
package com.quabelio.entities;

import java.io.Serializable;
import java.util.Map;

public class GroupDevice extends Information implements Serializable {
    private Map members;
    public int count;
    public boolean switchSent, drawingPower, hasMembers, enabled;
    private int size;
    private int offset;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map show through getMembers.
     */
    public void setMembers(Map members) {
        this.members = members;
    }

    public int getSize() {
        return size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Map getMembers() {
        return members;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
