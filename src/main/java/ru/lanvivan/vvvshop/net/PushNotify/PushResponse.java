package ru.lanvivan.vvvshop.net.PushNotify;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class PushResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static PushResponse load (Context context) {

        return load (context, "push_notification.json", PushResponse.class);
    }
}
