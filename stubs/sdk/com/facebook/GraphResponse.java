// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph stand-in answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;

    public GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    /** The answer's JSON, or null when the answer is an error, as the SDK gives it. */
    public JSONObject getJSONObject() {
        return mJSONObject.has("error") ? null : mJSONObject;
    }

    @Override
    public String toString() {
        return "GraphResponse " + mJSONObject;
    }
}
