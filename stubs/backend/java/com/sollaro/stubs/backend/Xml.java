// Part of the replacement backend (see BackendServer): writing XML.
package com.sollaro.stubs.backend;

public class Xml {
    public static String text(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An attribute list from name/value pairs; null values are left out. */
    public static String attrs(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(' ').append(pairs[i]).append("=\"").append(text(pairs[i + 1])).append('"');
            }
        }
        return sb.toString();
    }

    public static String result(int errorNumber) {
        return "<Result errorNumber=\"" + errorNumber + "\"/>";
    }
}
