/*
 * Checks how cookieAux treats a TestIssuer cookie under each transform, and what the debug log
 * records. The cookie starts with four hex digits that give the length of the encrypted part. The
 * debug directory and the dev-mode flag are static, so they are shared across the JVM; each test
 * sets them explicitly and puts them back afterwards.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CookieAuxTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void transforms() throws Exception
    {
        String content = TestIssuer.content("DEVL", 60);
        String cookie = TestIssuer.cookie(content);
        // The prefix is read as hex, so "00a0" gives 160, and exactly that many characters are cut
        // after it: the encrypted part without its signature.
        String part = cookie.substring(4, 4 + Integer.parseInt(cookie.substring(0, 4), 16));
        cookieAux.setCSPDebug("");

        // AUTH_ONLY returns the encrypted part as it stands, AUTH_SYMCONF decrypts it to the
        // content, and an unknown transform gives an empty string.
        assertEquals(part, new cookieAux().verifyCookie(cookie, cookieAux.AUTH_ONLY));
        assertEquals(content, new cookieAux().verifyCookie(cookie, cookieAux.AUTH_SYMCONF));
        assertEquals("", new cookieAux().verifyCookie(cookie, cookieAux.UNKNOWN_TRANSFORM));
    }

    @Test
    public void debugLogTakesRefusalsAndFyiOnlyInDevMode() throws Exception
    {
        String content = TestIssuer.content("DEVL", 60);
        String valid = TestIssuer.cookie(content);
        String dir = folder.getRoot().getPath() + File.separator;
        File log = new File(dir + new SimpleDateFormat("MMddyyyy").format(new Date()) + ".err");

        // System HR is refused with an empty result and the refusal is logged. The accepted CSP
        // call, with dev mode off, writes no verification-result line.
        assertEquals("", solvaZa_2.solvaZa(valid, "HR", "DEVL", -5, dir));
        assertEquals(content, solvaZa_2.solvaZa(valid, "CSP", "DEVL", -5, dir));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("System mismatch [HR]"));
        assertFalse(text.contains("Verification result"));

        try
        {
            // The finally block restores both statics even if verification throws, so later tests
            // see the defaults.
            cookieAux.setdevMode(true);
            cookieAux.setCSPDebug(dir);
            new cookieAux().verifyCookie(valid, cookieAux.AUTH_SYMCONF);
        }
        finally
        {
            cookieAux.setdevMode(false);
            cookieAux.setCSPDebug("");
        }
        // With dev mode on, the same dated log gets the verification outcome.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Verification result:true"));
    }
}
