/*
 * Converts an HTML string into styled text for display using Android's Html parser.
 */
package com.gt.common.utility;

import android.text.Html;
import android.text.Spanned;

public interface RichTextUtil {
    static Spanned parseRichText(String text){
        return Html.fromHtml(text);
    }
}
