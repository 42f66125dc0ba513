/*
 * Formats phone input in an EditText while the user types, putting the first three digits in
 * parentheses and grouping the rest. setInitialValues attaches the watcher only while the field
 * has focus and seeds it with "()" so typing starts inside the parentheses. On each edit,
 * beforeTextChanged saves the old text, and afterTextChanged detaches the watcher, rebuilds the
 * text through formatNumber, formatPhone and placeDigitsAfterFive, sets it, places the cursor and
 * reattaches. The saved old text lets formatPhone and the cursor logic tell deletions from
 * insertions.
 */
package com.gt.common.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class PhoneNumberTextWatcher implements TextWatcher {

    private WeakReference<EditText> mWeakEditText;
    private String mLastBeforeText;


    public PhoneNumberTextWatcher(WeakReference<EditText> weakEditText) {
        this.mWeakEditText = weakEditText;
    }

    public static void setInitialValues(EditText phoneText, TextWatcher watcher){


        phoneText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if (phoneText.getText().length() <= 3) {
                        phoneText.setText("()");
                        // Posted so the cursor lands between "(" and ")" after the text and focus
                        // changes settle; length - 1 is 1 for "()".
                        phoneText.post(() -> phoneText.setSelection(phoneText.getText().length() - 1));
                    }
                    phoneText.addTextChangedListener(watcher);
                }else{
                    phoneText.removeTextChangedListener(watcher);
                    // A field left as "()" or a partial like "(1)" is cleared when focus leaves.
                    if (phoneText.getText().length() <= 3) {
                        phoneText.setText("");
                    }
                }
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //captures the numbers before changing
        mLastBeforeText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do Nothing. Already captured changes on beforeTextChanged(...)
    }

    @Override
    public void afterTextChanged(Editable s) {
        //removes listener to be able to modify text
        mWeakEditText.get().removeTextChangedListener(this);

        String stringBefore = mLastBeforeText;

        final String stringFinal = s.toString();
        String stringProcessed = formatNumber(s);

        int cursorPosition = stringProcessed.length();
        mWeakEditText.get().setText(stringProcessed);

        // Deleting when the result ends in a non-digit, such as the space in "(123) ", puts the
        // cursor one place back; growing input of four characters or fewer, such as "(12)", puts
        // it before ")" so the next digit goes inside the parentheses.
        if (stringProcessed.length() >= cursorPosition && cursorPosition != 0) {
            //set cursor skipping characters like '(', ')', '-', ' '
            if ((stringFinal.length() <= stringBefore.length() && !Character.isDigit(stringProcessed.charAt(cursorPosition - 1))) ||
                    (stringProcessed.length() <= 4 && stringFinal.length() > stringBefore.length())) {
                mWeakEditText.get().setSelection(cursorPosition - 1);
            } else {
                mWeakEditText.get().setSelection(cursorPosition);
            }
        } else {
            mWeakEditText.get().setSelection(0);
        }
        //Add listener again
        mWeakEditText.get().addTextChangedListener(this);
    }

    private String formatNumber(Editable s) {
        if(s.toString().trim().length() <=2)
            return "()";
        String str = s.toString();

        // Only the first 15 characters are kept, the length of a full result such as "(555) 123 45
        // 67", so extra typed characters are dropped.
        if(str.length() > 15){
            str = str.substring(0, 15);
        }

        //keeps only digits and dots, drops '(', ')', '-', ' '
        String digitsOnly = str.replaceAll("[^\\d.]", "");
        StringBuilder formatedNumber = new StringBuilder();
        formatPhone(s, formatedNumber, digitsOnly);
        return formatedNumber.toString();
    }

    //puts the area code in parentheses and formats the remaining digits
    private void formatPhone(Editable s, StringBuilder formatedNumber, String digitsOnly) {
        int telLength;
        int length = digitsOnly.length();
        if (length > 3) {
            formatedNumber.append("(" + digitsOnly.substring(0, 3) + ") ");
            telLength = 3;
        } else if(s.toString().trim().length() < mLastBeforeText.trim().length()
                && mLastBeforeText.replaceAll("[^\\d.]", "").length() <= length){
            length--;
            telLength = length;
            formatedNumber.append("(" + digitsOnly.substring(0, telLength) + ")");
        }else {
            telLength = length;
            formatedNumber.append("(" + digitsOnly.substring(0, telLength) + ")");
            // Exactly three digits, e.g. "123", become "(123) " so the next digit follows the
            // space.
            if(length ==3){
                formatedNumber.append(" ");
            }
        }
        placeDigitsAfterFive(formatedNumber, digitsOnly, length, telLength);
    }


    /**
     * Groups the digits after the area code as three, then two, then the rest up to the tenth
     * digit; a group is written only when enough digits exist. Example: "5551234567" gives "(555)
     * " then "123 " then "45 " then "67"; "5551234" gives "(555) 123 4".
     */
    private void placeDigitsAfterFive(StringBuilder formatedNumber, String digitsOnly,
                                      int length, int telLength) {

        if (length >= 6 && length - telLength >= 3){
            formatedNumber.append(digitsOnly.substring(telLength, telLength + 3) + " ");
            telLength += 3;
        }

        if (length >= 8 && length - telLength >= 2){
            formatedNumber.append(digitsOnly.substring(telLength, telLength + 2) + " ");
            telLength += 2;
        }

        if (length > telLength && telLength <= 10){
            // Digits beyond the tenth are not written.
            formatedNumber.append(digitsOnly.substring(telLength, length > 10 ? 10 : length));
        }
    }

}
