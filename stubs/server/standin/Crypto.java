// Stand-in for the app's backend, written for this project: the AES text/file ciphers the app uses and
// generated placeholder images (solid-colour PNGs).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class Crypto {
    public static final String TEXT_KEY = "CnTextAesKey2021", TEXT_IV = "CnTextAesIv20210";
    public static final String FILE_KEY = "CnFileAesKey2021", FILE_IV = "CnFileAesIv20210";

    private Crypto() {}

    private static byte[] aes(int mode, String key, String iv, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }

    /** Base64 (no wraps) of the text-key cipher bytes, as the app's text cipher produces. */
    public static String encryptText(String plain) {
        return Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, TEXT_KEY, TEXT_IV, plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptText(String b64) {
        byte[] raw = Base64.getMimeDecoder().decode(b64.trim());
        return new String(aes(Cipher.DECRYPT_MODE, TEXT_KEY, TEXT_IV, raw), StandardCharsets.UTF_8);
    }

    /** Raw cipher bytes of a whole file with the file key (no Base64). */
    public static byte[] encryptFile(byte[] plain) {
        return aes(Cipher.ENCRYPT_MODE, FILE_KEY, FILE_IV, plain);
    }

    public static byte[] decryptFile(byte[] cipher) {
        return aes(Cipher.DECRYPT_MODE, FILE_KEY, FILE_IV, cipher);
    }

    /** A colour picked from the name, spread around the hue circle (golden-ratio steps). */
    public static int colour(String name) {
        int h = 0;
        for (char ch : name.toCharArray()) h = h * 31 + ch;
        float hue = (float) ((Math.abs((long) h) * 0.6180339887) % 1.0);
        return Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xFFFFFF;
    }

    /** A solid-colour PNG. */
    public static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
