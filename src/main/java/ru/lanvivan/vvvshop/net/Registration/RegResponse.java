package ru.lanvivan.vvvshop.net.Registration;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class RegResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static RegResponse load (Context context) {

        return load (context, "reg.json", RegResponse.class);
    }
}
