/*
 * Reads a whole file into memory and decrypts it with AES/CBC/PKCS7, using a key and IV picked
 * once at class load from AppConfig, with strings separate from those of the text cipher.
 * decryptData calls file2Bytes first, then decrypts the bytes in one doFinal call. A missing or
 * unreadable file, or a failed decryption, ends in a null return rather than an exception.
 */
package com.syvaro.common.utils;

import android.util.Log;

import com.syvaro.common.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESFileCrypt {
    public static  String KEY;
    private static  String IV;
    static{
        if (AppConfig.isFormal2){
            if (AppConfig.Language=="china") {
                KEY = "CnHwmlNhiOvz0695";
                IV = "CnFileAesIv20210";
            }else {
                KEY = "InVrjxZrpElc4951";
                IV = "InFileAesIv20210";
            }
        }else {
            KEY = "TeOqouZlmFrp4895";
            IV = "TeFileAesIv20210";
        }
    }

    private final static String KEY_ALGORITHM = "AES";
    /**
     * 默认的加密算法
     */
    private final static String AES_MODE = "AES/CBC/PKCS7Padding";

    public static byte[] decryptData(File file){
        byte[] datas = file2Bytes(file);
        byte[] decryptData = null;
        try {
            // getBytes() uses the platform default charset; each of these ASCII strings gives 16
            // bytes.
            byte[] raw = KEY.getBytes();
            SecretKeySpec key = new SecretKeySpec(raw, KEY_ALGORITHM);
            byte[] iv = IV.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // 初始化为解密
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            // The whole plaintext is produced by a single doFinal call, so the file's bytes and
            // its decrypted copy are in memory at the same time.
            decryptData = new SoftReference<byte[]>(cipher.doFinal(datas)).get();
        } catch (Exception e) {
            // A null from file2Bytes also lands here, because doFinal rejects a null array, so
            // decryptData returns null for it.
            e.printStackTrace();
        }
        return decryptData;
    }

    public static byte[] file2Bytes(File file)   {
        byte[] buffer = null;
        try {
            // A missing file gives null plus a warning log, not an exception.
            if(!file.exists()){
                Log.w("ContentValues", " file is not exist!");
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            // Reads in 1024-byte chunks; for example, a 2500-byte file takes reads of 1024, 1024
            // and 452 bytes before read returns -1.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } finally {
                // The finally block closes the input stream even when a read or write throws; the
                // IOException is then caught below and buffer stays null.
                fis.close();
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
