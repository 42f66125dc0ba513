/*
 * Rewrites an EditText's content after each change into a fixed pattern of digits and letters,
 * drops characters that do not fit and puts the cursor at the end.
 */
package com.gt.common.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class LicencePlateTextWatcher implements TextWatcher {
    private WeakReference<EditText> mWeakEditText;

    public LicencePlateTextWatcher(WeakReference<EditText> mEditText) {
        this.mWeakEditText = mEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Detaches itself before setText and reattaches afterwards, because setText fires the watchers
     * again and would recurse. Spaces are removed. Each character is kept only if it fits the
     * current length: digits below 2, one letter at 2, letters or digits at 3 and 4, digits from 5
     * on. E.g. 34 abc 123 becomes 34ABC123, and 345 becomes 34. The whole text is replaced, so an
     * edit in the middle moves the cursor to the end.
     */
    @Override
    public void afterTextChanged(Editable s) {

        mWeakEditText.get().removeTextChangedListener(this);
        String enteredText = s.toString().replaceAll(" ", "");

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < enteredText.length(); i++) {
            if (stringBuilder.length() < 2 && Character.isDigit(enteredText.charAt(i))) {
                stringBuilder.append(enteredText.charAt(i));
            } else if (stringBuilder.length() >= 2 && stringBuilder.length() < 3 && Character.isLetter(enteredText.charAt(i))) {
                stringBuilder.append(Character.toUpperCase(enteredText.charAt(i)));
            } else if (stringBuilder.length() >= 3 && stringBuilder.length() < 5 && (Character.isDigit(enteredText.charAt(i)) || Character.isLetter(enteredText.charAt(i)))) {
                stringBuilder.append(Character.toUpperCase(enteredText.charAt(i)));
            } else if (stringBuilder.length() >= 5 && Character.isDigit(enteredText.charAt(i))) {
                stringBuilder.append(enteredText.charAt(i));
            }
        }
        String result = stringBuilder.toString();
        int curPos = 0;
        mWeakEditText.get().setText(result);
        GFYLogger.info("a", result);
        curPos = result.length();
        mWeakEditText.get().setSelection(curPos >= 0 ? curPos : 0);
        mWeakEditText.get().addTextChangedListener(this);

    }
}
