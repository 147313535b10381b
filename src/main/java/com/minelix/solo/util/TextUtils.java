/*
 * String helpers for highlighting matches, building a cycling dot suffix and formatting an IPv4
 * address.
 */
package com.minelix.solo.util;

import com.minelix.library.basis.Log;

public class TextUtils {
    /**
     * target is compiled as a case-insensitive regular expression, so characters such as '.' act
     * as pattern syntax, and an invalid pattern throws PatternSyntaxException.
     */
    public static android.text.SpannableStringBuilder highlight(String content, String target, int color) {
        android.text.SpannableStringBuilder spannerString = new android.text.SpannableStringBuilder(content);
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(target, java.util.regex.Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(content);
        while (m.find()) {
            Log.d("SpanableString", "found");
            android.text.style.ForegroundColorSpan span = new android.text.style.ForegroundColorSpan(color);
            spannerString.setSpan(span, m.start(), m.end(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannerString;
    }

    public static String getDotString(int num){
        // Cycles through 0 to 3 dots: num 6 gives "..", and num 4 gives ""; a negative num leaves
        // a negative remainder and so an empty string.
        int dotCount = num % 4;
        String result = "";
        for(int i=0;i<dotCount;i++){
            result+=".";
        }

        return result;
    }

    public static String long2ip(long i) {
        return new StringBuffer().append((int) ((i) & 0xff)).append('.').append((int) ((i >> 8) & 0xff)).append('.')
                .append((int) ((i >> 16) & 0xff)).append('.').append((int) ((i >> 24) & 0xff)).toString();
    }
}
