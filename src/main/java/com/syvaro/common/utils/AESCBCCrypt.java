/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding, passing ciphertext around as
 * Base64 without line breaks. The key and IV are chosen once in the static block from
 * AppConfig.isFormal2 and AppConfig.Language. Both methods encode them as UTF-8, so aesDecrypt
 * only reverses output made with the same pair. Encryption passes every failure to the caller,
 * while decryption logs the listed exceptions and returns an empty string.
 */
package com.syvaro.common.utils;

import android.util.Base64;

import com.syvaro.common.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBCCrypt {

    private static final String CHARSET = "UTF-8";
    private static String KEY  = "";
    private static String IV   = "";
    static{
        if (AppConfig.isFormal2){
            if (AppConfig.Language=="china") {
                KEY = "CnBnthKakFbf4407";
                IV = "CnTextAesIv20210";
            }else {
                KEY = "InRxfrFbxShq3628";
                IV = "InTextAesIv20210";
            }
        }else {
            KEY = "TeZhikZyeBmc0804";
            IV = "TeTextAesIv20210";
        }
    }

    private static final String CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding";

    public static String aesEncrypt(String encText) throws Exception{
        Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);
        // Each shown key string has 16 characters, giving a 16-byte AES-128 key, and each IV
        // string gives the 16-byte IV that CBC needs.
        byte[] raw = KEY.getBytes(CHARSET);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes(CHARSET));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(encText.getBytes(CHARSET));
        // Example: 5 ASCII characters pad to one 16-byte block, which NO_WRAP encodes as 24 Base64
        // characters on a single line.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String encText) {
        String decrypted = "";
        try {
            byte[] raw = KEY.getBytes(CHARSET);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes(CHARSET));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
            // exception is not in the catch list below, so it reaches the caller.
            byte[] encrypted = Base64.decode(encText, Base64.NO_WRAP);
            decrypted = new String(cipher.doFinal(encrypted),CHARSET);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Stays "" after any caught failure, so an empty result looks the same as an empty
        // plaintext.
        return decrypted;
    }
}
