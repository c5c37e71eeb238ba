package com.solvonor.xinkaishi.activity.my.procreate;

/**
 * Tells the gender and birthday screens where the flow started, which decides add versus update
 * and where to navigate afterward.
 */
public enum FromScreenEnum {
    fromRegistration,//注册成功
    fromSettingChangeStatus,//改变状态
    fromDashboard,//加宝宝
    fromSettingChangeItem//修改宝宝性别或生日
}
