package com.velberia.desikahani.desibhabhi.retrofit;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The request object: its JSON form, plus method_name and the method's own fields, is sent
 * Base64-encoded.
 */
public class API {

    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
