/*
 * Stand-in for CloudPayments' ICard (ru.cloudpayments.sdk), which no registry serves.
 * Plain stand-in: the number check is real (Luhn), the cryptogram is not (no real encryption).
 */
package ru.cloudpayments.sdk;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface ICard {

    /** True when the number has 12 to 19 digits and passes the Luhn check. */
    boolean isValidNumber();

    String cardCryptogram(String publicId) throws UnsupportedEncodingException, NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            InvalidKeyException;
}
