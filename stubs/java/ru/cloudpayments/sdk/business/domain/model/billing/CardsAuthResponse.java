/*
 * Stand-in for CloudPayments' CardsAuthResponse (ru.cloudpayments.sdk.business.domain.model.billing), which no
 * registry serves. Plain stand-in: does no real work; only a test makes one (PaymentFactory.setTestAnswer).
 */
package ru.cloudpayments.sdk.business.domain.model.billing;

import ru.cloudpayments.sdk.business.domain.model.BaseResponse;

public class CardsAuthResponse extends BaseResponse {

    public CardsTransaction auth;
}
