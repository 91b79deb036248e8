/*
 * Hashes a string with MD5 and compares its lowercase hex form to an expected digest string,
 * returning 0 on a match, 1 on a mismatch and -1 for empty input or no MD5 provider.
 */
package solvaZa;

import java.security.MessageDigest;

/**
 * Cookie operations
 */

public class hrCookie
{
  /**
   * The values are inverted: a match returns 0 and a mismatch 1, so callers must compare against
   * these numbers.
   */
  private static int FALSE = 1;
  private static int TRUE = 0;
  private static int ERR = -1;
  public int verify(String   cookieString,
                    String gKeeperString)
  {
   if (cookieString.length() == 0)
   {return ERR;}

   MessageDigest md5;

   try
      {md5 = MessageDigest.getInstance("MD5");}
   catch (Exception e)
      {return ERR;}

   byte[] digest = null;
   md5.update (cookieString.getBytes());
   digest = md5.digest();
   String auth_cookie = toHexString(digest);

   // The comparison is byte-for-byte and case-sensitive, so uppercase hex never matches.
   if (MessageDigest.isEqual(auth_cookie.getBytes(), gKeeperString.getBytes()))
     {return TRUE;}
   else
     {return FALSE;}
   }

  private static String toHexString(byte[] bytes, int start, int length)
  {
    final String s = "0123456789abcdef";

    StringBuffer buf = new StringBuffer();

    for (int i = start; i < start + length; ++i)
    {
      // Each byte becomes two characters, high nibble first: 0xA7 gives "a7".
      buf.append(s.charAt((bytes[i] & 0xFF) >> 4));
      buf.append(s.charAt((bytes[i] & 0x0f)));
    }

    return buf.toString();
  }

  private static String toHexString(byte[] bytes)
  {
    if (bytes == null)
    {return "";}

    return toHexString(bytes, 0, bytes.length);
  }
}
