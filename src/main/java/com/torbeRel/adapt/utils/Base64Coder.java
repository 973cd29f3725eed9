/*
 * Decodes standard Base64 text, given as a char array, into bytes.
 */
package com.torbeRel.adapt.utils;

import java.util.Base64;

public class Base64Coder {
    public static byte[] decode(char[] in) {
        return Base64.getDecoder().decode(new String(in));
    }
}
