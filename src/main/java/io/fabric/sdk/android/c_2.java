/*
 * Logger that forwards to android.util.Log and gates each message by a minimum level. Levels
 * follow Log's constants, from 2 for verbose to 6 for error. A message is written when the minimum
 * is at or below its level, or when Log.isLoggable allows the tag.
 */
package io.fabric.sdk.android;

import android.util.Log;

public class c_2 implements o {
    /**
     * Defaults to 4 (INFO), so info, warn and error pass, while debug and verbose need
     * Log.isLoggable for the tag.
     */
    private int minLevel;

    public c_2() {
        this.minLevel = 4;
    }

    public c_2(int level) {
        this.minLevel = level;
    }

    @Override
    public void a(String tag, String msg) {
        d(tag, msg, null);
    }

    @Override
    public void a(String tag, String msg, Throwable t) {
        if (a(tag, 5)) {
            Log.w(tag, msg, t);
        }
    }

    @Override
    public void b(String tag, String msg, Throwable t) {
        if (a(tag, 3)) {
            Log.d(tag, msg, t);
        }
    }

    public void c(String tag, String msg, Throwable t) {
        if (a(tag, 4)) {
            Log.i(tag, msg, t);
        }
    }

    public void d(String tag, String msg, Throwable t) {
        if (a(tag, 2)) {
            Log.v(tag, msg, t);
        }
    }

    @Override
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        if (a(tag, 6)) {
            Log.e(tag, msg, t);
        }
    }

    @Override
    public void a(int priority, String tag, String msg) {
        a(priority, tag, msg, false);
    }

    @Override
    public void a(int priority, String tag, String msg, boolean force) {
        // When force is set, the message is written whatever the level check says.
        if (force || a(tag, priority)) {
            Log.println(priority, tag, msg);
        }
    }

    @Override
    public boolean a(String tag, int level) {
        // Example: with minimum 4 and level 3 this is false unless the tag is loggable at debug.
        return this.minLevel <= level || Log.isLoggable(tag, level);
    }

    @Override
    public void d(String tag, String msg) {
        b(tag, msg, null);
    }

    @Override
    public void i(String tag, String msg) {
        c(tag, msg, null);
    }

    @Override
    public void w(String tag, String msg) {
        a(tag, msg, null);
    }
}
