/*
 * Stand-in for Alba's AlbaService (ru.rficb.alba), the card-token client of the payment provider, which no
 * registry serves. Plain stand-in: does no real work and never reaches the provider. createCardToken answers
 * with a card error (the card is refused), unless a test has set a token with setTestToken(..) (the app never
 * calls that hook).
 */
package ru.rficb.alba;

import java.util.Collections;

public class AlbaService {

    public static final String REFUSAL_MESSAGE = "Card refused: card payments are not available in this build";

    private static String testToken;

    public AlbaService(String secretKey) {
    }

    /** Test hook only: the token every createCardToken gives from now on, or null (the default) for the refusal. */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public CardTokenResponse createCardToken(CardTokenRequest request, boolean test)
            throws AlbaFatalError, AlbaTemporaryError {
        if (testToken != null) {
            return new CardTokenResponse(testToken, Collections.<String>emptyList());
        }
        return new CardTokenResponse(null, Collections.singletonList(REFUSAL_MESSAGE));
    }
}
