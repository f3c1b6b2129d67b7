// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph stand-in answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;

    public GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    /** The answer's JSON; on an error it holds only an "error" object, as the Graph API sends. */
    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    @Override
    public String toString() {
        return "GraphResponse " + mJSONObject;
    }
}
