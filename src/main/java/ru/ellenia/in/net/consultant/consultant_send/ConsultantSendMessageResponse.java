/*
 * Holds the server's answer to a sent message, of which only the error text is read. isSuccess is
 * true exactly when error is null, and getErrorMessage returns the same text. getJsonString and
 * fromJsonString round-trip the object through Gson; fromJsonString returns a new instance and
 * leaves this one unchanged.
 */
package ru.ellenia.in.net.consultant.consultant_send;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ConsultantSendMessageResponse implements AbstractResponse, Serializable {

	private static final long serialVersionUID = 1001L;

	private String error;



	/**
	 * Message fields are filled from JSON. Unlike the nested class in ConsultantMessagesResponse,
	 * this one defines no equals or hashCode, so instances compare by identity.
	 */
	public static class ConsultantMessage implements Serializable {
        private String message;
        private String direction;
        private long date;
        private int sort;

		public String getMessage() {
			return message;
		}

		public long getDate() {
			return date;
		}
		
		public int getSort() {
			return sort;
		}

        /**
         * True only when direction equals "t"; null gives false.
         */
        public boolean isYour(){
            return "t".equals(direction);
        }

        public void setDate(long date) {
            this.date = date;
        }
    }


	@Override
	public boolean isSuccess() {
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



    public String getJsonString () {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public ConsultantSendMessageResponse fromJsonString (String str) {
        Gson gson = new Gson();
        ConsultantSendMessageResponse consultantMessagesResponse = gson. fromJson (str, ConsultantSendMessageResponse.class);
        return consultantMessagesResponse;
    }
}
