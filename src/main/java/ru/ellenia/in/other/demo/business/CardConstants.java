package ru.ellenia.in.other.demo.business;

/**
 * Настройки оплаты картой (CloudPayments). Значения относятся к заменителю платёжного SDK, это не настоящие ключи.
 */
public class CardConstants {

    /** publicId магазина в платёжной системе */
    public static final String publicId = "pk_test_stand_in";
}
