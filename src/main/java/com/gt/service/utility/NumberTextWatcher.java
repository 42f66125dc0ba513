/*
 * Reformats an EditText's content as a grouped whole number on every edit: afterTextChanged strips
 * commas and dots, parses the rest as a long, formats it with the ###,### pattern in the locale
 * named by the selected language, then writes it back with the cursor at the end. The watcher
 * detaches itself around its own setText call and reattaches afterwards.
 */
package com.gt.service.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number text watcher class
 */

public class NumberTextWatcher implements TextWatcher
{

    private WeakReference<EditText> mWeakEditText;

    public NumberTextWatcher(WeakReference<EditText> editText)
    {
        mWeakEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String str = s.toString();
        if (str.length() == 0) {
            return;
        }
        // Detaching is needed because setText below would otherwise call afterTextChanged again
        // for the formatted text.
        mWeakEditText.get().removeTextChangedListener(this);
        // Both separators are removed so that text this watcher already formatted, such as 1,234
        // or 1.234, parses again.
        if (str.contains(",")) {
            str = str.replaceAll(",", "");
        }
        if (str.contains(".")) {
            str = str.replaceAll("\\.", "");
        }

        // Anything left that is not a plain signed integer, or beyond the long range, is left
        // unformatted.
        Long longVal;
        try {
            longVal = Long.parseLong(str);
        } catch (NumberFormatException e) {
            // Reattach on this early exit too, or the field would stop being formatted.
            mWeakEditText.get().addTextChangedListener(this);
            return;
        }
        DecimalFormat formatter = (DecimalFormat)
                NumberFormat.getInstance(new Locale(LanguageManager.getInstance()
                        .getSelectedLocale().getName()));
        formatter.applyPattern("###,###");
        String formattedString = formatter.format(longVal);

        //setting text after format to EditText
        int cursorPosition = formattedString.length();
        mWeakEditText.get().setText(formattedString);
        mWeakEditText.get().setSelection(cursorPosition);
        mWeakEditText.get().addTextChangedListener(this);
    }
}
