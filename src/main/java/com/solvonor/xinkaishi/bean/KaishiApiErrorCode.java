/*
 * String constants for error codes, each equal to its own name.
 */
package com.solvonor.xinkaishi.bean;

public interface KaishiApiErrorCode {
    String InvalidPassword = "InvalidPassword";
    String NotFound = "NotFound";
}
