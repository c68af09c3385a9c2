/*
 * Opens a URL in a Custom Tab with the app's dark primary color in the toolbar, the page title
 * shown, the URL bar hiding on scroll and sharing turned on. If any step of building or launching
 * the tab throws, it opens the same URL with a plain ACTION_VIEW intent instead.
 */
package com.zenleno.www.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenleno.www.R;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public class InAppBrowserHelper {

    public static void open(Context context, String url) {

        try {

            CustomTabColorSchemeParams colorParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                    .build();

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setDefaultColorSchemeParams(colorParams);
            builder.setShowTitle(true);
            builder.setUrlBarHidingEnabled(true);
            builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);

            CustomTabsIntent customTabsIntent = builder.build();

            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // tab.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            customTabsIntent.launchUrl(context, Uri.parse(url));

        } catch (Exception e) {

            // The fallback has no guard of its own, so an ActivityNotFoundException here reaches
            // the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        }

    }

}
