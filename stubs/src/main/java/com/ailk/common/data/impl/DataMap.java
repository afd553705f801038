/*
 * Stand-in for the maker's data library, which cannot be had here: JSON through org.json.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * IData backed by a HashMap, read from and written as JSON object text.
 */
public class DataMap extends HashMap<String, Object> implements IData {

    private static final long serialVersionUID = 1L;

    public DataMap() {
    }

    /**
     * Fills the map from a JSON object text; any other text throws.
     */
    public DataMap(String json) {
        putAll(new JSONObject(json).toMap());
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
