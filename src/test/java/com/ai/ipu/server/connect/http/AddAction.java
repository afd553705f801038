package com.ai.ipu.server.connect.http;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

/**
 * Test action: the sum of data's a and b; throws when a is missing.
 */
public class AddAction implements IHttpAction {

    @Override
    public IData doAction(IData param) throws Exception {
        // The tests look for this message at the end of X_RESULT_INFO.
        if (!param.containsKey("a")) {
            throw new IllegalArgumentException("a is required");
        }
        IData result = new DataMap();
        // Both values must be Integer; a missing b fails unboxing with NullPointerException.
        result.put("sum", (Integer) param.get("a") + (Integer) param.get("b"));
        return result;
    }
}
