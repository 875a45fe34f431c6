package com.quabelio.view;

import java.util.List;

/**
 * Listener notified when the selection in a {@link ListSelectDialog} is
 * confirmed.
 */
public interface SelectConfirmListener
{
    /**
     * Called when a click triggers the confirm event.
     * @param dialog {@link ListSelectDialog} the dialog fired the event.
     * @param items List of items.
     */
    void onClick(ListSelectDialog dialog, List items);
}
