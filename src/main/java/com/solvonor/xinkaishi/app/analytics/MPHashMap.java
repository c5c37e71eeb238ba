/*
 * Fills a HashMap from Map.Entry varargs, appending either to this map, which is returned for
 * chaining, or to a new one; a repeated key keeps its last value.
 */
package com.solvonor.xinkaishi.app.analytics;

import java.util.HashMap;
import java.util.Map;

public class MPHashMap<K,V> extends HashMap {

    public MPHashMap addEntry(Map.Entry<K,V>... listentry){
        for(Map.Entry<K, V> entry : listentry){
            put(entry.getKey(),entry.getValue());
        }
        return this;
    }

    public static MPHashMap buildHashMap(Map.Entry<String, Object>... listentry) {

        MPHashMap<String,Object> hashMap = new MPHashMap<String,Object>();

        // A null varargs array yields an empty map.
        if(listentry!=null){
            for(Map.Entry<String, Object> entry : listentry){
                hashMap.put(entry.getKey(),entry.getValue());
            }
        }


        return hashMap;
    }
}
