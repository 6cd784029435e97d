/*
 * Expands the charset spec into a flat list of characters, then fills random with length
 * characters, each picked by a uniform random index into that list. generateRandomObject must run
 * before getRandom, which returns null until then.
 */
package org.selvovel.util;

import java.security.SecureRandom;

/**
 * Random strings drawn with SecureRandom from a charset given as characters and ranges, such as
 * "a-zA-Z0-9".
 */
public class RandomStrg {

	private static final SecureRandom RANDOM = new SecureRandom();

	private String charset = "a-zA-Z0-9";

	private int length = 8;

	private String random;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void generateRandomObject() throws Exception {
		StringBuffer chars = new StringBuffer();
		for (int i = 0; i < charset.length(); i++) {
			char from = charset.charAt(i);
			// A dash counts as a range only when it sits between two characters: "a-c" gives abc,
			// while the dash in "ab-" is kept as a literal character.
			if (i + 2 < charset.length() && charset.charAt(i + 1) == '-') {
				char to = charset.charAt(i + 2);
				if (to < from) {
					throw new Exception("Invalid charset range: " + from + "-" + to);
				}
				for (char c = from; c <= to; c++) {
					chars.append(c);
				}
				i += 2;
			} else {
				chars.append(from);
			}
		}
		// An empty list or a length of zero or less throws rather than returning an empty string.
		if (chars.length() == 0 || length <= 0) {
			throw new Exception("Empty charset or length");
		}
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		random = sb.toString();
	}

	public String getRandom() {
		return random;
	}
}
