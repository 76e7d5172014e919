/*
 * Holds one page of consultant chat as parsed from the server: an error text, a total count and an
 * array of messages. isSuccess treats any non-null error as failure, and getErrorMessage exposes
 * the same text through AbstractResponse. getJsonString and fromJsonString round-trip the object
 * with Gson, which ConsultantMessagesTask uses to cache the last page on disk.
 */
package ru.ellenia.in.net.consultant.consultant_messages;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ConsultantMessagesResponse implements AbstractResponse, Serializable {

	private static final long serialVersionUID = 1001L;

	private String error;
    private int total_messages;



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

        public boolean isYour(){
            // True only when direction is exactly "t"; null or any other value gives false.
            return "t".equals(direction);
        }

        public void setDate(long date) {
            this.date = date;
        }


        /**
         * Equality compares date, direction and message but ignores sort, so two messages that
         * differ only in sort are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConsultantMessage that = (ConsultantMessage) o;

            if (date != that.date) return false;
            if (direction != null ? !direction.equals(that.direction) : that.direction != null)
                return false;
            if (message != null ? !message.equals(that.message) : that.message != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = direction != null ? direction.hashCode() : 0;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            // Folds the 64-bit date into an int. For example, null direction and message with date
            // 5 give 31*(31*0+0)+(5^0) = 5.
            result = 31 * result + (int) (date ^ (date >>> 32));
            return result;
        }
    }

    private ConsultantMessage[] messages;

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

	public int getTotal_messages() {
		return total_messages;
	}

	public ConsultantMessage[] getMessages() {
		return messages;
	}

    public String getJsonString () {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Parses into a new instance and leaves this one untouched, so the caller must use the
     * returned object.
     */
    public ConsultantMessagesResponse fromJsonString (String str) {
        Gson gson = new Gson();
        ConsultantMessagesResponse consultantMessagesResponse = gson. fromJson (str, ConsultantMessagesResponse.class);
        return consultantMessagesResponse;
    }
}
