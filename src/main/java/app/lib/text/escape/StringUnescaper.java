/*
 * Turns Java escape sequences back into characters via Commons Text.
 */
package app.lib.text.escape;

import org.apache.commons.text.StringEscapeUtils;

public class StringUnescaper {

    public static String unescapeJava(String value) {
        return StringEscapeUtils.unescapeJava(value);
    }
}
