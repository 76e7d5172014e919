/*
 * Stand-in for CloudPayments' BaseResponse (ru.cloudpayments.sdk.business.domain.model), which no registry serves.
 * Plain stand-in: does no real work, it carries the answer's message.
 */
package ru.cloudpayments.sdk.business.domain.model;

public class BaseResponse {

    public String message;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{message=" + message + "}";
    }
}
