/*
 * Stand-in for CloudPayments' CardsAuthConfirmResponse (ru.cloudpayments.sdk.business.domain.model.billing), which
 * no registry serves. Plain stand-in: does no real work; only a test makes one (PaymentFactory.setTestAnswer).
 */
package ru.cloudpayments.sdk.business.domain.model.billing;

import ru.cloudpayments.sdk.business.domain.model.BaseResponse;

public class CardsAuthConfirmResponse extends BaseResponse {

    public CardsTransaction transaction;
}
