/*
 * Runs both command-line programs in-process. CmdGateKeeper's main is run with System.out
 * captured. cookieServer is started on a free local port in a daemon thread and queried over
 * sockets, one line per connection. output swaps System.out for a buffer around one run, and ask
 * keeps retrying the connection until the server accepts.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ProgramsTest
{
    private static String output(Runnable program)
    {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            program.run();
        }
        finally
        {
            // Restored in finally so that a program that throws doesn't leave later tests writing
            // into this buffer.
            System.setOut(original);
        }
        return buffer.toString();
    }

    @Test
    public void cmdGateKeeperPrintsContentOrNothing() throws Exception
    {
        String content = TestIssuer.content("PROD", 60);
        String cookie = TestIssuer.cookie(content);

        // Arguments are cookie, system id, mode, zone offset and debug directory. A mode other
        // than the cookie's PROD prints nothing, and -v prints only the version text.
        assertEquals(content, output(() -> CmdGateKeeper.main(new String[] { cookie, "CSP", "PROD", "-5", "" })));
        assertEquals("", output(() -> CmdGateKeeper.main(new String[] { cookie, "CSP", "DEVL", "-5", "" })));
        assertEquals(" Version 2.0.0.1", output(() -> CmdGateKeeper.main(new String[] { "-v" })));
    }

    private static String ask(int port, String line) throws Exception
    {
        // Covers the time the server thread takes to start listening: up to 51 attempts 100 ms
        // apart, about five seconds in all, before the ConnectException is rethrown.
        for (int attempt = 0; ; attempt++)
        {
            try (Socket socket = new Socket(InetAddress.getByName("localhost"), port))
            {
                new PrintWriter(socket.getOutputStream(), true).println(line);
                // Only the first reply line is read; a refused input is expected to come back as
                // an empty line.
                return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            }
            catch (java.net.ConnectException e)
            {
                if (attempt == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void cookieServerAnswersEachLine() throws Exception
    {
        assertTrue(output(() -> cookieServer.main(new String[] { "-h" })).startsWith("Usage: java solvaZa.cookieServer"));

        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("localhost")))
        {
            port = free.getLocalPort();
        }
        Thread server = new Thread(() -> cookieServer.main(new String[] { "" + port, "CSP", "DEVL", "-5" }));
        // A daemon thread, so the still-running server doesn't keep the JVM from exiting.
        server.setDaemon(true);
        server.start();

        String content = TestIssuer.content("DEVL", 60);
        assertEquals(content, ask(port, TestIssuer.cookie(content)));
        assertEquals("", ask(port, "too short"));
    }
}
