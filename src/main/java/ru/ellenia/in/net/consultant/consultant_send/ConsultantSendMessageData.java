/*
 * Carries one outgoing consultant message. getJsonString serializes its four fields with Gson
 * under their field names, and by default Gson leaves out any field that is null, such as a
 * missing stamp.
 */
package ru.ellenia.in.net.consultant.consultant_send;

import com.google.gson.Gson;

public class ConsultantSendMessageData {
    private String stamp;
    private String sid;
    private String name;
    private String message;

    public ConsultantSendMessageData(String message, String sid, String name, String stamp) {
        this.message = message;
        this.sid = sid;
        this.name = name;
        this.stamp = stamp;

    }

    public String getJsonString () {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
