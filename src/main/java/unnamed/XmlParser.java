/*
 * Reads markup from the public reader, which must be set first, and reports it to the owner as
 * callbacks. A caller alternates parseText, which consumes input up to and including the next '<',
 * with parseTag, which consumes the rest of that tag through '>'. Text goes to characters, opening
 * tags go to startElement with an attribute table, and closing or self-closing tags go to
 * endElement. A false result from endElement becomes -10.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/** MarkupParser 的词法器: 逐个读出文本与标签, 回调 startElement / characters / endElement */
public final class XmlParser {
    public Reader reader;
    private final MarkupParser owner;

    public XmlParser(MarkupParser owner) {
        this.owner = owner;
    }

    private int read() throws IOException {
        return reader.read();
    }

    /** 读到下一个 '<' 为止, 返回其前的文本; 读完则返回 null */
    public final String parseText() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = read()) != -1 && c != '<') {
            sb.append((char) c);
        }
        String text = sb.toString();
        if (text.length() > 0) {
            owner.characters(text);
        }
        // Null marks end of input, even when text was read and already delivered.
        return c == -1 ? null : text;
    }

    /** 读 '<' 之后的标签; 根元素结束时返回 -1 (处理失败 -10), 否则返回 0 */
    public final int parseTag() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c = read();
        // Declarations, comments and CDATA are read one char at a time until their terminator
        // appears; if input ends first, the result is -10.
        if (c == '!') {
            sb.append('!');
            while ((c = read()) != -1) {
                sb.append((char) c);
                String s = sb.toString();
                if (s.startsWith("![CDATA[") || s.startsWith("![cdata[")) {
                    if (s.endsWith("]]>")) {
                        owner.characters(s.substring(0, s.length() - 1));
                        return 0;
                    }
                } else if (s.startsWith("!--")) {
                    // The length check stops "<!-->" from counting as closed, because "!--"
                    // followed by '>' already ends with "-->".
                    if (s.length() > 4 && s.endsWith("-->")) {
                        return 0;
                    }
                } else if (c == '>') {
                    return 0;
                }
            }
            return -10;
        }
        boolean quoted = false;
        char quote = 0;
        // A '>' inside a quoted attribute value does not end the tag, and a quote closes only on
        // the same quote character.
        while (c != -1 && (quoted || c != '>')) {
            if (quoted && c == quote) {
                quoted = false;
            } else if (!quoted && (c == '"' || c == '\'')) {
                quoted = true;
                quote = (char) c;
            }
            sb.append((char) c);
            c = read();
        }
        if (c == -1) {
            return -10;
        }
        String tag = sb.toString().trim();
        if (tag.startsWith("?")) {
            return 0;
        }
        if (tag.startsWith("/")) {
            return endTag();
        }
        boolean empty = tag.endsWith("/");
        if (empty) {
            tag = tag.substring(0, tag.length() - 1).trim();
        }
        int space = 0;
        while (space < tag.length() && tag.charAt(space) > ' ') {
            space++;
        }
        String name = tag.substring(0, space);
        // <br> is reported as the text "br" rather than as an element, so it never reaches
        // endElement.
        if (name.equalsIgnoreCase("br")) {
            owner.characters("br");
            return 0;
        }
        owner.startElement(name, parseAttributes(tag.substring(space)));
        return empty ? endTag() : 0;
    }

    private int endTag() {
        boolean ok = owner.endElement();
        return ok ? 0 : -10;
    }

    /**
     * Returns null when there is no '=', so startElement can receive null. Each key is the trimmed
     * text since the previous value. A quoted value runs to the matching quote, or to the end of
     * the string; an unquoted one runs to the next whitespace. For example, ' a="x y" b=2' gives
     * a→x y and b→2, and a repeated key keeps its last value.
     */
    private static Hashtable parseAttributes(String s) {
        Hashtable attrs = null;
        int i = 0;
        while (true) {
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                return attrs;
            }
            String key = s.substring(i, eq).trim();
            int start = eq + 1;
            while (start < s.length() && s.charAt(start) <= ' ') {
                start++;
            }
            if (start >= s.length()) {
                return attrs;
            }
            char q = s.charAt(start);
            int end;
            String value;
            if (q == '"' || q == '\'') {
                end = s.indexOf(q, start + 1);
                if (end < 0) {
                    end = s.length();
                }
                value = s.substring(start + 1, end);
                end++;
            } else {
                end = start;
                while (end < s.length() && s.charAt(end) > ' ') {
                    end++;
                }
                value = s.substring(start, end);
            }
            if (attrs == null) {
                attrs = new Hashtable();
            }
            attrs.put(key, value);
            // After an unterminated quote, end is one past the string, and min pulls it back in
            // range.
            i = Math.min(end, s.length());
        }
    }
}
