/*
 * Recognises supported band models by name and reports which feature set or base-model family each
 * name belongs to. Every check is an exact, case-sensitive String.equals against the name
 * constants. A null name gives false, or 0 for getDeviceBaseModel. The predicates are independent
 * of each other, so one name can be tested for acceptance, for its numeric family, and for
 * features such as heart rate, blood pressure, oxygen, sleep and the newer alarm format.
 */
package ixdevia.desaysportspatternts;

/**
 * 生产商类
 *
 * 多存放产品名字，名字一般同时用来作为产品识别码
 */
public class Producter {
    /**
     * Each constant is a device name compared verbatim, and a field name can differ from its
     * value; e.g. product_B107 holds "POLATB103" and product_F2d holds "Grand4", so search by
     * value when adding checks.
     */
    public static final String product_hyx = "HYX";

    public static final String product_fbc = "FITBANDC";

    public static final String product_F4c = "Fitband4S";

    public static final String product_Fitband2S = "Fitband2S";

    public static final String product_F2d = "Grand4";

    public static final String product_b103 = "B103";

    public static final String product_lev01 = "LEV01";

    public static final String product_SBSBC1 = "SBSBC1";

    public static final String product_B107 = "POLATB103";

    public static final String product_XKS_B1 = "Adore";

    public static final String product_XKS_B2 = "Adore+";

    public static final String product_b521 = "B521";

    public static final String product_b521a = "B521A";
    public static final String product_SPSFTHP = "SBSFTHP";
    public static final String product_WL = "WL010";
    public static final String product_B535 = "RunFit";

    public static final String product_B533 = "SPRINT HR";

    public static final String product_b522a = "B522A";

    public static final String product_b522 = "B522";

    public static final String product_B540 = "SB-310";

    public static final String product_Alcor = "Alcor";

    public static final String product_b502 = "B502";

    public static final String product_EFIL = "efil_t S1";

    public static final String product_SBSEFTH = "SBSEFTH";
    public static final String product_b502a = "B502A";
    public static final String product_malMart = "DS-B502";

    public static final String product_lifeFit = "LifeFit";

    public static final String product_D8 = "DS-D8";

    public static final String product_D6 = "DS-D6";

    public static final String product_D9 = "DS-D9";

    public static final String product_D6a = "D6A";

    /**
     * True for every one of the 31 name constants in this class and false for anything else,
     * including null and names differing only in case such as "b521". A new product constant has
     * to be added here to be accepted.
     */
    public static boolean isIxdeviaSportsDevice(String DeviceName) {
        boolean isOurDevice = false;
        if (DeviceName != null) {
            isOurDevice = DeviceName.equals(product_b521) ||
                    DeviceName.equals(product_b103) ||
                    DeviceName.equals(product_lev01) ||
                    DeviceName.equals(product_hyx) ||
                    DeviceName.equals(product_fbc) ||
                    DeviceName.equals(product_F4c) ||
                    DeviceName.equals(product_F2d) ||
                    DeviceName.equals(product_SBSBC1) ||
                    DeviceName.equals(product_B107) ||
                    DeviceName.equals(product_XKS_B1) ||
                    DeviceName.equals(product_b521a) ||
                    DeviceName.equals(product_SPSFTHP) ||
                    DeviceName.equals(product_WL) ||
                    DeviceName.equals(product_B533) ||
                    DeviceName.equals(product_XKS_B2) ||
                    DeviceName.equals(product_Fitband2S) ||
                    DeviceName.equals(product_b522) ||
                    DeviceName.equals(product_b522a) ||
                    DeviceName.equals(product_B535) ||
                    DeviceName.equals(product_EFIL) ||
                    DeviceName.equals(product_b502) ||
                    DeviceName.equals(product_B540) ||
                    DeviceName.equals(product_Alcor) ||
                    DeviceName.equals(product_SBSEFTH) ||
                    DeviceName.equals(product_b502a) ||
                    DeviceName.equals(product_malMart) ||
                    DeviceName.equals(product_lifeFit) ||
                    DeviceName.equals(product_D8) ||
                    DeviceName.equals(product_D6) ||
                    DeviceName.equals(product_D9) ||
                    DeviceName.equals(product_D6a);
        }
        return isOurDevice;
    }

