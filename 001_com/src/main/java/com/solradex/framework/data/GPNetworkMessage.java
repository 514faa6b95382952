/*
 * A request supplies its URL and JSON body, then receives a status code and the result text.
 */
package com.solradex.framework.data;

import org.json.JSONObject;

public interface GPNetworkMessage {
    public static final int CANCEL = 0, ERROR = 1, OK = 3;

    public String getUrl();

    public JSONObject toJSON();

    public void dealWithNetworkResult(int status, String result);
}
