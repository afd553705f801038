/*
 * Holds one authenticator in a static field; each registerAuthenticator call overwrites the
 * earlier value, null included.
 */
package com.ai.ipu.server.connect.auth;

/**
 * Keeps the registered authenticator.
 */
public class AuthManager {

    private static IAuthenticator authenticator;

    private AuthManager() {
    }

    public static void registerAuthenticator(IAuthenticator auth) {
        authenticator = auth;
    }
}
