package com.ogury.unity.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * @hide
 */
public class StringUtils {

    /**
     * Joins the strings, with the separator between each two.
     */
    public static String concat(List<String> strings, String separator) {
        return TextUtils.join(separator, strings);
    }
}
