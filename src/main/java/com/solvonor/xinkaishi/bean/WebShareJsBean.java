/*
 * Holds two display flags, one for a web page's share button and one for its customer-service
 * button.
 */
package com.solvonor.xinkaishi.bean;

public class WebShareJsBean {
    /**
     * 是否显示分享按钮
     */
    public boolean showShareBtn;
    public boolean showCustomerServiceBtn;
}
