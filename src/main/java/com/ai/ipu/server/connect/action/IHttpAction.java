package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;

/**
 * An action run by the HTTP service for the action name configured in push-action.properties.
 */
public interface IHttpAction {

    /**
     * An exception thrown here is answered with X_STATUS_CODE -1, as the server tests check.
     */
    IData doAction(IData param) throws Exception;
}
