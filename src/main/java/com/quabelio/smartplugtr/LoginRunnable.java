/*
 * Calls sendLoginRequest on the LoginActivity it was built with, on whichever thread runs it, so
 * the login request can be handed to a Handler or an executor.
 */
package com.quabelio.smartplugtr;

/**
 * Fetches the account's devices with the stored credentials.
 */
class LoginRunnable implements Runnable {
    final LoginActivity activity;

    LoginRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendLoginRequest();
    }
}
