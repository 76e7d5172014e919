/*
 * Holds the outcome of a log-in as filled by AuthReader or by AuthTask. Success means only that no
 * error string is set.
 */
package ru.lanvivan.vvvshop.net.Authentification;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/authMobileUser: "success" true, or the reason in "message".
 */
public class AuthentificationResponse implements AbstractResponse, Serializable
{
    private String error;
    private String message;

    @Override
    public boolean isSuccess()
    {
        // A freshly built instance counts as successful until a non-null error is set, which is
        // why AuthTask sets one on failure.
        return this.error == null;
    }

    @Override
    @Nullable
    public String getErrorMessage()
    {
        return this.error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public void setMessage(String msg)
    {
        this.message = msg;
    }
}
