/*
 * Declares one method, cancel, for objects whose work can be stopped.
 */
package com.solvonor.xinkaishi.activity.base;

public interface Cancelable {

  public void cancel();

}
