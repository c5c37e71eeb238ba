package com.solvonor.xinkaishi.app.analytics;

import java.util.Map;

/**
 * One property of an analytics event, for MPHashMap.buildHashMap. The type arguments only name the
 * intended key and value types: the key is a String, the value any object, and the entry is always
 * a Map.Entry&lt;String, Object&gt;, the shape buildHashMap takes.
 */
public class MPEntry<K, V> implements Map.Entry<String, Object> {

    private final String key;
    /**
     * Not final: setValue replaces the value in place, while the key stays fixed.
     */
    private Object value;

    public MPEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        // Returns the value it replaced, as Map.Entry requires.
        Object old = this.value;
        this.value = value;
        return old;
    }
}
