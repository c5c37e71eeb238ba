/*
 * Single-method contract receiving the priority, tag and message of one log entry.
 */
package com.solvonor.xinkaishi.util.log;

/**
 * 用来给Log加上自己的格式
 */

public interface FormatStrategy {

    void log(int priority, String tag, String message);
}
