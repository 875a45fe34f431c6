/*
 * Holds one row's child views, looked up once when GroupMenuAdapter inflates the row and stored as
 * the row's tag, so rebinding, clicks and the touch listener reach them directly.
 */
package com.quabelio.adapter;

import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupViewHolder {
    final GroupMenuAdapter adapter;
    LinearLayout content;
    HorizontalScrollView scrollView;
    ImageView deleteButton;
    ImageView settingButton;
    ImageView stateIcon;
    TextView title;
    TextView timeLeft;
    LinearLayout menu;
    RelativeLayout rightLayout;
    ImageView warningIcon;

    GroupViewHolder(GroupMenuAdapter groupMenuAdapter) {
        adapter = groupMenuAdapter;
    }
}
