/*
 * Each test has the client utilities produce ciphertext and opens it with javax.crypto set up the
 * way QTServer sets up its side, or the reverse. A change to padding, mode, key length or Base64
 * handling on the client then fails here before it can break the handshake.
 */
package com.obtavan.gamesdk.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request protocol's crypto: the handshake sends the 3DES randkey RSA-encrypted with the
 * server's public key, then bodies and data travel as Base64 3DES with that key. The server side
 * here is plain JDK crypto, as a server would do it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCryptoTest {

	@Test
	public void handshakeRandKeyReachesServer() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// With a 1024-bit key and PKCS#1 padding, at most 117 bytes of plain text fit, and the
		// URL-encoded randkey line must stay under that.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		String pubkey = Base64.encodeToString(kp.getPublic().getEncoded(), Base64.DEFAULT);
		String key = RandomUtil.getRandomKey();

		String body = RSAUtil.rsaEncrypt("randkey=" + EncoderUtil.encode(key), pubkey);

		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		String plain = new String(c.doFinal(Base64.decode(body, Base64.DEFAULT)), "UTF-8");
		// The key travels URL-encoded inside the body, so the server side decodes before
		// comparing, as QTServer's handshake does with dec.
		assertEquals("randkey=" + key, URLDecoder.decode(plain, "UTF-8"));

		// RSAUtil's own decrypt opens it too, giving the plain bytes as Base64
		String privkey = Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.DEFAULT);
		assertEquals(plain, new String(Base64.decode(RSAUtil.rsaDecrypt(body, privkey), Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void des3BodiesAndDataRoundTrip() throws Exception {
		String key = RandomUtil.getRandomKey();
		// Encoding keeps the space, & and Chinese text from splitting a k=v pair, and the
		// multi-byte text checks that UTF-8 survives 3DES both ways.
		String plain = "uid=7&text=" + EncoderUtil.encode("你好 a&b");

		String body = DESUtil.des3encrypt(plain, key);
		assertEquals(plain, DESUtil.des3decrypt(body, key));
		assertEquals(plain, new String(server(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(body, Base64.DEFAULT)), "UTF-8"));

		// the handshake reply's data, encrypted by the server
		byte[] reply = server(Cipher.ENCRYPT_MODE, key).doFinal("{\"token\":\"t1\",\"timestamp\":\"99\"}".getBytes("UTF-8"));
		String json = DESUtil.des3decrypt(Base64.encodeToString(reply, Base64.DEFAULT), key);
		assertEquals("t1", JsonUtils.getValue(json, "token"));
		assertEquals(99L, StringUtils.str2Long(JsonUtils.getValue(json, "timestamp"), 0L));
	}

	private static Cipher server(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// DESede uses 24 key bytes. SecretKeySpec takes the first 24 bytes of the key's UTF-8 form
		// and throws if there are fewer, so the random key must be at least that long.
		c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), 0, 24, "DESede"));
		return c;
	}
}
