/*
 * Wraps the platform's javax.crypto ciphers for Triple DES (ECB and CBC, PKCS7 padding) and single
 * DES (ECB, PKCS5 padding), plus Android Base64 helpers. The string pairs des3encrypt/des3decrypt
 * and encrypt/decrypt turn text into bytes with the platform default charset, run the byte-level
 * cipher method, and Base64-encode the result; decryption reverses these steps. A value must
 * therefore be decrypted by the same pair, with the same key string, that encrypted it. Every call
 * builds a fresh key and Cipher, so calls share no state.
 */
package com.obtavan.gamesdk.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtil {

	// 3DES加密
	public static String des3encrypt(String message, String keyString) {
		// The key string's default-charset bytes go to DESedeKeySpec, which needs at least 24
		// bytes; a shorter key fails inside des3EncodeECB, and the error is rethrown there.
		byte[] cipherText = des3EncodeECB(keyString.getBytes(),
				message.getBytes());
		// Base64.DEFAULT inserts line breaks into long output, and base64Decode uses the same
		// flag, so the output of des3encrypt decodes back in des3decrypt.
		return base64Encode(cipherText);
	}

	// 3DES解密
	public static String des3decrypt(String message, String keyString)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Reverses des3encrypt: Base64 text back to cipher bytes, which are then decrypted with
		// the same key string.
		byte[] cipherText = base64Decode(message);
		byte[] clearText = des3DecodeECB(keyString.getBytes(), cipherText);
		// Decoded with the platform default charset, matching the getBytes call in des3encrypt.
		return new String(clearText);
	}

	/**
	 * ECB加密,不要IV
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            明文
	 * @return 密文
	 */
	public static byte[] des3EncodeECB(byte[] key, byte[] data) {
		// Checked exceptions from key or cipher setup are passed to rethrow, which throws them
		// unchanged without this method declaring them, so callers receive the original exception
		// type.
		try {
			// DESedeKeySpec reads only the first 24 bytes of key, and extra bytes are ignored.
			DESedeKeySpec spec = new DESedeKeySpec(key);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			SecretKey deskey = keyfactory.generateSecret(spec);
			// ECB takes no IV, so init gets only the key; output is the input rounded up to the
			// next multiple of 8 bytes, for example 10 bytes give 16, and 8 bytes also give 16
			// because padding always adds at least one byte.
			Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			return cipher.doFinal(data);

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * ECB解密,不要IV
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            密文
	 * @return 明文
	 */
	public static byte[] des3DecodeECB(byte[] key, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		DESedeKeySpec spec = new DESedeKeySpec(key);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// Throws IllegalBlockSizeException when data is not a multiple of 8 bytes, and
		// BadPaddingException when the padding check fails, as it usually does with the wrong key.
		return cipher.doFinal(data);

	}

	/**
	 * CBC加密
	 * 
	 * @param key
	 *            密钥
	 * @param keyiv
	 *            IV
	 * @param data
	 *            明文
	 * @return 密文
	 */
	public static byte[] des3EncodeCBC(byte[] key, byte[] keyiv, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DESedeKeySpec spec = new DESedeKeySpec(key);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
		// The IV must be 8 bytes, and des3DecodeCBC must get the same IV to recover the plaintext.
		IvParameterSpec ips = new IvParameterSpec(keyiv);
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		return cipher.doFinal(data);

	}

	/**
	 * CBC解密
	 * 
	 * @param key
	 *            密钥
	 * @param keyiv
	 *            IV
	 * @param data
	 *            密文
	 * @return 明文
	 */
	public static byte[] des3DecodeCBC(byte[] key, byte[] keyiv, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DESedeKeySpec spec = new DESedeKeySpec(key);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
		IvParameterSpec ips = new IvParameterSpec(keyiv);
		// The key and IV must match those given to des3EncodeCBC; a wrong IV alters only the first
		// block, while a wrong key usually fails the padding check.
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
		return cipher.doFinal(data);

	}
	
	/**
	 * 加密
	 * @param src 数据源
	 * @param keyString 密钥，长度至少8字节
	 * @return 返回加密后的数据
	 */
	
	public static byte[] desEncrypt(byte[] src,String keyString)
			throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
	// 随机数源
	SecureRandom sr = new SecureRandom();
	// 从原始密匙数据创建DESKeySpec对象
	DESKeySpec dks = new DESKeySpec(keyString.getBytes());
	// 创建一个密匙工厂，然后用它把DESKeySpec转换成
	// 一个SecretKey对象
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	// DESKeySpec uses only the first 8 key bytes and throws on fewer, so two key strings sharing
	// their first 8 bytes produce the same cipher.
	SecretKey securekey = keyFactory.generateSecret(dks);
	// Cipher对象实际完成加密操作
	Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	// 用密匙初始化Cipher对象
	cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
	// 现在，获取数据并加密
	return cipher.doFinal(src);
	}
	
	/**
	 * 解密
	 * @param src 数据源
	 * @param keyString 密钥，长度至少8字节
	 * @return 返回解密后的原始数据
	 */
	public static byte[] desDecrypt(byte[] src,String keyString)
			throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
	// 随机数源
	SecureRandom sr = new SecureRandom();
	// Key bytes come from the default charset, so encrypting and decrypting must run under the
	// same charset to derive the same key.
	byte[] rawKey = keyString.getBytes();
	// 从原始密匙数据创建一个DESKeySpec对象
    DESKeySpec dks = new DESKeySpec(rawKey);
    // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成
    // 一个SecretKey对象
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey securekey = keyFactory.generateSecret(dks);
    // Cipher对象实际完成解密操作
    Cipher cipher = Cipher.getInstance("DES");
    // 用密匙初始化Cipher对象
    cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
    // 真正开始解密操作
    return cipher.doFinal(src);
	}
	
    /**
     * Single-DES counterpart of des3encrypt: the text's default-charset bytes go through
     * desEncrypt and the result is Base64-encoded.
     */
    public static String encrypt(String src,String keyString) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException{
    	return base64Encode(desEncrypt(src.getBytes(),keyString));
    }
    
    
    /**
     * Reverses encrypt: the Base64 text is decoded, decrypted with the same key string, and turned
     * back into text in the default charset.
     */
    public static String decrypt(String message,String keyString) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException{
        byte[] bytesrc =base64Decode(message);
        return new String(desDecrypt(bytesrc,keyString));
    }
	
	
	/**
	 * base64 encode
	 * 
	 * @param bytes
	 * @return
	 */
	public static String base64Encode(byte[] bytes) {
		// Null passes through as null instead of throwing, so callers must check the result.
		if (bytes == null) {
			return null;
		}
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * base64 decode
	 * 
	 * @param base64Code
	 * @return
	 */
	public static byte[] base64Decode(String base64Code) {
		if(base64Code==null){
			return null;
		}
        return Base64.decode(base64Code, Base64.DEFAULT);

	}

	/**
	 * T is inferred as an unchecked type at the call site, so the compiler accepts throwing any
	 * Throwable here; the declared RuntimeException is never returned and only lets callers write
	 * throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}
}
