/*
 * Stand-in for CloudPayments' CardsChargeResponse (ru.cloudpayments.sdk.business.domain.model.billing), which no
 * registry serves. Plain stand-in: does no real work (the app only tests a response against this type).
 */
package ru.cloudpayments.sdk.business.domain.model.billing;

import ru.cloudpayments.sdk.business.domain.model.BaseResponse;

public class CardsChargeResponse extends BaseResponse {
}
