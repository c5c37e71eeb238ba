/*
 * Shared constants: photo limit, band debug switch, file provider authority, mail MIME type, and
 * package names checked to detect installed messaging apps.
 */
package com.solvonor.xinkaishi.app;

public interface KaishiConstant {
    int MAX_PHOTO_SIZE = 9;
    String ADMASTER_KEY = "12592";

    //蓝牙调试开关
    boolean BAND_DEBUG = false;

    String FILE_PROVIDER = "com.solvonor.xinkaishi.fileprovider";
    String MAIL_FORMART="message/rfc822";

    String MMS_PACKAGENAME = "com.android.mms";
    String WECHAT_PACKAGENAME = "com.tencent.mm";
    String QQ_PACKAGENAME = "com.tencent.mobileqq";
    String QQLITE_PACKAGENAME = "com.tencent.qqlite";
}