    /**
     * 判断是否属于B52系列
     */
    public static boolean isB52Set(String DeviceName) {
        // Covers every name in the 502, 521 and 522 groups plus Fitband4S, Fitband2S and Grand4.
        // The 103 group, HYX, FITBANDC and D6A are outside it, so "Fitband4S" is in this set yet
        // getDeviceBaseModel returns 0 for it.
        return DeviceName != null &&
                (DeviceName.equals(product_b521) || DeviceName.equals(product_b522) ||
                        DeviceName.equals(product_b502)
                        || DeviceName.equals(product_b521a)
                        || DeviceName.equals(product_XKS_B2)
                        || DeviceName.equals(product_SPSFTHP)
                        || DeviceName.equals(product_WL) || DeviceName.equals(product_b522a)
                        || DeviceName.equals(product_EFIL) ||
                        DeviceName.equals(product_b502a) ||
                        DeviceName.equals(product_malMart) ||
                        DeviceName.equals(product_lifeFit) ||
                        DeviceName.equals(product_SBSEFTH) ||
                        DeviceName.equals(product_SBSEFTH) ||
                        DeviceName.equals(product_B540) ||
                        DeviceName.equals(product_Alcor) ||
                        DeviceName.equals(product_B535) ||
                        DeviceName.equals(product_B533) ||
                        DeviceName.equals(product_F4c) ||
                        DeviceName.equals(product_Fitband2S) ||
                        DeviceName.equals(product_D8) ||
                        DeviceName.equals(product_D6) ||
                        DeviceName.equals(product_D9) ||
                        DeviceName.equals(product_F2d));
    }

    public static boolean hasNoSleep(String DeviceName) {
        // Only "LEV01" returns true.
        return DeviceName != null && DeviceName.equals(product_lev01);
    }

    /**
     * 是否有心率
     */
    public static boolean hasHeartRate(String DeviceName) {
        // Matches the isB52Set names except the four 522-group names (B522, B522A, efil_t S1,
        // RunFit), and adds D6A. E.g. "B522" is in the B52 set but gets false here, while "D6A" is
        // in no base-model group yet returns true.
        return DeviceName != null &&
                (DeviceName.equals(product_b521) ||
                        DeviceName.equals(product_b502) ||
                        DeviceName.equals(product_B540) ||
                        DeviceName.equals(product_Alcor) ||
                        DeviceName.equals(product_b521a)
                        || DeviceName.equals(product_XKS_B2)
                        || DeviceName.equals(product_SPSFTHP)
                        || DeviceName.equals(product_WL)
                        || DeviceName.equals(product_b502a) ||
                        DeviceName.equals(product_malMart) ||
                        DeviceName.equals(product_lifeFit) ||
                        DeviceName.equals(product_SBSEFTH) ||
                        DeviceName.equals(product_B533) ||
                        DeviceName.equals(product_F4c) ||
                        DeviceName.equals(product_Fitband2S) ||
                        DeviceName.equals(product_D8) ||
                        DeviceName.equals(product_D6) ||
                        DeviceName.equals(product_D6a) ||
                        DeviceName.equals(product_D9) ||
                        DeviceName.equals(product_F2d));
    }

    /**
     * 是否有血压
     */
    public static boolean hasBlood(String DeviceName) {
        // Only "DS-D8" returns true, the same single name that hasOxygen accepts.
        return DeviceName != null &&
                (DeviceName.equals(product_D8));
    }

    /**
     * 根据名字得到base model
     *
     * @param DeviceName
     * @return
     */
    public static int getDeviceBaseModel(String DeviceName) {
        // The four group checks share no names, so at most one assignment runs and the order of
        // the ifs does not change the result; a name in none of them keeps 0. E.g. "DS-D8" is in
        // isModel521 and gives 4002, while "HYX" gives 0. If a name were added to two groups, the
        // last matching check would win.
        int model = 0;
        if (isModel502(DeviceName)) {
            model = DEVICE_BASE_MODEL_502;
        }
        if (isModel521(DeviceName)) {
            model = DEVICE_BASE_MODEL_521;
        }
        if (isModel522(DeviceName)) {
            model = DEVICE_BASE_MODEL_522;
        }
        if (isModel103(DeviceName)) {
            model = DEVICE_BASE_MODEL_103;
        }
        return model;
    }

