/*
 * Pairs a cached BindingDevice with a cached UserFetalHeartBean in one Serializable holder, with
 * no logic.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar;

import com.solvonor.xinkaishi.bean.UserFetalHeartBean;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;

import java.io.Serializable;

public class UnsyncDevice implements Serializable {

    public BindingDevice cacheBindingDevice;
    public UserFetalHeartBean cacheUserFetalHeartBean;
}
