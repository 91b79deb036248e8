/*
 * Checks hrCookie.verify against an MD5 hex digest: 0 for matching text, 1 for other text, -1 for
 * empty text.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class HrCookieTest
{
    @Test
    public void md5Answers() throws Exception
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest("session=abc".getBytes());
        // Padded to 32 digits because BigInteger drops leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, digest));

        assertEquals(0, new hrCookie().verify("session=abc", md5));
        assertEquals(1, new hrCookie().verify("session=abd", md5));
        assertEquals(-1, new hrCookie().verify("", md5));
    }
}
