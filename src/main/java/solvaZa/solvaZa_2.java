package solvaZa;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 API to Gatekeeper.
 Validates a secure cookie against a system id and system mode.
 Returns the decrypted cookie content, or an empty string on failure.
*/
public class solvaZa_2
{
    public static synchronized String solvaZa
                                      (final String secure_cookie,
                                       final String system_id,
                                       final String system_mode)
    {
		return solvaZa(secure_cookie, system_id, system_mode, EST_OFFSET, "");
	}

    public static synchronized String solvaZa
                                      (final String secure_cookie,
                                       final String system_id,
                                       final String system_mode,
                                       final int    zoneOffset )
    {
		return solvaZa(secure_cookie, system_id, system_mode, zoneOffset, "");
    }

    public static synchronized String solvaZa
                                      (final String secure_cookie,
                                       final String system_id,
                                       final String system_mode,
                                       final int zoneOffset,
                                       final String debugPath)
    {
        String   cookieContent  = "";

        cookieAux Gatekeeper = new cookieAux();
        Gatekeeper.setdevMode(false);

        if(debugPath!=null)
            Gatekeeper.setCSPDebug(debugPath.trim());

        cookieContent = Gatekeeper.verifyCookie(secure_cookie, cookieAux.AUTH_SYMCONF);

        if(cookieContent.length() == 0)
        {
            Gatekeeper.logDebug("Extender Validation failed.\n", cookieAux.LOG_ERROR);

            return "";
        }
        else
        {
            // Check to see if the system_id passed in (eg CSP) is
            // allowed to pass through gatekeeper
            Vector vecValidSystems = new Vector();
            vecValidSystems.addElement("CSP");

            if (!vecValidSystems.contains(system_id))  // not on the list of authorized system names
            {
                Gatekeeper.logDebug("System mismatch [" + system_id + "]\n", cookieAux.LOG_ERROR);

                return "";
            }

            // Compare the environment in the cookie (the second-last
            // value) to system_mode

            try
            {
                String strEnv = "";
                strEnv = getValidationEnv(cookieContent);
                strEnv = strEnv.trim();

                String strPrgEnv;
                strPrgEnv = system_mode.trim();


                // Is it new style??
                if (strPrgEnv.indexOf(DELIM) == -1 )  // Old style
				{
					if (!strPrgEnv.equals(strEnv))
					{
						Gatekeeper.logDebug("Validation failed [" + strEnv + "]!=[" + strPrgEnv +"]\n", cookieAux.LOG_ERROR);
						return "";
					}
                }
                else // New Style
                {

					//-----------------format start------------
					if ( !strPrgEnv.startsWith(DELIM) )
					{
						strPrgEnv = DELIM + strPrgEnv;
					}
					if ( !strPrgEnv.endsWith(DELIM) )
					{
						strPrgEnv += DELIM;
					}
					//-----------------format end------------
					if (strPrgEnv.indexOf( (DELIM + strEnv + DELIM) ) == -1 ) // not end of string or mid string
					{
						 Gatekeeper.logDebug("Validation failed [" + DELIM + strEnv + DELIM + "]!=[" + strPrgEnv +"]\n", cookieAux.LOG_ERROR);
						 return "";
					}
				}

 				// Check that the cookie's date and time has not expired;
				// the current time is shifted by the zone offset relative to EST
				SimpleDateFormat sdf;

				sdf = new SimpleDateFormat("yyyyMMddHHmm");
				ParsePosition stringposition = new ParsePosition(0);

				GregorianCalendar cal = new GregorianCalendar();
				GregorianCalendar calCurrent = new GregorianCalendar();
				calCurrent.add(Calendar.HOUR_OF_DAY,(-zoneOffset) +EST_OFFSET );
				cal.setTime(sdf.parse(getDateTimeStamp(cookieContent), stringposition));
				if (cal.before(calCurrent))
				{
					Gatekeeper.logDebug("Cookie expired [" + cal.get(Calendar.DAY_OF_YEAR)
										+ " " + cal.get(Calendar.HOUR_OF_DAY)
										+ ":" + cal.get(Calendar.MINUTE)
										+ "]<[" + calCurrent.get(Calendar.DAY_OF_YEAR)
										+ " " + calCurrent.get(Calendar.HOUR_OF_DAY)
										+ ":" + calCurrent.get(Calendar.MINUTE) + "]\n", cookieAux.LOG_ERROR);
					return "";
				}
				else
				{
					return cookieContent;
				}
			}
			catch (Exception e1)
			{
				Gatekeeper.logDebug("Exception [" + e1 + "]\n", cookieAux.LOG_ERROR);
				return "";
			}
		} // end of verify cookie
    } // solvaZa


    //------------------------------------------------------------------------------------------------
    // getValidationEnv - returns the cookie validation string,
    //                    the second-last pipe-separated value. will equal DEVL,PROD
    //------------------------------------------------------------------------------------------------
    private static synchronized String getValidationEnv(String strCookie)
    {
        StringTokenizer st = new StringTokenizer(strCookie, "|");
        String strEnv = new String();
        String strEnv2 = new String();

        while (st.hasMoreTokens())
        {
            strEnv2 = strEnv;
            strEnv = st.nextToken();
        }

        return strEnv2;
    }

    //---------------------------------------------------------------------------------------------------
    // getDateTimeStamp - returns the datetime stamp in the cookie,
    //                    the last pipe-separated value
    //---------------------------------------------------------------------------------------------------
    private static synchronized String getDateTimeStamp(String strCookie)
    {
        StringTokenizer st = new StringTokenizer(strCookie, "|");
        String strDateTimeStamp = new String();

        while (st.hasMoreTokens())
        {
            strDateTimeStamp = st.nextToken();
        }

        return strDateTimeStamp;
    }

    //---------------------------------------------------------------------------------------------------
    // isNewStyle
    //---------------------------------------------------------------------------------------------------
    private static synchronized boolean isNewStyle(String strEnvironment)
    {
        int i = 0;
        boolean ret = false;

            //-----------------new style or old style start------------------------

            for (i=0; i < strEnvironment.length(); i++)
            {
                  if( Character.isUpperCase(strEnvironment.charAt(i)) )
                  {
                      ret = true;
                      break;
                  }
            }
            return ret;
    }


	private static String _logId = "solvaZa";
    private static int EST_OFFSET = -5;
	private static String DELIM = ",";  // new style system_id start and end delimiter 
}
