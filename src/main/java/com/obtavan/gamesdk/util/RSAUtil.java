/*
 * Performs RSA with PKCS#1 v1.5 padding on strings. rsaEncrypt takes a Base64 X.509 public key and
 * returns Base64 ciphertext. rsaDecrypt takes a Base64 PKCS#8 private key and returns the
 * plaintext bytes as Base64. Either method prints the stack trace and returns null when key
 * parsing, padding or decoding fails.
 */
package com.obtavan.gamesdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtil {

    	/**
    	 *  RSA加密后的Base64Code转换为，接口所需要的格式
    	 */
    	public static String rsaEncrypt(String enstr,String encryptKey) {
    		byte[] publicKeyByte;
    		PublicKey pubKey;
    		String str = null;
    		try {
    			Cipher cipher;
    			publicKeyByte = Base64.decode(encryptKey, Base64.DEFAULT);
    			// Uses the platform default charset, which is UTF-8 on Android. One block holds at
    			// most the key size in bytes minus 11, for example 117 bytes for a 1024-bit key,
    			// and longer input makes doFinal throw.
    			byte[] utf8Enstr=enstr.getBytes();
    			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyByte);
    			KeyFactory keyFactory;
    			keyFactory = KeyFactory.getInstance("RSA");
    			pubKey = keyFactory.generatePublic(pubKeySpec);
    			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
    			byte[] rsaData = cipher.doFinal(utf8Enstr);
    			// Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so the
    			// result contains newline characters.
    			str = Base64.encodeToString(rsaData, Base64.DEFAULT);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return str;
    	}
    	
    	/**
    	 * 	RSA解密后的数据转换为Base64Code
    	 */
    	public static String rsaDecrypt(String destr,String decryptKey) {
    		byte[] privateKeyByte;
    		PrivateKey subKey;
    		String str = null;
    		try {
    			Cipher cipher;
    			// The key is Base64 PKCS#8 text and destr Base64 ciphertext, as rsaEncrypt gives. The
    			// output is the decrypted bytes re-encoded as Base64.
    			privateKeyByte = Base64.decode(decryptKey, Base64.DEFAULT);
    			byte[] utf8Destr=Base64.decode(destr, Base64.DEFAULT);
    			PKCS8EncodedKeySpec subKeySpec = new PKCS8EncodedKeySpec(privateKeyByte);
    			KeyFactory keyFactory;
    			keyFactory = KeyFactory.getInstance("RSA");
    			subKey = keyFactory.generatePrivate(subKeySpec);
    			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    			cipher.init(Cipher.DECRYPT_MODE, subKey);
    			byte[] rsaData = cipher.doFinal(utf8Destr);
    			str = Base64.encodeToString(rsaData, Base64.DEFAULT);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return str;
    	}
}
