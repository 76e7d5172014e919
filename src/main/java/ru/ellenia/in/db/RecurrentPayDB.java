/*
 * Stores the user's payment card details in the Hawk key-value store, one set of values per
 * company. Every card field key is built by prefixing the field name with the current company's
 * sid: for sid "42", the card number is kept under "42card_number". setCurrentCompany must be
 * called before the other getters and setters. Until then the prefix is "null" and all companies
 * share those keys. Hawk is static, so every instance reads and writes the same store, and the
 * constructor only initialises it if it is not already built.
 */
package ru.ellenia.in.db;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;

/**
 * Хранение данных о карте пользователя для оплаты, отдельно для каждой компании
 */

public class RecurrentPayDB {
    /**
     * Key of the current company's sid itself. Unlike the other keys, it has no prefix.
     */
    public static final String CURRENT_COMPANY = "sid";
    public static final String CARD_NUMBER = "card_number";
    public static final String CARD_HOLDER = "card_holder";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String CVC = "cvc";
    public static final String RECURRENT = "recurrent";

    private Context context;

    /**
     * The context is kept so initHawk can build Hawk on first use.
     */
    public RecurrentPayDB(Context c) {
        this.context = c;
        initHawk();
    }

    public String getCurrentCompany() {
        // Returns null if no company has been set yet.
        return (String) Hawk.get(CURRENT_COMPANY);
    }

    public void setCurrentCompany(String currentCompany) {
        Hawk.put(CURRENT_COMPANY, currentCompany);
    }

    public String getCardNumber() {
        // The key is recomputed on every call, so changing the current company switches which card
        // these accessors see.
        return (String) Hawk.get(getCurrentCompany() + CARD_NUMBER);
    }

    public void setCardNumber(String cardNumber) {
        Hawk.put(getCurrentCompany() + CARD_NUMBER, cardNumber);
    }

    public String getCardHolder() {
        return (String) Hawk.get(getCurrentCompany() + CARD_HOLDER);
    }

    public void setCardHolder(String cardHolder) {
        Hawk.put(getCurrentCompany() + CARD_HOLDER, cardHolder);
    }

    public String getMonth() {
        return (String) Hawk.get(getCurrentCompany() + MONTH);
    }

    public void setMonth(String month) {
        Hawk.put(getCurrentCompany() + MONTH, month);
    }

    public String getYear() {
        return  (String) Hawk.get(getCurrentCompany() + YEAR);
    }

    public void setYear(String year) {
        Hawk.put(getCurrentCompany() + YEAR, year);
    }

    public String getCvc() {
        return (String) Hawk.get(getCurrentCompany() + CVC);
    }

    public void setCvc(String cvc) {
        Hawk.put(getCurrentCompany() + CVC, cvc);
    }

    public boolean getRecurrent() {
        // Defaults to false when no flag is stored for the current company.
        return (boolean) Hawk.get(getCurrentCompany() + RECURRENT, false);
    }

    public void setRecurrent(boolean recurrent) {
        Hawk.put(getCurrentCompany() + RECURRENT, recurrent);
    }

    /**
     * Hawk.init runs only if Hawk is not built yet, so creating several instances does not
     * re-initialise the shared store. Values are written with the MEDIUM encryption method.
     */
    public void initHawk() {
        if (!hawkIsBuild()) {
            Hawk.init(context)
                    .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
                    .build();
        }
    }

    public boolean hawkIsBuild() {
        return Hawk.isBuilt();
    }
}
