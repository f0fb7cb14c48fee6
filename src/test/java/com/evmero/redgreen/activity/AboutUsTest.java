/*
 * Exercises the about screen: its clickable link, the terms and contact rows, the recommended-apps
 * list with each app's installed state, and the terms WebView's handling of mail links. The first
 * test walks one long path on a single AboutUs instance, installing one package first so the list
 * can show one row as installed and another as not. The second takes the network away and checks
 * that the list stays hidden and nothing is cached in AppData. Each test resets AppData.instance
 * so it does not start from state held by another test.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.RecommendUsAdapter;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * getCreatedFromResId gives the drawable resource the image was loaded from, so icons are
     * compared by resource id and not by pixels.
     */
    private static int drawableId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aboutLinksOpenTheirScreensAndTheVendorsAppsAreListedWithTheirInstalledState() throws Exception {
        server.VendorServer.startForSetting();
        AppData.instance = null;
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.evmero.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        TextView info = about.findViewById(R.id.redGreenUnfoldLabsinfoTV);
        Spanned text = (Spanned) info.getText();
        // Takes the first ClickableSpan in the text. The next assertion pins the character range
        // it covers.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("EvmeRo Limited", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Calls the span directly, as a tap on its text would, and the started activity is then
        // read from the shadow.
        link.onClick(info);
        Intent unfold = shadowOf(about).getNextStartedActivity();
        assertEquals(UnfoldIncActivity.class.getName(), unfold.getComponent().getClassName());
        // A redirect that starts after the web page screen is closed.
        ActivityController<UnfoldIncActivity> web = Robolectric.buildActivity(UnfoldIncActivity.class, unfold).setup();
        WebView webPage = web.get().findViewById(R.id.terms_conditions);
        // The activity is fully destroyed before the page-start callback fires. No assertion
        // follows, so this step passes as long as the callback does not throw.
        web.pause().stop().destroy();
        shadowOf(webPage).getWebViewClient().onPageStarted(webPage, "https://www.vendor.example/next", null);
        about.findViewById(R.id.termsOfServiceLayout).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.contactUsLayout).performClick();
        // Contact starts a wrapper intent whose EXTRA_INTENT holds the mail intent. message/rfc822
        // is the MIME type of an email message.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        RecyclerView list = about.findViewById(R.id.recommendUsRecyclerView);
        // Polls at most 200 times, each time sleeping 25 ms of real time for the background load
        // and idling 50 ms of looper time. It stops once the adapter has items and rows are laid
        // out, which takes about 5 s of wall time at most.
        for (int wait = 0; wait < 200 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, about.findViewById(R.id.evmeRoRecommendsTv).getVisibility());
        RecommendUsAdapter.RecommendUsAdapterViewHolder installed =
                (RecommendUsAdapter.RecommendUsAdapterViewHolder) list.findViewHolderForAdapterPosition(0);
        RecommendUsAdapter.RecommendUsAdapterViewHolder notInstalled =
                (RecommendUsAdapter.RecommendUsAdapterViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("RedGreen Notes", installed.title.getText().toString());
        // The logo must be a bitmap 24 px wide.
        assertEquals(24, ((BitmapDrawable) installed.logo.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.ic_app_existed_icon, drawableId(installed.recommendUsItemDownloadIV));
        assertEquals(R.drawable.ic_about_us_download_app, drawableId(notInstalled.recommendUsItemDownloadIV));
        installed.recommendationLayout.performClick();
        // Two seconds of looper time let the expand run before isExpanded is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(installed.desc.isExpanded());
        notInstalled.recommendUsItemDownloadIV.performClick();
        // The download tap starts a market URI carrying the package id.
        assertEquals("market://details?id=com.evmero.files", shadowOf(about).getNextStartedActivity().getDataString());

        // The terms page is a WebView whose mail links open a mail intent.
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        WebView page = terms.findViewById(R.id.terms_conditions);
        assertEquals(Constants.TERMS_OF_SERVICE_URL, shadowOf(page).getLastLoadedUrl());
        // True means the client handled the mailto URL itself instead of letting the WebView load
        // it. The mail intent it started is read from the shadow next.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@company.example?subject=Terms"));
        Intent termsMail = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, termsMail.getAction());
        assertEquals("support@company.example", termsMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void recommendedAppsAreFetchedOnlyWhenNoneAreCachedAndTheNetworkIsUp() throws Exception {
        server.VendorServer.startForSetting();
        AppData.instance = null;
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The real sleep gives any background thread time to run before idle() drains the
        // main-looper tasks already due.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, about.findViewById(R.id.recommendUsRecyclerView).getVisibility());
        // Passes when the cached list is null or empty, meaning nothing was fetched and stored.
        assertFalse(AppData.getInstance().getRecommendUsDataArrayList() != null
                && !AppData.getInstance().getRecommendUsDataArrayList().isEmpty());
    }
}
