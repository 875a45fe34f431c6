/*
 * Caches a selection row's title and status views, stored in the row view's tag.
 */
package com.quabelio.view;

import android.widget.TextView;

class SelectItemViewHolder
{
    public TextView titleView;
    public TextView statView;
    final ListSelectDialog dialog;

    SelectItemViewHolder(ListSelectDialog selectlistdialog)
    {
        dialog = selectlistdialog;
    }
}
