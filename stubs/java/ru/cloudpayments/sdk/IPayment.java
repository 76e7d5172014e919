/*
 * Stand-in for CloudPayments' IPayment (ru.cloudpayments.sdk), which no registry serves.
 * Plain stand-in: see PaymentFactory (the payment is refused unless a test set an answer).
 */
package ru.cloudpayments.sdk;

import ru.cloudpayments.sdk.view.PaymentTaskListener;

public interface IPayment {

    /** Answers the listener later, on the main thread. */
    void run(PaymentTaskListener listener);
}