    public static boolean isModel502(String DeviceName) {
        // Seven names form the 502 family, and isB52Set and hasHeartRate also accept all of them.
        return DeviceName != null &&
                (DeviceName.equals(product_b502) ||
                        DeviceName.equals(product_B540) ||
                        DeviceName.equals(product_Alcor) ||
                        DeviceName.equals(product_SBSEFTH) ||
                        DeviceName.equals(product_b502a) ||
                        DeviceName.equals(product_malMart) ||
                        DeviceName.equals(product_lifeFit));
    }

    public static boolean isModel521(String DeviceName) {
        // Nine names form the 521 family, including DS-D8, DS-D6 and DS-D9 but not D6A.
        return DeviceName != null &&
                (DeviceName.equals(product_b521) ||
                        DeviceName.equals(product_b521a) ||
                        DeviceName.equals(product_XKS_B2) ||
                        DeviceName.equals(product_SPSFTHP) ||
                        DeviceName.equals(product_WL) ||
                        DeviceName.equals(product_D8) ||
                        DeviceName.equals(product_D6) ||
                        DeviceName.equals(product_D9) ||
                        DeviceName.equals(product_B533));
    }

    public static boolean isModel522(String DeviceName) {
        // Four names form the 522 family, and none of them passes hasHeartRate.
        return DeviceName != null &&
                (DeviceName.equals(product_b522) || DeviceName.equals(product_b522a) ||
                        DeviceName.equals(product_EFIL) ||
                        DeviceName.equals(product_B535));
    }

    /**
     * Every 103-group name is also in isIxdeviaSportsDevice, but none of them is in isB52Set.
     */
    public static boolean isModel103(String DeviceName) {
        // Five names form the 103 family, which getDeviceBaseModel returns as 4004.
        return DeviceName != null &&
                (DeviceName.equals(product_b103) ||
                        DeviceName.equals(product_lev01) ||
                        DeviceName.equals(product_XKS_B1) ||
                        DeviceName.equals(product_B107) ||
                        DeviceName.equals(product_SBSBC1));
    }

    public static boolean isModelD6a(String DeviceName) {
        // True only for "D6A", which no base-model group contains.
        return DeviceName != null &&
                (DeviceName.equals(product_D6a));
    }

    public static boolean isModelD9(String DeviceName) {
        // Gives the same result as the one-line checks above: null gives false, otherwise an exact
        // match on "DS-D9".
        if (DeviceName == null) {
            return false;
        } else {
            return (DeviceName.equals(product_D9));
        }
    }

    /**
     * 是否有心率leno
     */
    public static boolean hasHeartRateLenovo(String DeviceName) {
        // Exactly the four D-series names: DS-D6, D6A, DS-D8 and DS-D9.
        return DeviceName != null &&
                (DeviceName.equals(product_D6) ||
                        DeviceName.equals(product_D6a) ||
                        DeviceName.equals(product_D8) ||
                        DeviceName.equals(product_D9));
    }

    public static boolean hasOxygen(String DeviceName) {
        return DeviceName != null && DeviceName.equals(product_D8);
    }


    /**
     * 是否使用新版闹钟
     */
    public static boolean isNewAlarms(String DeviceName) {
        // The D-series names except D6A, so "D6A" returns false here.
        return DeviceName != null &&
                (DeviceName.equals(product_D6) ||
                        DeviceName.equals(product_D8) ||
                        DeviceName.equals(product_D9));
    }

    /**
     * Family codes returned by getDeviceBaseModel, where 0 means no family matched. Codes 4001 to
     * 4004 go to 502, 521, 522 and 103, which is not the order the constants are declared in.
     */
    public static final int DEVICE_BASE_MODEL_103 = 4004;
    public static final int DEVICE_BASE_MODEL_502 = 4001;
    public static final int DEVICE_BASE_MODEL_521 = 4002;
    public static final int DEVICE_BASE_MODEL_522 = 4003;
}
