/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, turns the cipher bytes into text with
 * a Base64Encoder, and gzips that text into the returned byte array. One shared instance, reached
 * through getInstance, builds the key on the first encrypt call and keeps it in mKey for every
 * later call.
 */
package com.alvotec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesEncryptor {

    /**
     * Null until the first encrypt call, which builds it once; later calls reuse the same key
     * object.
     */
    private SecretKeySpec mKey;
    private static AesEncryptor mInstance = new AesEncryptor();

    private AesEncryptor() {
    }

    public static AesEncryptor getInstance() {
        return mInstance;
    }

    /**
     * Returns null for null or empty input instead of an empty array; otherwise the text is
     * written as UTF-8 into an in-memory gzip stream.
     */
    private static byte[] gzip(String input) {
    	byte[] empty_bytes = null;
    	
        if (input != null && input.length() != 0) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = null;
            try {
                gzipStream = new GZIPOutputStream(byteStream);
                gzipStream.write(input.getBytes("utf-8"));
                // Closing the gzip stream writes its final block and trailer, so this must happen
                // before toByteArray; after an IOException, whatever bytes were already written
                // are returned.
                gzipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return byteStream.toByteArray();
        } else {
	    	return empty_bytes;            
        }
    }

	/**
	 * A null argument throws NullPointerException at getBytes; cipher setup and padding errors are
	 * passed on to the caller as the declared exceptions.
	 */
	public final byte[] encrypt(String toBeEncryptedString) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.mKey == null) {
            // The key text is truncated or zero-padded to 16 bytes (AES-128)
            byte[] keyBytes = "YOUR_AES_KEY_HERE".getBytes();
            // For example, a 20-byte key text keeps bytes 0 to 15, while a 10-byte one leaves
            // bytes 10 to 15 as zero.
            byte[] paddedKey = new byte[16];
            int i;
            for (i = 0; (i < keyBytes.length) && (i < paddedKey.length); i++) {
                paddedKey[i] = keyBytes[i];
            }
            this.mKey = new SecretKeySpec(paddedKey, "AES");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same 16 IV bytes are used on every call, so equal input strings give equal output.
        IvParameterSpec ivSpec = new IvParameterSpec("0102030405060708".getBytes());
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, this.mKey, ivSpec);
		// getBytes here uses the platform default charset, unlike gzip, which uses UTF-8; PKCS5
		// pads up to the next multiple of 16 bytes, so 5 input bytes give 16 cipher bytes and 16
		// give 32.
		byte[] enc_bytes = cipher.doFinal(toBeEncryptedString.getBytes());

        // The cipher text is Base64-encoded, then gzipped
        Base64Encoder Encoder = new Base64Encoder();
        String enc_str = Encoder.encode(enc_bytes);
		byte[] enc_gzip = gzip(enc_str);
        return enc_gzip;
    }
}
