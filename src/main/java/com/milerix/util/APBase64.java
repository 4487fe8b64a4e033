package com.milerix.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of texts, as the legacy URL builder sends its values.
 */
public class APBase64 {

    /**
     * Standard Base64 (no line breaks) of the text's UTF-8 bytes, e.g. "abc" gives "YWJj".
     */
    public static String encodeStrtoStr(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
