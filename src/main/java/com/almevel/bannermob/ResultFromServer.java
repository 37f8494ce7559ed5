/*
 * Turns the banner service's JSON reply into a value object. ParseJSON reads five required keys
 * and builds the object through Builder, and the package-private fields are read directly by
 * BannerMob.
 */
package com.almevel.bannermob;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFromServer  implements Serializable {

    /**
     * Kept as text; BannerMob converts it to whole seconds with Integer.parseInt.
     */
    String time_to_view;
    String url_image;
    String link;
    int iid;
    /**
     * BannerMob displays a banner only when this is 1.
     */
    int banner_type;


    /**
     * A missing key, a value getInt cannot convert, or malformed JSON makes this return null
     * instead of throwing.
     */
    public static ResultFromServer ParseJSON(String json_source){

        ResultFromServer resultFromServer=null;

        try {
            JSONObject results = new JSONObject(json_source);

            resultFromServer = new ResultFromServer.Builder()
                    .time_to_view(results.getString("time_to_view"))
                    .url_image(results.getString("url_image"))
                    .link(results.getString("link"))
                    .banner_type(results.getInt("banner_type"))
                    .iid(results.getInt("iid"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultFromServer;

    }

    /**
     * Reachable only through Builder.build, which copies every builder field.
     */
    private ResultFromServer(Builder builder) {
        this.time_to_view = builder.time_to_view;
        this.url_image = builder.url_image;
        this.link = builder.link;
        this.banner_type= builder.banner_type;
        this.iid= builder.iid;
    }

    // Builder Class
    public static final class Builder {
        private String time_to_view;
        private String url_image;
        private String link;
        private int banner_type;
        private int iid;

        public Builder() {
        }

        public Builder time_to_view(String val) {
            time_to_view=val;
            return this;
        }

        public Builder url_image(String val) {
            url_image=val;
            return this;
        }

        public Builder link(String val) {
            link=val;
            return this;
        }

        public Builder banner_type(int val) {
            banner_type=val;
            return this;
        }

        public Builder iid(int val) {
            iid=val;
            return this;
        }

        /**
         * Any field never set stays null for strings or 0 for ints.
         */
        public ResultFromServer build() {
            return new ResultFromServer(this);
        }
    }
}
