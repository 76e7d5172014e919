package ru.lanvivan.vvvshop.net.ChangePsw;

import android.content.Context;

import ru.lanvivan.vvvshop.net.base.MessageResponse;

public class ChangePswResponse extends MessageResponse
{
    // Restores the last saved reply, or an empty one when nothing is stored
    public static ChangePswResponse load (Context context) {

        return load (context, "change_psw_MobileClient.json", ChangePswResponse.class);
    }
}
