// Part of the stand-in for the Parse LiveQuery client (com.parse.livequery), which the package registry this project
// can reach does not serve. Lives in package com.parse to reach what the Parse SDK 1.17.3 keeps package-private: the
// keys it was initialized with, a query's constraints as JSON and its decoder of server JSON into ParseObjects.
package com.parse;

import org.json.JSONObject;

public final class LiveQueryBridge {

    private LiveQueryBridge() {
    }

    private static ParsePlugins plugins() {
        ParsePlugins plugins = ParsePlugins.get();
        if (plugins == null) {
            throw new IllegalStateException("Parse.initialize must run before LiveQuery is used");
        }
        return plugins;
    }

    public static String applicationId() {
        return plugins().applicationId();
    }

    public static String clientKey() {
        return plugins().clientKey();
    }

    /** The query's where constraints as the REST API writes them (objects as pointers); {} for none. */
    public static <T extends ParseObject> JSONObject where(ParseQuery<T> query) {
        JSONObject where = query.getBuilder().build().toJSON(PointerEncoder.get()).optJSONObject("where");
        return where != null ? where : new JSONObject();
    }

    /** An object as the server sends it (className, objectId, createdAt, updatedAt, fields) as a ParseObject. */
    public static ParseObject decode(JSONObject json) {
        return ParseObject.fromJSON(json, json.optString("className"), ParseDecoder.get());
    }
}
