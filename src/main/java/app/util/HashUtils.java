/*
 * Returns the MD5 of a string's bytes, in the platform charset, as 32 lowercase hex digits; each
 * byte below 16 is padded with a leading 0.
 */
package app.util;

import java.security.MessageDigest;

public class HashUtils {

	public static String md5(String str) throws Exception {

		MessageDigest md5 = MessageDigest.getInstance("MD5");

		md5.update(str.getBytes());

		byte[] b = md5.digest();

		StringBuffer sb = new StringBuffer("");

		for (int i = 0; i < b.length; i++) {

			int v = b[i];

			if (v < 0) {
				v += 256;
			}

			if (v < 16) {
				sb.append("0");
			}

			sb.append(Integer.toHexString(v));
		}

		return sb.toString();
	}
}
