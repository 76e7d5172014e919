package ru.lanvivan.vvvshop.net.SmsNotify;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class SmsResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static SmsResponse load (Context context) {

        return load (context, "sms_notification.json", SmsResponse.class);
    }
}
