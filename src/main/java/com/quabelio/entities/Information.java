/*
 * Base bean holding an int code and a String label; because it is Serializable, these inherited
 * fields serialize along with DeviceInfo and GroupDevice.
 */
package com.quabelio.entities;

import java.io.Serializable;

public class Information implements Serializable {
    private int code;
    private String label;

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
