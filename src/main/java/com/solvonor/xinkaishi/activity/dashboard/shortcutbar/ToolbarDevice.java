/*
 * Keeps the list of bound device ids in the store reached through Global. It offers helpers to
 * query that list, add to it, and reduce any id list to the two bindable ids, FetalHeart and
 * WristStrap.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar;

import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarDevice implements Serializable {

    public boolean isSyncServer = false;
    public List<Long> deviceList = new ArrayList<>();


    public ToolbarDevice() {
    }



    public ToolbarDevice(boolean isSyncServer, List<Long> deviceList) {
        this.isSyncServer = isSyncServer;
        this.deviceList = deviceList;
    }


    /**
     * Scans the stored list and returns on the first match; a missing record or an empty list
     * counts as not bound.
     */
    public static boolean  hasBinded(long device) {

        boolean hasBinded = false;
        ToolbarDevice binding = Global.getToolbarDevice();
        if (binding != null && !CollectionUtil.isEmpty(binding.deviceList)) {
            for (long bind : binding.deviceList) {
                if (bind == device) {
                    hasBinded = true;
                    return hasBinded;
                }
            }
        }
        return hasBinded;
    }


    /**
     * Adds the id only if it is absent, so this path adds no duplicates, then writes the list
     * back.
     */
    public static void insertLocalDevice(long device) {
        if (!hasBinded(device))  {
            ToolbarDevice binding = Global.getToolbarDevice();
            binding.deviceList.add(device);
            Global.setToolBarDevice(binding);
        }
    }

    public static  List<Long> getFilterList(List<Long> list) {
        List<Long> bindingToolbars = new ArrayList<>();
        if (!CollectionUtil.isEmpty(list)) {
            for (Long toolbar : list) {
                // Comparing with the primitive constants unboxes each element, so this tests
                // values rather than references.
                if (toolbar == ToolBar.FetalHeart || toolbar == ToolBar.WristStrap) {
                    bindingToolbars.add(toolbar);
                }

            }
        }
        return bindingToolbars;
    }
}
