/*
 * Carries the order service's JSON reply and exposes success and error in the form the networking
 * base expects through AbstractResponse.
 */
package ru.ellenia.in.net.order_proxy;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class OrderProxyResponse implements AbstractResponse, Serializable {
	private String sum;
	private String comment;
	private String error;
	private String success;
	private int order_id;
	private int sys_order_id;
	private String[] messages;

	@Override
	public boolean isSuccess() {
		// The success field is a string, and Boolean.valueOf gives true only for "true" in any
		// letter case, so "1" or "yes" count as failure, as do null and empty.
		if(success != null && !success.isEmpty()){
			return Boolean.valueOf(success);
		}else{
			return false;
		}
	}

	@Nullable
	@Override
	public String getErrorMessage() {
		// When an error is present and messages is non-empty, the messages are joined with a
		// newline after each one, so {"a","b"} gives "a\nb\n" and the error text itself is left
		// out; otherwise error alone is returned, possibly null.
		if(this.getError() != null && this.getMessages() != null && this.getMessages().length > 0){
			String errorMessage = "";
			for(String snippet : this.getMessages()){
				errorMessage += snippet + "\n";
			}
			return errorMessage;
		}else{
			return this.getError();
		}
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String[] getMessages() {
		return messages;
	}

	public void setMessages(String[] messages) {
		this.messages = messages;
	}

	public String getSum() {
		return sum;
	}

	public String getComment() {
		return comment;
	}
}
