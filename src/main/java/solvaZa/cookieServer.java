/*
 * Runs a single-threaded service on the loopback address that reads one line per connection,
 * validates it through solvaZa_2.solvaZa with the configured system name, environment and zone
 * offset, and writes the result back before closing the socket. main first checks usageOnly, then
 * fills each setting from its positional argument, falling back to the default when the argument
 * is missing or unparsable. Connections are served one after another in an endless accept loop.
 */
package solvaZa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 Simple "Chat" Server for Cookie
 Pass in up to 4 args from the commandline, 'port', 'sysname', 'env', '<time zone offset>'
 listens for cookies until crash or system halt
*/

public class cookieServer
{	
    public static void main(String[] args)
    {
		if (usageOnly(args))
			return;

        int port = 1500; 
        try
        {
            // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one
            // throws NumberFormatException; both are caught below and give the default, and each
            // later argument follows the same pattern.
            port = Integer.parseInt(args[0]);
            System.out.println("port = " + port);
        }
        catch (Exception e)
        {
            System.out.println("port = 1500 (default)");
            port = 1500;
        }
        String sysname = "CSP";
        try
        {
            sysname = args[1];
            System.out.println("system name = " + sysname);
        }
        catch (Exception e)
        {
            System.out.println("system name = CSP (default)");
            sysname = "CSP";
        }
        String env = "DEVL";
        try
        {
            env = args[2];
            System.out.println("system mode = " + env);
        }
        catch (Exception e)
        {
            System.out.println("system mode = DEVL (default)");
            env = "DEVL";
        }
        // solvaZa_2 adds (-zoneOffset + -5) hours to the current time before the expiry check, so
        // for example -8 shifts it by +3 hours and the default -5 shifts it by 0.
        int zoneOffset = -5;
        try
        {
            zoneOffset = Integer.parseInt(args[3]);
            System.out.println("time zone offset is = " + zoneOffset);
        }
        catch (Exception e)
        {
            System.out.println("time zone offset is (EST) = -5 (default)");
            zoneOffset = -5;
        }

        try
        {
            Socket probe = null;
            BufferedReader in;
            PrintWriter out;
            String inLine;
            String outLine;
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss: ");
            InetAddress ia = InetAddress.getByName("localhost");
            // Bound to the localhost address, so only local clients can connect; a backlog of 0
            // lets ServerSocket use its default queue length.
            ServerSocket serverSocket = new ServerSocket(port, 0, ia);
            System.out.println("Server waiting for client on port " +
                serverSocket.getInetAddress() + ":" + serverSocket.getLocalPort());

            while(true)
            {
                probe = serverSocket.accept();

                in = new BufferedReader(new InputStreamReader(probe.getInputStream()));
                // Autoflush is on so each println reaches the client at once, before the socket is
                // closed.
                out = new PrintWriter(probe.getOutputStream(), true);

                try
                {
                    inLine = in.readLine();
                    if (inLine != null)
                    {
                        // Lines under 30 characters skip validation and get the same empty reply
                        // as a failed cookie, so the client cannot tell the two apart.
                        if (inLine.length() >= 30)
                        {
                            // This overload passes an empty debug path, so no debug log file is
                            // written.
                            outLine = solvaZa_2.solvaZa(inLine, sysname, env, zoneOffset);
                            System.out.println(sdf.format(new Date()) + outLine);
                            out.println (outLine);
                        }
                        else
                        {
                            System.out.println(sdf.format(new Date()) + "");
                            out.println ("");
                        }
                    }
                    else
                    {
                        System.out.println(sdf.format(new Date()) + "");
                        out.println ("");
                    }
                }
                catch (IOException e)
                {
                    // A read error is only printed; the socket is still closed below and the loop
                    // carries on with the next client.
                    System.out.println(e);
                }

                //close
                try
                {
                    probe.close();
                    in.close();
                    out.close();
                }
                catch (IOException e)
                {
                    System.out.println(e);
                }

			}
		}
        catch (IOException e)
        {
            // Reached when creating the server socket or accept fails, which ends the loop and
            // returns from main.
            System.out.println(e);
        }

        
    }

    private static boolean usageOnly(String[] args) 
    {
    	if(args.length > 0) 
    	{
			// Only -h, ? (any case) or more than four arguments print help; any other first
			// argument proceeds, even if it is not a number.
			if(args[0].equalsIgnoreCase("-h") ||
			   args[0].equalsIgnoreCase("?") ||   // cookieServer with more than 4 parameters
			   args.length > 4)
			   {
		        System.out.println(
		        	"Usage: java solvaZa.cookieServer [port] [sysname] [DEVL or PROD] [time zone offset from GMT] \n"
		        	+ "All parameters are optional.  The defaults are:\n"
		        	+ "port = 1500 \n"
		        	+ "system name = CSP \n"
		        	+ "system mode = DEVL \n"
		        	+ "time zone offset from GMT = -5 (EST)\n");
		        
		        return true;
		       }
		}
		return false;
    }
}
