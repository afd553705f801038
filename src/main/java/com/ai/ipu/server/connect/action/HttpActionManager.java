package com.ai.ipu.server.connect.action;

/**
 * Creates the actions run by the HTTP service.
 */
public class HttpActionManager {

    private HttpActionManager() {
    }

    /**
     * A new instance of the action class.
     */
    public static IHttpAction createPushAction(Class<? extends IHttpAction> clazz) throws Exception {
        // Needs an accessible no-argument constructor, else this throws; every call gives a new
        // instance.
        return clazz.getDeclaredConstructor().newInstance();
    }
}
