/*
 * Holds six string settings read from a JSON object and built through a fluent Builder. ParseJSON
 * reads every key with getString, which throws if a key is missing or the text is not valid JSON.
 * That exception is caught and printed, so the method returns null and callers must check for it.
 */
package com.TalvaTec.magic;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFromServer {

    String type;
    String banner;
    String id;
    String testing;
    String interstitial;
    String provider;

    /**
     * Leaves every field null.
     */
    public ResultFromServer() {

    }

    /**
     * Only the Builder calls this; it copies each builder field as is.
     */
    private ResultFromServer(Builder builder) {
        type = builder.type;
        banner = builder.banner;
        id = builder.id;
        testing = builder.testing;
        interstitial = builder.interstitial;
        provider = builder.provider;
    }

    public static ResultFromServer ParseJSON(String json_source) {
        ResultFromServer resultFromServer = null;
        try {
            JSONObject results = new JSONObject(json_source);
            // getString converts non-string values to text, so a JSON number such as 5 becomes
            // "5".
            resultFromServer = new Builder().type(results.getString("type")).banner(results.getString("banner"))
                    .id(results.getString("id")).testing(results.getString("testing"))
                    .interstitial(results.getString("interstitial")).provider(results.getString("provider")).build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultFromServer;
    }

    /**
     * Unset builder fields stay null in the built object.
     */
    public static final class Builder {
        private String type;
        private String banner;
        private String id;
        private String testing;
        private String interstitial;
        private String provider;

        public Builder() {
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder banner(String val) {
            banner = val;
            return this;
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder testing(String val) {
            testing = val;
            return this;
        }

        public Builder interstitial(String val) {
            interstitial = val;
            return this;
        }

        public Builder provider(String val) {
            provider = val;
            return this;
        }

        public ResultFromServer build() {
            return new ResultFromServer(this);
        }
    }
}
