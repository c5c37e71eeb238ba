/*
 * Names the two image formats an ad entry's imgType can hold.
 */
package com.solvonor.xinkaishi.bean.advertisement;

public enum  AdImgType {
    png,gif
}
