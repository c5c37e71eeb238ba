/*
 * Pairs a filter check on priority and tag with a call that logs the message.
 */
package com.solvonor.xinkaishi.util.log;

public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);

}
