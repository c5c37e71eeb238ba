/*
 * Null-safe collection helpers: an emptiness check, a per-element callback and a left fold.
 */
package com.solvonor.xinkaishi.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {
    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.size() == 0;
    }

    public static <T> void loopList(Collection<T> collection, Func<T> func) {
        if (!isEmpty(collection)) {
            for (T t : collection) {
                func.every(t);
            }
        }
    }

    public interface Func<T> {
        void every(T t);
    }

    /**
     * Folds left: result starts as null and each call's return value is passed to the next call,
     * so null or empty input returns null. For example, a func that returns t when result is null
     * and result otherwise keeps the first element.
     */
    public static <T> T find(List<T> list, Func2<T> func) {
        T result = null;
        if (!isEmpty(list)) {
            for (T t : list) {
                result = func.every(t, result);
            }
        }

        return result;
    }

    public interface Func2<T> {
        T every(T t, T result);
    }
}
