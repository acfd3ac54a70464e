/*
 * Turns link spans in a policy text into clickable spans that open the privacy policy or the user
 * agreement in an in-app web view, and builds the address for each page. linkify swaps every
 * URLSpan for a ClickableSpan whose click maps the span's placeholder URL to getPrivacyUrl or
 * getTermsUrl. Those two methods choose a remote page filled with region and language when the
 * network is available, and a bundled asset otherwise.
 */
package com.miui.home.launcher.guide;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.IntentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class ProtocolLinks {

    private static final String TAG = "ProtocolLinks";

    /**
     * Only text that is already Spannable is rewritten; plain String text, or text with no URL
     * spans, leaves the TextView untouched. Spans are rebuilt on a copy and set back in one step.
     */
    public static void linkify(Context context, TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            int end = text.length();
            URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
            if (spans.length != 0) {
                // Each replacement covers exactly the removed span's range, so the visible text
                // keeps its links in clickable form.
                for (URLSpan span : spans) {
                    int start = spannable.getSpanStart(span);
                    end = spannable.getSpanEnd(span);
                    spannable.removeSpan(span);
                    // Captured per span so that each click handler knows which placeholder it
                    // stands for.
                    String url = span.getURL();
                    if (start >= 0 && end >= 0) {
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            @SensorsDataInstrumented
                            public final void onClick(View widget) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                String link = "";
                                String title = "";
                                // Placeholder links in the text stand for the privacy policy and the user agreement
                                if (TextUtils.equals(url, "http://url1")) {
                                    link = ProtocolLinks.getPrivacyUrl(context);
                                    title = context.getResources().getString(R.string.privacy_policy);
                                } else if (TextUtils.equals(url, "http://url2")) {
                                    link = ProtocolLinks.getTermsUrl(context);
                                    title = context.getResources().getString(R.string.user_agreement);
                                }
                                // A URL that matches neither placeholder still opens the web view,
                                // with an empty title and link. Dark mode follows the launcher.
                                IntentUtils.startWebView(context, title, link, SystemUtil.isLauncherInDarkMode());
                                ((Activity) context).overridePendingTransition(0, 0);
                            }

                            @Override
                            public final void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Links draw underlined in the 70 percent black colour instead of
                                // the default link colour.
                                ds.setColor(ContextCompat.getColor(context, R.color.alpha70black));
                                ds.setUnderlineText(true);
                            }
                        }, start, end, 17);
                    }
                }
                // Sets the colour of the highlight shown while a link is pressed.
                textView.setHighlightColor(ContextCompat.getColor(context, R.color.url_text_highlight));
                textView.setText(spannable);
            }
        }
    }

    public static String getPrivacyUrl(Context context) {
        String url;
        // Online, the remote page gets the region code and then the default locale's language,
        // such as "en", in its two placeholders. Offline, the bundled HTML in the assets folder is
        // used.
        if (LauncherUtils3.isNetworkAvailable(context)) {
            url =

                    "http://www.policy-site.example/launcher/privacy.html?r=%s&l=%s";
            url = String.format(url, new Object[]{RegionUtil.getRegion(context), Locale.getDefault().getLanguage()});
        } else {
            url = "file:///android_asset/protocol_file/privacy.html";
        }
        return url;
    }

    public static String getTermsUrl(Context context) {
        String url;
        // Same choice as in getPrivacyUrl, for the terms page.
        if (LauncherUtils3.isNetworkAvailable(context)) {
            url = "http://www.policy-site.example/launcher/terms.html?r=%s&l=%s";
            url = String.format(url, new Object[]{RegionUtil.getRegion(context), Locale.getDefault().getLanguage()});
        } else {
            url = "file:///android_asset/protocol_file/term.html";
        }
        return url;
    }
}
