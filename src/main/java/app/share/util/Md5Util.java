/*
 * Builds and compares short MD5-based checksums. checkSum joins content, SDK version, client
 * package and a fixed salt, keeps characters 1 to 8 of that string, and returns the lowercase hex
 * MD5 of those characters as bytes. checkSumConsistent compares two such byte arrays element by
 * element.
 */
package app.share.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
  /**
   * 判断MD5签名是否相同
   */
  public static boolean checkSumConsistent(byte[] sig1, byte[] sig2) {
    // Null or empty on either side counts as a mismatch, even when both are empty.
    if (sig1 == null || sig1.length == 0 || sig2 == null || sig2.length == 0) {
      Logger2.log("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , invalid arguments");
      return false;
    }
    if (sig1.length != sig2.length) {
      Logger2.log("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , length is diffent");
      return false;
    }
    // Returns at the first differing byte.
    for (int i = 0; i < sig1.length; i++) {
      if (sig1[i] != sig2[i]) {
        return false;
      }
    }
    return true;
  }
  
  public static byte[] checkSum(String content, int sdkVer, String clientPkg) {
    StringBuffer sb = new StringBuffer();
    if (!TextUtils.isEmpty(content)) {
      sb.append(content);
    }
    sb.append(sdkVer);
    sb.append(clientPkg);
    sb.append("zMcShCsTr"); // salt
    
    // The joined string always has at least ten characters (the nine-character salt plus at least
    // one version character), so this substring cannot throw; for example "ab", 3, "p" gives
    // "ab3pzMcShCsTr" and keeps "b3pzMcSh". Only these eight characters are hashed, so anything
    // beyond them does not change the result.
    String c = sb.toString().substring(1, 9);
    String md5Ret = md5Hex(c.getBytes());
    return md5Ret.getBytes();
  }
  
  public static final String md5Hex(final byte[] bs) {
    final char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(bs);
      
      byte[] md5 = md.digest();
      final int l = md5.length;
      char md5Chars[] = new char[l * 2];
      int k = 0;
      for (int i = 0; i < l; i++) {
        byte v = md5[i];
        // The byte is sign-extended to int before the shift, so the mask keeps just the high
        // nibble; 0xA3 gives 'a' here and '3' on the next line.
        md5Chars[k++] = hexChars[(v >>> 4) & 0x0F];  // high bits
        md5Chars[k++] = hexChars[v & 0x0F]; // low bits
      }
      return new String(md5Chars);
    } catch(NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

}
