package solvaZa;

/*
 Simple Client for Gatekeeper.
 Pass in 3 args from the commandline
 Returns to the command line

*/

public class CmdGateKeeper
{
    private static String strRet = null;
    private static String strSecCookie = null;
    private static String strSysName = null;
    private static String strAuthEnv = null;
    private static int zoneOffset = -5; //Eastern Time which is the default
    private static String strDebug = null;

    public static void main(String[] args)
    {
		strRet = "";

        if (args.length == 0 || (args.length < 3 && !args[0].equals("-v")))
        {
            System.err.println("Usage: java solvaZa.CmdGateKeeper cookie sysname [DEVL or PROD] [time zone offset] [debug folder], or -v");
            System.exit(1);
        }

        strSecCookie = args[0];

		if ( strSecCookie.equals( "-v" ) )   // return version number, not error msg
		{
			System.out.print( " Version 2.0.0.1" );
			return;
		}

		strSysName = args[1];
		strAuthEnv = args[2];

        if (args.length > 3)
            zoneOffset = Integer.parseInt(args[3]);

        if (args.length > 4)
            strDebug = args[4];

         strRet = solvaZa_2.solvaZa(strSecCookie, strSysName, strAuthEnv, zoneOffset, strDebug);

		System.out.print (strRet);
    }
}
