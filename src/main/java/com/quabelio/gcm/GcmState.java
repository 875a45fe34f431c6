/*
 * Static flags that track GCM registration progress across the whole process; they go back to
 * false whenever the process restarts.
 */
package com.quabelio.gcm;

public class GcmState {
    public static boolean tokenRegistered = false;
    public static boolean topicSubscribed = false;
    public static boolean tokenRefreshNeeded = false;
    public static boolean appIdRegistered = false;
}
