/*
 * Lists the three display slots an ActivityInfo entry can be assigned to.
 */
package com.solvonor.xinkaishi.bean.advertisement;

import java.io.Serializable;

public enum AdModule implements Serializable {
    fullScreen, popup, suspension
}
