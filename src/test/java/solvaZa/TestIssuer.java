package solvaZa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 Test stand-in for the Gatekeeper sign-in server, which issues the cookies.
 It signs with a key pair of its own, whose public half takes the place of
 cookieAux's embedded key before the first cookie is verified in the JVM.
*/
final class TestIssuer
{
    private static final KeyPair keys;

    static
    {
        try
        {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys = gen.generateKeyPair();
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
        cookieAux.RSAPublicKeyBER = keys.getPublic().getEncoded();
    }

    /** Pipe-separated content: its second-last value is the system mode, its last the expiry. */
    static String content(String mode, int minutesFromNow)
    {
        Calendar expiry = new GregorianCalendar();
        expiry.add(Calendar.MINUTE, minutesFromNow);
        return "jdoe|12345|" + mode + "|" + new SimpleDateFormat("yyyyMMddHHmm").format(expiry.getTime());
    }

    /** Four hex digits of length, the encrypted cookie part, then its signature. */
    static String cookie(String content) throws Exception
    {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cookieAux.fixedConfKey, "AES"),
                 new IvParameterSpec(cookieAux.confIV));
        String part = b64(aes.doFinal(content.getBytes()));

        Signature sig = Signature.getInstance("MD5withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(part.getBytes());
        return String.format("%04x", part.length()) + part + b64(sig.sign());
    }

    private static String b64(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data).replace('/', '-').replace('=', '.').replace('+', '_');
    }
}
