/*
 * Ties a text and a timestamp to an Android View; the constructor sets the three public fields,
 * and they can be reassigned later.
 */
package com.quabelio.entities;

import android.view.View;

public class ViewItem {
    public String text;
    public long timestamp;
    public View view;

    public ViewItem(String _text, View _view, long _time, int _type) {
        this.text = _text;
        this.view = _view;
        this.timestamp = _time;
    }
}
