/*
 * Maps the public service information with Gson: an error, a message, a url and a nested Info
 * block. Info fields use the JSON's snake_case keys, and its getters expose them under camelCase
 * names. getJsonString and fromJsonString convert the whole object to and from JSON so it can be
 * stored and restored.
 */
package ru.lanvivan.vvvshop.net.about;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/agregate_public_info.json: the public information about the service (kept in about.json).
 */
public class AboutResponse implements AbstractResponse, Serializable {

    private String error;
    private String message;
    private String url;
    private Info info;

    /**
     * Its fields are filled by Gson from the nested "info" object, matched by key name.
     */
    public static class Info implements Serializable {

        private String site_url;
        private String add_company_url;
        private String desc_company;
        private String logotype_url;
        private String public_email;
        private String public_phone;
        /**
         * A numeric flag. When the key is absent it stays 0, the int default.
         */
        private int is_show_copyright_info;

        public String getSiteUrl() {
            return site_url;
        }

        public String getAddCompanyUrl() {
            return add_company_url;
        }

        public String getDescCompany() {
            return desc_company;
        }

        public String getLogotypeUrl() {
            return logotype_url;
        }

        public String getPublicEmail() {
            return public_email;
        }

        public String getPublicPhone() {
            return public_phone;
        }

        public int getIsShowCopyrightInfo() {
            return is_show_copyright_info;
        }
    }

    @Override
    public boolean isSuccess() {
        // Success depends only on the error being absent; info may still be null.
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return getError();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public Info getInfo() {
        return info;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns a new object and does not change this one. Unlike the news reply, no Context needs
     * to be reattached.
     */
    public AboutResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, AboutResponse.class);
    }
}
