package com.ixdevia.corn.blelab;

/**
 * 手环协议中的参数取值。
 */
public class BLEContentProvider {
    /**
     * 抬手亮屏：关闭
     */
    public static final int HANDUP_CLOSE = 0;
    /**
     * 抬手亮屏：左手佩戴
     */
    public static final int HANDUP_LEFT = 1;
    /**
     * 抬手亮屏：右手佩戴
     */
    public static final int HANDUP_RIGHT = 2;
}
