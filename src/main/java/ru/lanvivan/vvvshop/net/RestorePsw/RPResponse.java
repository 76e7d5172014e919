package ru.lanvivan.vvvshop.net.RestorePsw;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class RPResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static RPResponse load (Context context) {

        return load (context, "rest_psw.json", RPResponse.class);
    }
}
