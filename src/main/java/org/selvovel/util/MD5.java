package org.selvovel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the passwords as stored in bs_b_user.
 */
public class MD5 {

	/**
	 * @return the 32 lower-case hex digits of the MD5 digest of the UTF-8 bytes of value
	 */
	public String getMD5ofStr(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer(32);
			for (int i = 0; i < digest.length; i++) {
				hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
				hex.append(Character.forDigit(digest[i] & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
