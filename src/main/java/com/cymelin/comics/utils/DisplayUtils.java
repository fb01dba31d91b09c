/*
 * Small static helpers that build URL query strings and read the display metrics of a context.
 */
package com.cymelin.comics.utils;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Map;

public class DisplayUtils {

    /**
     * {"a", "b"} gives "?include=a,b".
     */
    public static String buildIncludes(String[] includes) {
        // The names are joined as given, without encoding. An empty array gives "?include=" alone.
        return "?include=" + String.join(",", includes);
    }

    /**
     * Gives "?k1=v1&k2=v2" with keys and values URL-encoded.
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first pair gets "?" and each later pair "&". An empty map gives an empty string.
            // Pair order follows the map's iteration order.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(Uri.encode(param.getKey()))
                    .append("=")
                    .append(Uri.encode(param.getValue()));
        }
        return query.toString();
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return getMetrics(context);
    }
}
