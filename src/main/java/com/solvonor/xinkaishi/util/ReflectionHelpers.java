package com.solvonor.xinkaishi.util;

import java.lang.reflect.Field;

/**
 * Reads private fields of library objects that have no getter (the Picasso downloader's http
 * client, the province picker's data).
 */
public class ReflectionHelpers {

    /**
     * The value of the named field, declared by the object's class or one of its superclasses;
     * null when there is no such field.
     */
    public static Object getField(Object object, String fieldName) {
        // The search starts at the runtime class, so when a subclass and a superclass both declare
        // the name, the subclass's field is the one read.
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // getDeclaredField sees only this class's own fields, so the search moves up one
                // class; past Object the type is null and the loop ends.
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
