/*
 * Holds a device firmware version as three parts and converts it to and from a dot-separated
 * string ordered view version, update code, product code. Every setter is private, so the parts
 * are set only through the constructor or the static parsing helper.
 */
package ixdevia.desaysportspatternts;

/**
 * 设备版本信息
 *
 * 由 <viewVersions>.<updateCode>.<productCode> 构成
 */
public class DeviceVersion {
    // 产品代码
    private String productCode;

    private void setProductCode(String ProductCode) {
        productCode = ProductCode;
    }

    public String getProductCode() {
        return productCode;
    }

    // 升级代码
    private int updateCode;

    private void setUpdateCode(int UpdateCode) {
        updateCode = UpdateCode;
    }

    public int getUpdateCode() {
        return updateCode;
    }

    // 版本号
    private String viewVersions;

    private void setViewVersions(String ViewVersions) {
        viewVersions = ViewVersions;
    }

    public String getViewVersions() {
        return viewVersions;
    }

    /**
     * 构造函数
     */
    public DeviceVersion(String ViewVersions, int UpdateCode, String ProductCode) {
        setProductCode(ProductCode);
        setUpdateCode(UpdateCode);
        setViewVersions(ViewVersions);
    }

    /**
     * 根据版本字符串得到手环版本信息
     */
    public static DeviceVersion getDeviceVersionFromString(String Version) {
        // Null or dot-free input returns this default, which formats back as "0.0.1". Otherwise
        // parts 0 to 2 are used and any further parts are ignored; e.g. "2.15.B521" gives view
        // "2", update 15 and product "B521". Fewer than three parts makes the array index throw,
        // and a non-numeric middle part makes parseInt throw NumberFormatException.
        DeviceVersion mDeviceVersion = new DeviceVersion("0", 0, "1");
        if (Version != null && Version.contains(".")) {
            String[] BandVersions = Version.split("\\.");
            mDeviceVersion = new DeviceVersion(BandVersions[0], Integer.parseInt(BandVersions[1]), BandVersions[2]);
        }
        return mDeviceVersion;
    }

    /**
     * 根据DeviceVersion得到版本字符串
     */
    public static String getVersionStringFromDeviceVersion(DeviceVersion deviceVersion) {
        // A null argument yields "1.0.0"; otherwise the parts are joined with dots in the same
        // order the parser reads them.
        String versionStr = "1.0.0";
        if (deviceVersion != null) {
            versionStr = deviceVersion.getViewVersions() + "." + deviceVersion.getUpdateCode() + "." + deviceVersion.getProductCode();
        }
        return versionStr;
    }

}
