/*
 * Holds the popular-catalogs reply: an optional error string and an array of catalog entries, each
 * describing a shop with its contacts, item count and logo addresses. Success means the error
 * field is absent. The object can be turned to JSON and back with Gson, which PopularTask uses to
 * cache the last good reply in a file.
 */
package ru.ellenia.in.net.popular;

import com.google.gson.Gson;
import com.evtato.android.commons.db.Identifiable;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class PopularResponse implements AbstractResponse, Serializable {

	private String error;
	private Catalog[] catalogs;

	/**
	 * One shop entry; its identity for Identifiable is shop_id, exposed as an Integer by getId.
	 */
	public class Catalog implements Identifiable {

		private int shop_id;

		private String company_name;
		private String company_url;
		private String contact_city;
		private int scope;
		private String contact_address;
		private String contact_email;
		private String contact_phone;
		private int items_count;
		private String logotype_url;
		private String logotype_thumbnail;
    private String sid;
    private String id;

    @Override
		public Integer getId() {
			return shop_id;
		}

    @Override
		public void setId(Object id) {
			// The incoming id must be a Long, or the cast throws ClassCastException; its int value
			// is kept, so a Long above Integer.MAX_VALUE wraps, e.g. 2147483648 becomes
			// -2147483648.
			this.shop_id = ((Long) id).intValue();
		}

    /**
     * This overload sets the string id field; shop_id and getId stay unchanged.
     */
    public void setId(String id) {
      this.id = id;
    }

    public String getCompany_name() {
			return company_name;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}

		public String getCompany_url() {
			return company_url;
		}

		public void setCompany_url(String company_url) {
			this.company_url = company_url;
		}

		public String getContact_city() {
			return contact_city;
		}

		public void setContact_city(String contact_city) {
			this.contact_city = contact_city;
		}

		public int getScope() {
			return scope;
		}

		public void setScope(int scope) {
			this.scope = scope;
		}

		/**
		 * Returns shop_id widened to long, which getCatalogById compares against its int argument.
		 */
		public long getShop_id() {
			return shop_id;
		}

		public void setShop_id(int shop_id) {
			this.shop_id = shop_id;
		}

		public String getContact_address() {
			return contact_address;
		}

		public void setContact_address(String contact_address) {
			this.contact_address = contact_address;
		}

		public String getContact_email() {
			return contact_email;
		}

		public void setContact_email(String contact_email) {
			this.contact_email = contact_email;
		}

		public String getContact_phone() {
			return contact_phone;
		}

		public void setContact_phone(String contact_phone) {
			this.contact_phone = contact_phone;
		}

		public int getItems_count() {
			return items_count;
		}

		public void setItems_count(int items_count) {
			this.items_count = items_count;
		}

		public String getLogotype_url() {
			return logotype_url;
		}

		public void setLogotype_url(String logotype_url) {
			this.logotype_url = logotype_url;
		}

		public String getLogotype_thumbnail() {
			return logotype_thumbnail;
		}

		public void setLogotype_thumbnail(String logotype_thumbnail) {
			this.logotype_thumbnail = logotype_thumbnail;
		}

    public String getSid() {
      return sid;
    }

    public void setSid(String sid) {
      this.sid = sid;
    }
  }

	@Override
	public boolean isSuccess() {
		// Any non-null error, even an empty string, counts as failure.
		return error == null;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return getError();
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Catalog[] getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(Catalog[] catalogs) {
		this.catalogs = catalogs;
	}

	public Catalog getCatalogById(int id) {
		// Linear scan returning the first entry whose shop_id matches; catalogs must be non-null,
		// and with no match the result is null.
		for (int i = 0; i < catalogs.length; i++) {
			if (catalogs[i].getShop_id() == id) {
				return catalogs[i];
			}
		}
		return null;
	}

  public String getJsonString() {
    Gson gson = new Gson();
    String jsonStr = gson.toJson(this);
    return jsonStr;
  }

  /**
   * Ignores this instance and returns a new object parsed from the string.
   */
  public PopularResponse fromJsonString(String jsonString) {
    Gson gson = new Gson();
    return gson.fromJson(jsonString, PopularResponse.class);
  }
}
