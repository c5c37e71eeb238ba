/*
 * Single-method contract that takes the priority, tag and message of one entry.
 */
package com.solvonor.xinkaishi.util.log;

/**
 * 输出Log
 */
public interface LogStrategy {

    void log(int priority, String tag, String message);
}
