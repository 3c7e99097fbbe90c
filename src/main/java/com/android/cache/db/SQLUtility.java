/*
 * Builds SQL selection strings whose ? placeholders are filled from selectionArgs.
 */
package com.android.cache.db;

public class SQLUtility {

    /**
     * "a=? AND b=? ..." for the given columns.
     */
    public static String getSelectionAnd(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append("=?");
        }
        // With no columns the result is an empty string; ("URL", "locale") gives "URL=? AND
        // locale=?".
        return sb.toString();
    }
}
