package com.alberia.vts.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the JSON of a request for its "data" field: AES/CBC/PKCS5Padding over the UTF-8 text,
 * then URL-safe Base64 without padding or line breaks, so the result is legal in a query string.
 * The server decodes it with the same key and IV.
 */
public class Encryption {

    private static final String KEY = "vtsRequestKey#16";
    private static final String IV = "vtsRequestIv#016";

    public static String encode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
