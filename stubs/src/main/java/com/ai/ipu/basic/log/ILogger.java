/*
 * Stand-in for the maker's logging library, which cannot be had here: only the member that this
 * project calls.
 */
package com.ai.ipu.basic.log;

/**
 * Logger used by the connect server.
 */
public interface ILogger {

    void error(String message, Throwable t);
}
