package com.taltator.liberty.interfaces;

import org.json.JSONObject;

/**
 * Implemented by each activity that posts through CallWebService: the reply comes back here with
 * the full URL it was posted to.
 */
public interface IJsonParserInterface {
    void parseJsonResult(JSONObject json, String webserviceName);
}
