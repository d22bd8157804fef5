// Decrypts the server's replies: hex of AES/CBC/NoPadding with MyConstants' key and iv, zero-padded.
package com.cybelio.etech.bjp17;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {

    /**
     * The input is hex, two digits per byte: "0a1b" becomes 0x0A and 0x1B. An odd trailing digit
     * is dropped by the integer division, and a non-hex pair throws NumberFormatException.
     */
    public byte[] decrypt(String code) throws Exception {
        code = code.trim();
        byte[] data = new byte[code.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(MyConstants.getKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(MyConstants.getIv().getBytes("UTF-8")));
        // With NoPadding the data length must be a multiple of 16 bytes, or doFinal throws.
        byte[] plain = cipher.doFinal(data);
        int end = plain.length;
        // Strips the sender's zero fill; any real trailing zero bytes are cut as well.
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(plain, end);
    }
}
