/*
 * Parses JSON text by recursive descent over the text and pos fields, which hold parse state only
 * during construction. Objects become instances with a Hashtable of fields, and arrays become
 * instances with a Vector of elements. Strings are unescaped, null becomes the private NULL
 * marker, and any other bare word (number, true, false) is stored as its raw text. The getters
 * read these values back, returning null for a missing key, JSON null or a value of the wrong
 * kind.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** JSON 值: 对象 (按键取值) 或数组 (按下标取值); 数字与布尔以字符串保存 */
public final class JsonResponse {
    /**
     * Marks JSON null so it can be stored in a Hashtable, which does not accept null values.
     */
    private static final Object NULL = new Object();
    private Hashtable fields;
    private Vector elements;
    private String text;
    private int pos;

    /**
     * The top-level value must be an object or an array, or IllegalArgumentException is thrown.
     * The parsed value's fields or elements are adopted, and the text is released.
     */
    public JsonResponse(String json) {
        this.text = json;
        this.pos = 0;
        Object value = parseValue();
        this.text = null;
        if (!(value instanceof JsonResponse)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        this.fields = ((JsonResponse) value).fields;
        this.elements = ((JsonResponse) value).elements;
    }

    private JsonResponse() {
    }

    public final boolean isNull(String key) {
        Object v = fields == null ? null : fields.get(key);
        return v == null || v == NULL;
    }

    public final String getString(String key) {
        Object v = fields == null ? null : fields.get(key);
        return v == null || v == NULL ? null : v.toString();
    }

    /**
     * Throws NumberFormatException for a missing, null or non-integer value, since parseInt then
     * gets null or the raw text.
     */
    public final int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    public final JsonResponse getEntry(String key) {
        Object v = fields == null ? null : fields.get(key);
        return v instanceof JsonResponse ? (JsonResponse) v : null;
    }

    /**
     * Same lookup as getEntry, because arrays are also JsonResponse instances.
     */
    public final JsonResponse getList(String key) {
        return getEntry(key);
    }

    /**
     * Element count for an array, key count for an object.
     */
    public final int size() {
        return elements != null ? elements.size() : fields != null ? fields.size() : 0;
    }

    /**
     * Elements that are strings or null come back as null. An index out of range, or a call on an
     * object, throws.
     */
    public final JsonResponse get(int index) {
        Object v = elements.elementAt(index);
        return v instanceof JsonResponse ? (JsonResponse) v : null;
    }

    public final String toString() {
        return elements != null ? elements.toString() : String.valueOf(fields);
    }

    private void skipSpace() {
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
    }

    /**
     * Skips whitespace, then consumes one character; reaching the end of the text throws.
     */
    private char next() {
        skipSpace();
        if (pos >= text.length()) {
            throw new IllegalArgumentException("unexpected end of JSON");
        }
        return text.charAt(pos++);
    }

    private Object parseValue() {
        char c = next();
        if (c == '{') {
            JsonResponse obj = new JsonResponse();
            obj.fields = new Hashtable();
            skipSpace();
            // Peeks for an empty object without consuming any other character.
            if (pos < text.length() && text.charAt(pos) == '}') {
                pos++;
                return obj;
            }
            while (true) {
                if (next() != '"') {
                    throw new IllegalArgumentException("expected key at " + pos);
                }
                String key = parseString();
                if (next() != ':') {
                    throw new IllegalArgumentException("expected : at " + pos);
                }
                obj.fields.put(key, parseValue());
                c = next();
                if (c == '}') {
                    return obj;
                }
                if (c != ',') {
                    throw new IllegalArgumentException("expected , at " + pos);
                }
            }
        }
        if (c == '[') {
            JsonResponse arr = new JsonResponse();
            arr.elements = new Vector();
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == ']') {
                pos++;
                return arr;
            }
            while (true) {
                arr.elements.addElement(parseValue());
                c = next();
                if (c == ']') {
                    return arr;
                }
                if (c != ',') {
                    throw new IllegalArgumentException("expected , at " + pos);
                }
            }
        }
        if (c == '"') {
            return parseString();
        }
        // A bare word starts at the character next() already consumed and runs up to a comma, a
        // closing bracket or whitespace; in [12,3] the first word is 12.
        int start = pos - 1;
        while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        return "null".equals(word) ? NULL : word;
    }

    private String parseString() {
        StringBuffer sb = new StringBuffer();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        // Reaching the end of the text without a closing quote fails.
        throw new IllegalArgumentException("unterminated string");
    }
}
