/*
 * Stand-in for the maker's logging library, which cannot be had here: hands on to log4j.
 */
package com.ai.ipu.basic.log;

import org.apache.log4j.Logger;

/**
 * Creates loggers that write through log4j.
 */
public class IpuLoggerFactory {

    private IpuLoggerFactory() {
    }

    public static ILogger createLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz);
        return new ILogger() {
            @Override
            public void error(String message, Throwable t) {
                logger.error(message, t);
            }
        };
    }
}
