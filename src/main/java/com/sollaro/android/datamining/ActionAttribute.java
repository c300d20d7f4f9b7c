/*
 * Represents one named member of an action, with name object, target or context, and serializes it
 * as "name":{...}. Each optional field is written only when it is non-empty. Action appends these
 * members after its verb, each preceded by a comma.
 */
package com.sollaro.android.datamining;

public class ActionAttribute {

    public static String OBJECT_ATTRIBUTE = "object";
    public static String TARGET_ATTRIBUTE = "target";
    public static String CONTEXT_ATTRIBUTE = "context";
    public String id;
    public String name;
    public String objectType;
    private String viewFormat = "";
    private String newValue = "";


    public ActionAttribute(String name, String objectType, String id) {
        this.name = name;
        this.objectType = objectType;
        this.id = id;
    }

    public ActionAttribute(String name, String objectType, String id, String viewFormat) {
        this.name = name;
        this.objectType = objectType;
        this.id = id;
        this.viewFormat = viewFormat;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setViewFormat(String viewFormat) {
        this.viewFormat = viewFormat;
    }


    /**
     * Calls equals on objectType, id, viewFormat and newValue, so none of them may be null. For
     * example, context/page/News gives "context":{"objectType":"page","id":"News"}.
     */
    public String toJSON() {
        StringBuffer sb = new StringBuffer();

        sb.append("\"");
        sb.append(name);
        sb.append("\":{");

        if (!objectType.equals("")) {
            sb.append("\"objectType\":\"");
            sb.append(objectType);
            sb.append("\"");
        }

        // Only a quoted id passes through escape; an array id is inserted as given.
        if (!id.equals("")) {
            sb.append(",\"id\":");
            // ids given as a JSON array are written without quotes
            if (!id.startsWith("[")) {
                sb.append("\"");
                sb.append(escape(id));
            } else {
                sb.append(id);
            }
            if (!id.endsWith("]")) {
                sb.append("\"");
            }

        }
        if (!viewFormat.equals("")) {
            sb.append(",\"viewFormat\":\"");
            sb.append(viewFormat);
            sb.append("\"");
        }

        if (!newValue.equals("")) {
            sb.append(",\"newValue\":\"");
            sb.append(newValue);
            sb.append("\"");
        }

        sb.append("}");
        return sb.toString();

    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }


    public String toDebugString() {
        StringBuffer sb = new StringBuffer();

        sb.append(name);
        if (!objectType.equals("")) {
            sb.append(" type=" + objectType);
        }

        if (!id.equals("")) {
            // The id is cut to its first 100 characters; newValue is not shown.
            sb.append(" id=" + id.substring(0, Math.min(100, id.length())));
        }
        if (!viewFormat.equals("")) {
            sb.append(" viewFormat=" + viewFormat);
        }

        sb.append("\n");

        return sb.toString();

    }


}
