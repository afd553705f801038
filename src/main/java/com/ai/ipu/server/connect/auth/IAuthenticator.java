package com.ai.ipu.server.connect.auth;

/**
 * An authenticator that the application registers with ConnectServerManager.
 */
public interface IAuthenticator {
}
