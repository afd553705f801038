/*
 * Registers an HTTP server, calls ConnectServerStart.start with a free port, and expects a
 * RuntimeException whose message mentions a licence, with nothing then listening on that port.
 */
package com.ai.ipu.server.connect;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.ipu.server.connect.http.NettyHttpServer;
import com.ai.ipu.server.connect.util.ConnectServerManager;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectServerStartTest {

    @Test
    public void startIsRefusedAtTheLicenceCheck() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes at once so the port
        // is free again.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConnectServerManager.registerServer(ConnectServerManager.TYPE.HTTP.getKey(), new NettyHttpServer());
        try {
            ConnectServerStart.start(new String[]{"--http.port=" + port});
            fail("started without a licence");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("licence"));
        }
        // A refused connection shows that no server bound the port; a successful connect fails the
        // test.
        try (Socket socket = new Socket("localhost", port)) {
            fail("something listens on " + port);
        } catch (ConnectException expected) {
            // nothing was started
        }
    }
}
