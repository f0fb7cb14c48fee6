package com.evmero.redgreen.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.RecommendUsAdapter;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class AboutUs extends AppCompatActivity {

    RecommendUsAdapter recommendAdapter;
    RecyclerView recommendRecyclerView;
    TextView infoTextView;
    TextView recommendsLabel;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("ABOUT US");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        recommendRecyclerView = (RecyclerView) findViewById(R.id.recommendUsRecyclerView);
        recommendsLabel = (TextView) findViewById(R.id.evmeRoRecommendsTv);
        infoTextView = (TextView)findViewById(R.id.redGreenUnfoldLabsinfoTV);
        LinearLayout termsOfService = (LinearLayout) findViewById(R.id.termsOfServiceLayout);
        LinearLayout contactUs = (LinearLayout) findViewById(R.id.contactUsLayout);

        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUs.this, TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email. If no app
                // can take the intent, a toast is shown instead.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@company.example"});
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(AboutUs.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only parts 1 and 3 are followed by a space. The span offsets below count characters in
        // this joined string, so editing any of these four strings shifts the styled ranges.
        String redGreenInfoText = getResources().getString(R.string.redgreen_logo_info_text_1)+" "+getResources().getString(R.string.redgreen_logo_info_text_2) + getResources().getString(R.string.redgreen_logo_info_text_3) + " "+ getResources().getString(R.string.redgreen_logo_info_text_4);
        Spannable wordToSpan = new SpannableString(redGreenInfoText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Offsets 17–25 cover 8 characters: 17–20 is colored green and 20–25 red. setSpan throws
        // IndexOutOfBoundsException if the joined text is shorter than 25 characters.
        wordToSpan.setSpan(boldSpan, 17, 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redColor)), 20, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.greenColor)), 17, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable linkedText = new SpannableString(wordToSpan);
        // The clickable range 53–67 covers 14 characters of the same joined text and must move
        // with any string change.
        linkedText.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AboutUs.this, UnfoldIncActivity.class);
                intent.putExtra("Open_EvmeRo_URL", true);
                startActivity(intent);
            }
        }, 53, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.speed_booster_header_background_color)), 53, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedText.setSpan(boldSpan, 53, 67, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        infoTextView.setText(linkedText);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recommendRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with whatever list AppData holds now, which may be null or empty.
        // onPostExecute replaces it after a fetch.
        recommendAdapter = new RecommendUsAdapter(AppData.getInstance().getRecommendUsDataArrayList(), AboutUs.this);
        recommendRecyclerView.setAdapter(recommendAdapter);
        // This condition reduces to "list is non-null and non-empty". Only then are the label and
        // the list shown.
        if (AppData.getInstance().getRecommendUsDataArrayList() != null && (AppData.getInstance().getRecommendUsDataArrayList() == null || AppData.getInstance().getRecommendUsDataArrayList().isEmpty()) == false) {
            recommendsLabel.setVisibility(View.VISIBLE);
            recommendRecyclerView.setVisibility(View.VISIBLE);
        } else {
            recommendsLabel.setVisibility(View.GONE);
            recommendRecyclerView.setVisibility(View.GONE);
        }
        recommendRecyclerView.setFocusable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch happens only when nothing is cached, so existing recommendations aren't reloaded
        // on every resume.
        if (AppData.getInstance().getRecommendUsDataArrayList() == null || (AppData.getInstance().getRecommendUsDataArrayList() != null && AppData.getInstance().getRecommendUsDataArrayList().isEmpty())) {
            if (Utility.isNetworkAvailable(AboutUs.this)) {
                new LoadRecommendationsTask().execute();
            } else {
                // Inside this branch the list is already null or empty, so this always hides the
                // section.
                if (AppData.getInstance().getRecommendUsDataArrayList() != null && (AppData.getInstance().getRecommendUsDataArrayList() == null || AppData.getInstance().getRecommendUsDataArrayList().isEmpty()) == false) {
                    recommendsLabel.setVisibility(View.VISIBLE);
                    recommendRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    recommendsLabel.setVisibility(View.GONE);
                    recommendRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The fetch runs off the main thread. Results reach the screen only through AppData, which
     * onPostExecute reads back on the main thread.
     */
    private class LoadRecommendationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            URL url = null;
            try {
                url = new URL(Constants.EVMERO_RECOMMENDATIONS_URL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            AWSURLConnection awsurlConnection = new AWSURLConnection(url, AboutUs.this);
            awsurlConnection.performGetCall(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (AppData.getInstance().getRecommendUsDataArrayList() != null && (AppData.getInstance().getRecommendUsDataArrayList() == null || AppData.getInstance().getRecommendUsDataArrayList().isEmpty()) == false) {
                recommendsLabel.setVisibility(View.VISIBLE);
                recommendRecyclerView.setVisibility(View.VISIBLE);
            } else {
                recommendsLabel.setVisibility(View.GONE);
                recommendRecyclerView.setVisibility(View.GONE);
            }
            // A new adapter is built so that it picks up the list reference AppData holds after
            // the fetch.
            recommendAdapter = new RecommendUsAdapter(AppData.getInstance().getRecommendUsDataArrayList(), AboutUs.this);
            recommendRecyclerView.setAdapter(recommendAdapter);
        }
    }
}
