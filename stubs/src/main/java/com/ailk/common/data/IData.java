/*
 * Stand-in for the maker's data library, which cannot be had here.
 */
package com.ailk.common.data;

import java.util.Map;

/**
 * A map of named values passed to and returned by actions.
 */
public interface IData extends Map<String, Object> {
}
