/*
 * Registers a NettyHttpServer under the HTTP type key, then passes the command-line arguments
 * unchanged to ConnectServerStart.start.
 */
import com.ai.ipu.server.connect.ConnectServerStart;
import com.ai.ipu.server.connect.http.NettyHttpServer;
import com.ai.ipu.server.connect.util.ConnectServerManager;

/**
 * Starts the HTTP action service, e.g. with --http.port=8080.
 */
public class ConnectServerExample {

    public static void main(String[] args) throws Exception {
        ConnectServerManager.registerServer(ConnectServerManager.TYPE.HTTP.getKey(), new NettyHttpServer());
        ConnectServerStart.start(args);
    }
}
