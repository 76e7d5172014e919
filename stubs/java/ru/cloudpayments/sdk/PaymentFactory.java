/*
 * Stand-in for CloudPayments' PaymentFactory (ru.cloudpayments.sdk), which no registry serves.
 * Plain stand-in: does no real work and never takes money. A payment it makes answers the listener's
 * error(..) with a refusal, unless a test has set a paid answer with setTestAnswer(..) (the app never
 * calls that hook).
 */
package ru.cloudpayments.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ru.cloudpayments.sdk.business.domain.model.BaseResponse;
import ru.cloudpayments.sdk.view.PaymentTaskListener;

public final class PaymentFactory {

    public static final String REFUSAL_MESSAGE = "Payment refused: card payments are not available in this build";

    private static BaseResponse testAnswer;

    private PaymentFactory() {
    }

    /**
     * Test hook only: the answer every payment gives to success(..) from now on, or null (the default)
     * for the refusal.
     */
    public static void setTestAnswer(BaseResponse answer) {
        testAnswer = answer;
    }

    public static IPayment auth(Activity activity, String publicId, String accountId, String invoiceId,
                                String cardCryptogram, String cardHolderName, float amount, String currency,
                                String description, String termUrl) {
        return new Payment(testAnswer);
    }

    private static final class Payment implements IPayment {
        private final BaseResponse answer;

        Payment(BaseResponse answer) {
            this.answer = answer;
        }

        @Override
        public void run(final PaymentTaskListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (answer != null) {
                        listener.success(answer);
                    } else {
                        BaseResponse refusal = new BaseResponse();
                        refusal.message = REFUSAL_MESSAGE;
                        listener.error(refusal);
                    }
                }
            });
        }
    }
}
