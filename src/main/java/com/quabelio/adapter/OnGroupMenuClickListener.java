/*
 * GroupMenuAdapter reports a row tap with the position tagged on the view.
 */
package com.quabelio.adapter;

import android.view.View;

public interface OnGroupMenuClickListener {
    void onMenuClick(int position, View v);
}
