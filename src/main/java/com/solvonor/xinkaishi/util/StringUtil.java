/*
 * Joins values into a delimited string and leaves out null and empty values, so no doubled,
 * leading or trailing delimiters appear.
 */
package com.solvonor.xinkaishi.util;

public class StringUtil {
    public static final String BAD_IMG_URL = "img/url";

    /**
     * The delimiter goes only before the second and later kept values: join(",", "a", null, "",
     * "b") gives a,b, and input with only empty or null values gives an empty string.
     */
    public static String join(final String delimiter, final Object... collection) {
        String del = "";
        StringBuilder sb = new StringBuilder();
        for (Object obj : collection) {

            String text = obj == null ? null : obj.toString();
            if (text != null && text.length() > 0) {
                sb.append(del).append(text);
                del = delimiter;
            }
        }
        return sb.toString();
    }

    /**
     * A String[] argument resolves to this overload, which gives the same result as the varargs
     * form.
     */
    public static String join(final String delimiter, final String[] collection) {
        String del = "";
        StringBuilder sb = new StringBuilder();
        for (String obj : collection) {

            String text = obj == null ? null : obj.toString();
            if (text != null && text.length() > 0) {
                sb.append(del).append(text);
                del = delimiter;
            }
        }
        return sb.toString();
    }
}
