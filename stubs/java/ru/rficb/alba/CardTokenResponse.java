/*
 * Stand-in for Alba's CardTokenResponse (ru.rficb.alba), which no registry serves.
 * Plain stand-in: does no real work; AlbaService makes it with a token or with card errors.
 */
package ru.rficb.alba;

import java.util.Collections;
import java.util.List;

public class CardTokenResponse {

    private final String token;
    private final List<String> cardErrors;

    CardTokenResponse(String token, List<String> cardErrors) {
        this.token = token;
        this.cardErrors = cardErrors;
    }

    public boolean hasErrors() {
        return !cardErrors.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public List<String> getCardErrors() {
        return cardErrors;
    }

    public List<String> getCardHolderErrors() {
        return Collections.emptyList();
    }

    public List<String> getExpMonthErrors() {
        return Collections.emptyList();
    }

    public List<String> getExpYearErrors() {
        return Collections.emptyList();
    }

    public List<String> getCvcErrors() {
        return Collections.emptyList();
    }
}
