/*
 * Pushes the group fragment's current list into its adapter, then closes the fragment's dialog;
 * the null check covers runs where no dialog was built.
 */
package com.quabelio.smartplugtr.fragment;

class DismissDialogRunnable implements Runnable {
    final GroupMainFragment fragment;

    DismissDialogRunnable(GroupMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.setItems(fragment.groups);
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
    }
}
