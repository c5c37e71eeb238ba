/*
 * Stand-in for the province/city picker library (com.h3c.shengshiqu), which Maven Central does
 * not serve. Holds a small table of provinces and their cities. The app reads the two private
 * fields by reflection, so their names must stay mProvinceDatas and mCitisDatasMap.
 */
package com.h3c.shengshiqu.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProvinceDataLoader {
    private static ProvinceDataLoader sInstance;

    private String[] mProvinceDatas;
    private Map<String, String[]> mCitisDatasMap = new LinkedHashMap<>();

    private ProvinceDataLoader() {
        put("北京市", "北京市");
        put("上海市", "上海市");
        put("天津市", "天津市");
        put("重庆市", "重庆市");
        put("广东省", "广州市", "深圳市", "珠海市", "佛山市", "东莞市");
        put("江苏省", "南京市", "苏州市", "无锡市", "常州市");
        put("浙江省", "杭州市", "宁波市", "温州市", "绍兴市");
        put("四川省", "成都市", "绵阳市", "乐山市");
        put("湖北省", "武汉市", "宜昌市", "襄阳市");
        mProvinceDatas = mCitisDatasMap.keySet().toArray(new String[0]);
    }

    private void put(String province, String... cities) {
        mCitisDatasMap.put(province, cities);
    }

    public static synchronized ProvinceDataLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ProvinceDataLoader();
        }
        return sInstance;
    }

    public String[] getProvinces() {
        return mProvinceDatas;
    }

    public String[] getCities(String province) {
        return mCitisDatasMap.get(province);
    }
}
