/*
 * Prepares values for display: it swaps empty text for a fallback, prefixes topics, colours part
 * of a TextView's text and can make its tail clickable, and rounds distances up into coarse labels
 * built from string resources.
 */
package com.zalvolio.wyh.handler;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalvolio.wyh.R;

public class ValueHandler {

    /**
     * Returns result for both null and empty content.
     */
    public static String unEmpty(String content, String result) {
        if (TextUtils.isEmpty(content)) {
            return result;
        } else {
            return content;
        }
    }

    public static String formatPostTopic(String content) {
        return "#" + content;
    }

    /**
     * The colour covers [start, end) of content, while the click area is the last light.length()
     * characters. So light must be no longer than content, and start and end must lie within it,
     * or setSpan throws.
     */
    public static void setTextViewLight(TextView view, String content, String light, int start, int end, int color, ClickableSpan clickableSpan) {
        SpannableString stylesSpan = new SpannableString(content);
        stylesSpan.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (clickableSpan != null) {
            stylesSpan.setSpan(clickableSpan, content.length() - light.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass touches to a ClickableSpan.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setFocusable(false);
        }
        view.setText(stylesSpan);
    }

    /**
     * distance is in meters and rounds up to the next bucket. For example, 150 gives 200 m plus
     * the within string, and 1500 becomes 1.5 km, which gives 2 km. Anything from 10000 up gives
     * 10 km with the outside string.
     */
    public static String formatDistance(Context context, double distance) {
        String result;
        if (distance < 100d) {
            result = 100 + context.getString(R.string.distance_unit_m) + context.getString(R.string.within);
        } else if (distance < 200d) {
            result = 200 + context.getString(R.string.distance_unit_m) + context.getString(R.string.within);
        } else if (distance < 500d) {
            result = 500 + context.getString(R.string.distance_unit_m) + context.getString(R.string.within);
        } else if (distance < 1000d) {
            result = 1000 + context.getString(R.string.distance_unit_m) + context.getString(R.string.within);
        } else {
            distance = distance / 1000d;
            if (distance < 2d) {
                result = 2 + context.getString(R.string.distance_unit_km) + context.getString(R.string.within);
            } else if (distance < 5d) {
                result = 5 + context.getString(R.string.distance_unit_km) + context.getString(R.string.within);
            } else if (distance < 10d) {
                result = 10 + context.getString(R.string.distance_unit_km) + context.getString(R.string.within);
            } else {
                result = 10 + context.getString(R.string.distance_unit_km) + context.getString(R.string.outside);
            }
        }
        return result;
    }
}
