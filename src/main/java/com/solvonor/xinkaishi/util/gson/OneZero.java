/*
 * Wraps one serializable boolean flag; copy() returns a new instance holding the same value.
 */
package com.solvonor.xinkaishi.util.gson;

import java.io.Serializable;

public class OneZero implements Serializable
{

    public boolean raw;

    public OneZero copy()
    {
        OneZero copy = new OneZero();

        copy.raw=this.raw;
        return copy;
    }
}
