package ru.lanvivan.vvvshop.net.EmailNotify;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class EmailResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static EmailResponse load (Context context) {

        return load (context, "email_notification.json", EmailResponse.class);
    }
}
