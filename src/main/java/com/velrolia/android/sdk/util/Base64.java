package com.velrolia.android.sdk.util;

import java.io.IOException;

/**
 * Decodes the Base64 content of the SDK's assets (see FileUtil.getBase64Asset).
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 input: " + e.getMessage());
        }
    }
}
