/*
 * Carries the fields of a card payment, including the card cryptogram packet, and serializes them
 * to a JSON body with Gson.
 */
package ru.ellenia.in.net.card_payment;

import com.google.gson.Gson;

public class CardPaymentData{

    /**
     * Gson uses these public field names as JSON keys, so they come out capitalized, e.g. "Amount"
     * and "InvoiceId"; renaming a field changes the keys sent.
     */
    public double Amount;
    public String Currency;
    public String InvoiceId;
    public String Description;
    public String AccountId;
    public String Name;
    public String CardCryptogramPacket;

    public CardPaymentData(double amount, String currency, String invoiceId, String description, String accountId, String name, String cardCryptogramPacket){
        Amount = amount;
        Currency = currency;
        InvoiceId = invoiceId;
        Description = description;
        AccountId = accountId;
        Name = name;
        CardCryptogramPacket = cardCryptogramPacket;
    }

    public String getJsonString(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
