/*
 * Opens a chooser to send a message that shares the app; the text is the caller's body followed by
 * a store link for this app.
 */
package com.task.killer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

public class ShareUtil {



    /**
     * Recipient and CC are each a single empty string, and the chooser title is fixed English
     * text.
     */
    public static void shareApp(Context context, String subject, String body) {
        Uri mUri = Uri.parse("mailto:");
        final Intent email = new Intent(android.content.Intent.ACTION_SEND, mUri);

        String[] tos = {""};
        email.putExtra(Intent.EXTRA_EMAIL, tos);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, formatMarketUrl(context, body));
        String[] ccs = {""};
        email.putExtra(Intent.EXTRA_CC, ccs);
        context.startActivity(Intent.createChooser(email, "Choose Email Client"));
    }

    /**
     * Appends the search prompt and a link built from this app's package name directly after body,
     * with no separator, then parses the result as HTML.
     */
    private static Spanned formatMarketUrl(Context context, String body) {
        String aString = "Please search ";
        String bString = "to get it!";
        String marketURL = "http://market.android.com/details?id=" + context.getPackageName();
        String searchString = "<a href='" + marketURL + "'>" + marketURL + "</a>";
        return Html.fromHtml(body + aString + searchString + " " + bString);
    }

}
