/*
 * Static registry for the process's network servers, keyed by string. It also keeps one shared
 * HTTP port and a server port held per thread. Authenticators passed to it are forwarded to
 * AuthManager.
 */
package com.ai.ipu.server.connect.util;

import com.ai.ipu.server.connect.INettyServer;
import com.ai.ipu.server.connect.auth.AuthManager;
import com.ai.ipu.server.connect.auth.IAuthenticator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConnectServerManager {

    private static Map<String, INettyServer> servers = new HashMap<>();

    private static ThreadLocal<Integer> serverPortThreadLocal = new ThreadLocal<>();

    private static int httpPort;

    public enum TYPE {
        /**
         * Each constant carries a command-line option name, and toString returns it. For example,
         * "port " + HTTP gives "port --http.port".
         */
        MQTT("--mqtt.port"), HTTP("--http.port"), WEBSOCKET("--websocket.port");

        private String key;

        TYPE(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public static void registerServer(String key, INettyServer server) {
        // Registering again under an existing key replaces the earlier server.
        servers.put(key, server);
    }

    public static INettyServer takeServer(String key) {
        return servers.get(key);
    }

    public static String[] takeServerKeys() {
        // Returns a copied array of keys, whereas takeAllServer returns the map's live values
        // view.
        return servers.keySet().toArray(new String[]{});
    }

    public static Collection<INettyServer> takeAllServer() {
        return servers.values();
    }

    public static void saveHttpPort(int httpPort) {
        ConnectServerManager.httpPort = httpPort;
    }

    public static int takeHttpPort() {
        return httpPort;
    }

    public static void saveServerPort(int serverPort) {
        serverPortThreadLocal.set(serverPort);
    }

    /**
     * Each thread sees only its own saved value. Call saveServerPort on the same thread first, or
     * unboxing the null throws NullPointerException.
     */
    public static int takeServerPort() {
        return serverPortThreadLocal.get();
    }

    public static void registerAuthenticator(IAuthenticator auth) {
        AuthManager.registerAuthenticator(auth);
    }
}
