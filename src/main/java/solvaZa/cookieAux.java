package solvaZa;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cookie operations helper
 */
public class cookieAux
{
    public static void setdevMode(boolean val)
    {
        devMode = val;
    }

    public static void setCSPDebug(String path)
    {
        if(path!=null)
        {
            if ( path.length() < 1)  // no path given
                cspDebug = "";
            else  //append file name to path
                cspDebug = path + getLogFileForToday("err");
        }
        else
            cspDebug = "";
    }

    public static void logDebug(String _inTxt, boolean _format)
    {
        if(!cspDebug.equals(""))
        {
            try
            {
                if(devMode == true) // debug mode is on
                {
                    PrintWriter out;

                    out = new PrintWriter (
                               new FileWriter(cspDebug, true));

                    out.println (_inTxt);
                    out.close();
                }
                else // no debug mode
                {
                    if(_format == LOG_ERROR) //no fyi posts
                    {
                          PrintWriter out;

                          out = new PrintWriter (
                                     new FileWriter(cspDebug, true));

                          out.println (_inTxt);
                          out.close();
                    }
                }
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Get the daily log file suffix.
     * @return log file suffix need to attach to Base name for the day
     */
    private static String getLogFileForToday(String _suffix)
    {
        String ret = "";
        Date now = null;

        now = new Date();
        strCurrentLogFileDate=now.toString();

        SimpleDateFormat format = new SimpleDateFormat("MMddyyyy.");
        ret = format.format(now);

        ret = ret+_suffix;

        return ret;
    }

    /**
     * It returns the current day Log File. Checks if date has changed (ie new day), if so gets new file name.
     * @return log file suffix need to attach to Base name for the day
     */
    private static String getCurrentLogFile()
    {
        Date now = null;

        now = new Date();

        if (strCurrentLogFileDate.equals(now.toString()) == false)
        {
            strLogFile=getLogFileForToday("err");
        }

        return strLogFile;
     }

    /**
     * Multiple transformations (wrappings) are possible and they will
     * depend both on the server and the entry.
     * @param _inCookie contains an authentication cookie-payload
     * @param _transform is the wrapping applied, must be id'd
     * @return an empty-string FAILURE or the valid unwrapped cookie
     */
    public String verifyCookie(String _inCookie, int _transform)
    {
        String ret = "";
        String cookie = "";
        String auth = "";
        int offset = 0;
        boolean authSuccess = false;

        isServerOp=false;
        try
        {
            // first 4 hex chars give the length of the cookie part, the rest is the signature
            offset = Integer.parseInt(_inCookie.substring(0,4),16);
            cookie = _inCookie.substring(4, 4+offset);
            auth = _inCookie.substring(4+offset);
        }
        catch(Exception _nx)
        {
            logDebug("Error parsing cookie content:"+_nx.toString(), LOG_ERROR);
            return "";
        }

        if(!initCSPKeys(_transform))
        {
            logDebug("initCSPKeys failed", LOG_ERROR);
            return "";
        }

        switch(_transform)
        {
            case AUTH_ONLY:
                authSuccess = verifyCookieSignature(cookie, auth);
                if(authSuccess == SUCCESS) {
                    ret = cookie;
                }
            break;

            case AUTH_SYMCONF:
                authSuccess = verifyCookieSignature(cookie, auth);
                if(authSuccess == SUCCESS)
                {
                    ret = AESdecrypt(cookie);
                }
            break;

            default:
                logDebug("Unwrap failed, unknown transform:"+_transform, LOG_ERROR);
                return "";
        }

        return ret;
    }

    private boolean initCSPKeys(int _transform)
    {
        if(isServerOp == false && authPublic == null)
        {
            if((authPublic = loadPubKey(RSAPublicKeyBER))==null)
                return FAILURE;
        }

        if(_transform==AUTH_SYMCONF && confKey == null)
        {
            confKey = loadSymKey(fixedConfKey, confIV);
            if(confKey==null)
                return FAILURE;
        }
        return SUCCESS;
    }

    /**
     * @param _cookie is an authentication cookie
     * @param _signature is presumably associated with the cookie
     * @return undefined return value is an authentication error
     */
    public boolean verifyCookieSignature(String _cookie, String _signature)
    {
        boolean ret = FAILURE;

        try
        {
            byte[] signatureBytes = b64DecodetoBytes(_signature);
            Signature sig =
            Signature.getInstance("MD5withRSA");
            sig.initVerify(authPublic);
            sig.update(_cookie.getBytes());
            ret = sig.verify(signatureBytes);
        }
        catch(Exception _inex)
        {
            logDebug("Auth validation errored: "+_inex.toString(), LOG_ERROR);
            return FAILURE;
        }

        logDebug("Verification result:"+ret, LOG_FYI);

        return ret;
    }

    /**
     *
     * @param _cipher4b64 is an unbased64 encoded AES enc form
     * @return cookie decoded cookie, undefined is a failure
     */
    private String AESdecrypt(String _cipher4b64)
    {
        String ret = "";
        byte[] input = null;

        try
        {
            input = b64DecodetoBytes(_cipher4b64);
            byte[] output = new byte[input.length];
            confCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            confCipher.init(Cipher.DECRYPT_MODE, confKey, cbcAlg);
            output = confCipher.doFinal(input);
            ret = new String(output);
        }
        catch(Exception _nx)
        {
            logDebug("Decrypt errored: "+_nx.toString(), LOG_ERROR);
            return "";
        }

        logDebug("Decryption Result:"+ret, LOG_FYI);

        return ret;
    }

    /**
     * Assume the raw content is the original key-stream.  Stuff it into
     * a symetric key fmt. Append on the CBC params.
     * @param _raw a symetric AES-128C key
     * @param _initIV an initial vector
     * @return  is a runtime-usable symetric key
     */
    private SecretKey loadSymKey(byte[] _raw, byte[] _initIV)
    {
        SecretKey ret = null;
        try {
            ret = new SecretKeySpec(fixedConfKey, "AES");
            cbcAlg = new IvParameterSpec(_initIV);
        }
        catch(Exception _nx)
        {
            logDebug("SKey load failure: "+_nx.toString(), LOG_ERROR);
            return null;
        }
        logDebug("Loaded SKey: "+ret.toString(), LOG_FYI);

        return ret;
    }

    /**
     * Process the incoming Byte Encoded Representation (BER) of a 768
     * bit RSA key.
     * @param _inByteBER provides the key material
     * @return RSAPublicKey is generated from the provided material
     */
    private RSAPublicKey loadPubKey(byte[] _inByteBER)
    {
        X509EncodedKeySpec pubSPEC =  null;
        KeyFactory genRSA = null;
        RSAPublicKey ret = null;

        try
        {
            pubSPEC = new X509EncodedKeySpec(RSAPublicKeyBER);
            genRSA = KeyFactory.getInstance("RSA");
            ret = (RSAPublicKey) genRSA.generatePublic(pubSPEC);
        }
        catch(Exception _nx)
        {
            logDebug("Public key load failure: "+_nx.toString(), LOG_ERROR);
            return null;
        }

        logDebug("Loaded public key: "+ret.toString(), LOG_FYI);

        return ret;
    }

    /**
     * Maps the cookie-safe substitute characters back to standard
     * base 64 before decoding.
     * @param _crud is cookie-safe b64 data
     * @return byte[] base 64 decoded data
     */
    private static byte[] b64DecodetoBytes(String _crud) throws Exception
    {
        byte[] ret = null;

        try
        {
            _crud = _crud.replace('-', '/');
            _crud = _crud.replace('.', '=');
            _crud = _crud.replace('_','+');

            ret = decodeBuffer(_crud);
        }
        catch(Exception _nx)
        {
            logDebug("b64Decode failure: "+_nx.toString(), LOG_ERROR);
            throw _nx;
        }
        return ret;
    }


    private boolean isServerOp = true;
    private static SecretKey confKey = null;
    private static Cipher confCipher = null;
    private static AlgorithmParameterSpec cbcAlg = null;
    private static RSAPublicKey authPublic = null;
    private static boolean providerLoaded = false;
    private static boolean devMode = false;
    private static String cspDebug = "";
    private static String strCurrentLogFileDate = "";
    private static String strLogFile = "";

    private static String _logId = "cookieAux";

    public static final int  UNKNOWN_TRANSFORM   =  0;
    public static final int  AUTH_ONLY           =  1;
    public static final int  AUTH_SYMCONF        =  2;
	public static final boolean LOG_FYI    = true; // written only in devMode
	public static final boolean LOG_ERROR  = false; // written on any setting of devMode

    public static final boolean FAILURE            = false;
    public static final boolean SUCCESS            = true;

    /**
     * Fixed symmetric key, AES 128-bit.
     */
    public final static byte[] fixedConfKey =
    {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Quality-CBC modes need an init-vector
     */
    public final static byte[] confIV =
    {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * RSA 768 bit key as a hard-coded byte array in BER format x.509
     */
    static byte[] RSAPublicKeyBER =
    {
        48,  122, 48,   13,   6,  9,  42, -122, 72,  -122, -9,  13,  1,   1,  1,   5,   0,   3,  105, 0,
        48,  102, 2,    97,   0,  -48,-72, -91, 66,  -60,  109,86, -20, 55, -75, -100, -69, -112, 66, -79,
        -124,10,  103, -82,   114,39, -115, -28, 27, -63,  17, -15, 35,  -78,108, -78,  -23, 32,  6,  91,
        61,  62,  33,   -17,  -3, -67, -32, 122, -34,50,   -72,-26, -114,4,  115, -100, 36,  56, -81, 102,
        -83, 73,  -18,  -115, 31, -100,-117, 20,  10, 19,   102,23,  43,  -32,-51,  -35,  43,  -37,-52, -34,
        -38, -10, 99,   86,   94, 101,  -65, -6,  -70,96,   45, 35,  12,  70, 76,  -109, -82, 110,114,105,
        -57, 2,   1,    17
    };

static private final char[] mapto64 = new char[64] ;
static
{
int n = 0 ;

    for (char c = 'A' ; c <= 'Z' ; ++c) mapto64[n++] = c ;
    for (char c = 'a' ; c <= 'z' ; ++c) mapto64[n++] = c ;
    for (char c = '0' ; c <= '9' ; ++c) mapto64[n++] = c ;
    mapto64[n++] = '+' ; mapto64[n++] = '/' ;
}

private static final byte[] mapfrom64 = new byte [128] ;
static
{
int n ;

    for (n = 0 ; n < mapfrom64.length ; ++n) mapfrom64[n] = -1 ;
    for (n = 0 ; n < 64 ; ++n) mapfrom64[mapto64[n]] = (byte)n ;
    
}

/**
 * Decode a Base64 encoded String into bytes.
 *
 * @param s  The input String.
 * 
 * @return The requested byte array.
 *
 * @exception IllegalArgumentException
 *   If the input string contains invalid Base64 data.
 */

private static byte[] decodeBuffer(String s) {
final char[] c = new char [s.length()] ;
int          n = 0 ;

    // Check each character in s.

    for (int i = 0; i < s.length(); ++i)
    {
    char ch = s.charAt(i) ;
	  
		switch (ch) 
		{
			case ' ':
			case '\n':
			case '\r':
			case '\t':
	
			break;
	
			default:
	    
			c[n++] = ch ; 
			break;
	    }
    }

    return decode (c, 0, n) ;
}

private static byte[] decode(char[] c, int off, int len) 
{
    if (len % 4 != 0)
		throw new IllegalArgumentException("The length of the Base64 encoded input string is not a multiple of 4.");
    
    while (len > 0 && c[off + len - 1] == '=') 
		len--;

    int olen = len * 3 / 4;

    byte[] rslt = new byte[olen];
    
    int srcPos = off;
    int srcEnd = off + len;
    int dstPos = 0;

    while (srcPos < srcEnd)
	{
    char i0 = c[srcPos++];
    char i1 = c[srcPos++];
    char i2 = srcPos < srcEnd ? c[srcPos++] : 'A';
    char i3 = srcPos < srcEnd ? c[srcPos++] : 'A';

		if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
	    	throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

    byte b0 = mapfrom64[i0];
    byte b1 = mapfrom64[i1];
    byte b2 = mapfrom64[i2];
    byte b3 = mapfrom64[i3];
    
    	if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
	    	throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

    int o0 = (b0 << 2) | (b1 >>> 4);
    int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
    int o2 = ((b2 & 3) << 6) | b3;

    	rslt[dstPos++] = (byte)o0;
    	
    	if (dstPos < olen) 
	    	rslt[dstPos++] = (byte) o1;
    	if (dstPos < olen) 
	    	rslt[dstPos++] = (byte) o2;
	}
    
    return rslt;
}
}
