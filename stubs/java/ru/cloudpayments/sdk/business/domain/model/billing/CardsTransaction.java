/*
 * Stand-in for the transaction part of CloudPayments' card answers (ru.cloudpayments.sdk.business.domain.model.billing),
 * which no registry serves. Plain stand-in: does no real work, it carries the fields the app reads.
 */
package ru.cloudpayments.sdk.business.domain.model.billing;

public class CardsTransaction {

    public long transactionId;
    public String token;
    public String cardHolderMessage;
}
