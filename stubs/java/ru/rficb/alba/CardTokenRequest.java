/*
 * Stand-in for Alba's CardTokenRequest (ru.rficb.alba), which no registry serves.
 * Plain stand-in: does no real work, it only holds the card data the app gives it.
 */
package ru.rficb.alba;

public class CardTokenRequest {

    final int serviceId;
    final String card;
    final int expMonth;
    final int expYear;
    final String cvc;
    final String cardHolder;

    public CardTokenRequest(int serviceId, String card, int expMonth, int expYear, String cvc, String cardHolder) {
        this.serviceId = serviceId;
        this.card = card;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.cardHolder = cardHolder;
    }
}
