/*
 * Stand-in for CloudPayments' PaymentTaskListener (ru.cloudpayments.sdk.view), which no registry serves.
 * Plain stand-in: the callback a payment answers (see PaymentFactory).
 */
package ru.cloudpayments.sdk.view;

import ru.cloudpayments.sdk.business.domain.model.BaseResponse;

public interface PaymentTaskListener {

    void success(BaseResponse response);

    void error(BaseResponse response);

    void cancel();
}
