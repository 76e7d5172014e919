/*
 * Text field that passes each key event seen before the input method to an optional listener, then
 * carries on with EditText's own handling. The listener can observe keys such as back but cannot
 * consume them.
 */
package ru.ellenia.in.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText, сообщающий о нажатии клавиш (в т.ч. "назад") при открытой клавиатуре
 */
public class BackEditText extends EditText {

    private KeyImeChange keyImeChangeListener;

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener set, the event goes straight to the default handling.
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
