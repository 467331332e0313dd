/*
 * Routes debug-level messages to android.util.Log through one static call.
 */
package com.softkeys.keyboard.utils;

import android.util.Log;

public class LOG {

    public static void CustomLog(String tag, String message) {
        Log.d(tag, message);
    }
}
