package com.taltator.liberty.utils;

public class DataValidation {
    /**
     * True for null, "" and the text "null", as the server writes an absent value.
     */
    public static boolean isNullString(String value) {
        return value == null || value.isEmpty() || value.equalsIgnoreCase("null");
    }
}
