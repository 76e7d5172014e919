/*
 * Rejects an edit unless the resulting text parses as a whole number within [min, max]; an edit
 * that empties the field is allowed.
 */
package ru.ellenia.in.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Фильтр ввода: пропускает только числа в диапазоне [min, max]
 */
public class EditTextValueFilter implements InputFilter {

    private int min;
    private int max;

    public EditTextValueFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text the field would hold after the edit. For example, with min 1 and max 31,
        // typing "4" after "3" gives "34", which is out of range, so returning "" cancels the
        // typed input.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        if (result.isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // не число
        }
        return "";
    }
}
