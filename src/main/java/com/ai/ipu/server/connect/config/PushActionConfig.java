package com.ai.ipu.server.connect.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Action names and their IHttpAction class names, read once from the classpath resource
 * push-action.properties supplied by the application.
 */
public class PushActionConfig {

    private static final String RESOURCE = "push-action.properties";

    /**
     * Loaded once when the class initialises; an exception there makes every later use of the
     * class fail.
     */
    private static final Properties actions = load();

    private PushActionConfig() {
    }

    private static Properties load() {
        Properties props = new Properties();
        try (InputStream in = PushActionConfig.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            // A missing resource leaves no actions configured, so every lookup gives null.
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(RESOURCE, e);
        }
        return props;
    }

    /**
     * The class name configured for the action, or null.
     */
    public static String getClass(String action) {
        return actions.getProperty(action);
    }
}
