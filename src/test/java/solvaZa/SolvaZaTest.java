/*
 * Drives solvaZa_2.solvaZa with TestIssuer cookies and checks whether it returns the content or an
 * empty string. A cookie passes only when the system id is CSP, the mode list contains the
 * cookie's mode, the expiry hasn't passed, and the cookie is unaltered and well formed. check
 * always passes an empty debug directory.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolvaZaTest
{
    private static String check(String content, String systemId, String mode, int zoneOffset) throws Exception
    {
        return solvaZa_2.solvaZa(TestIssuer.cookie(content), systemId, mode, zoneOffset, "");
    }

    @Test
    public void validCookieGivesItsContent() throws Exception
    {
        String content = TestIssuer.content("DEVL", 60);
        assertEquals(content, check(content, "CSP", "DEVL", -5));
    }

    @Test
    public void onlyCspPasses() throws Exception
    {
        assertEquals("", check(TestIssuer.content("DEVL", 60), "HR", "DEVL", -5));
    }

    @Test
    public void systemModeRules() throws Exception
    {
        String content = TestIssuer.content("DEVL", 60);
        assertEquals("", check(content, "CSP", "PROD", -5));
        // The mode argument is a comma-separated list, and the cookie passes when its mode is one
        // of the entries.
        assertEquals(content, check(content, "CSP", "PROD,DEVL", -5));
        assertEquals("", check(content, "CSP", "PROD,TEST", -5));
    }

    @Test
    public void expiryAgainstZoneOffset() throws Exception
    {
        assertEquals("", check(TestIssuer.content("DEVL", -10), "CSP", "DEVL", -5));

        String twoHoursAhead = TestIssuer.content("DEVL", 120);
        assertEquals(twoHoursAhead, check(twoHoursAhead, "CSP", "DEVL", -5));
        // The same cookie passes at offset -5 and fails at -8, because the three-hour difference
        // outweighs the two hours left before expiry.
        assertEquals("", check(twoHoursAhead, "CSP", "DEVL", -8));
    }

    @Test
    public void tamperedOrMalformedCookieRefused() throws Exception
    {
        String cookie = TestIssuer.cookie(TestIssuer.content("DEVL", 60));
        char c = cookie.charAt(10);
        // Index 10 lies past the four-digit prefix, inside the encrypted part, so changing that
        // one character breaks the signature check.
        String tampered = cookie.substring(0, 10) + (c == 'A' ? 'B' : 'A') + cookie.substring(11);
        assertEquals("", solvaZa_2.solvaZa(tampered, "CSP", "DEVL", -5, ""));
        // "zz" is not hex, so the length prefix can't be parsed and the cookie is refused.
        assertEquals("", solvaZa_2.solvaZa("zz" + cookie.substring(2), "CSP", "DEVL", -5, ""));
    }
}
