/*
 * Shows the answer to a question passed in the Intent, reads it aloud on demand, and shows banner
 * and interstitial ads. onCreate initialises the ad SDK, then initView binds views, prepares both
 * interstitials, the banner and the TextToSpeech engine. Only after that does setData request the
 * answer, whose reply fills the heading views and contentToSpeech. The play_pause card appears
 * once an answer arrives and toggles speech through speakerStartStop; onPause, onStop and
 * onDestroy stop any speech. A back press goes through the loaded interstitial when one is ready,
 * and that ad's close listener finishes the back action.
 */
package com.velberia.desikahani.desibhabhi.ui.Activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.velberia.desikahani.desibhabhi.Provider.PrefManager;
import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.retrofit.API;
import com.velberia.desikahani.desibhabhi.retrofit.RestClient;
import com.velberia.desikahani.desibhabhi.services.CustomUtilsServices;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created and loaded in requestInterstitial; released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;
    private boolean isAdLoaded = false;
    TextView heading_text;
    TextView heading_detail_text;
    private String question;
    private String questionId;
    private ProgressDialog progressDialog;
    private PrefManager prefManager;
    private TextToSpeech textToSpeech;
    private LinearLayout linear_layout_ad;
    private PublisherAdView publisherAdView;
    /**
     * The interstitial shown on back press; its listener completes the deferred back action.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Flipped on each back press; onAdClosed leaves the screen only while it is true.
     */
    private boolean backPressed = false;
    private CardView play_pause;
    /**
     * True while speech is on; speakerStartStop flips it and swaps the play and pause icons to
     * match.
     */
    private boolean play = false;
    /**
     * Stays empty until an answer arrives, so speaking before that has no text.
     */
    private String contentToSpeech = "";
    private ImageView pause_image_view, play_image_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_page);
        // Must run before initView, which creates this SDK's AdView and InterstitialAd through
        // setAds.
        AudienceNetworkAds.initialize(this);
        initView();
        setData();
    }

    private void setData() {
        // Without a network no request is made, and the heading views keep their layout text.
        if (CustomUtilsServices.isNetworkConnected(DetailsActivity.this)) {
            if (getIntent() != null) {
                questionId = getIntent().getStringExtra("questionId");
                question = getIntent().getStringExtra("question");

                // Only questionId goes into the request; question is kept so setDataToMobile can
                // show it as the heading.
                getAnswer(questionId);
            }
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void getAnswer(String questionId) {
        progressDialog = new ProgressDialog(DetailsActivity.this);
        // Not cancelable, so the screen stays blocked until the callback dismisses the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();


        JsonObject reqObj = (JsonObject) new Gson().toJsonTree(new API());

        reqObj.addProperty("method_name", "details_answer");
        // question_id is added next to the API fields and selects which answer the server returns.
        reqObj.addProperty("question_id", questionId);

        RequestBody base_string_req_body = RequestBody.create(MediaType.parse("text/plain"), API.toBase64(reqObj.toString()));

        retrofit2.Call<JsonElement> apiCall = RestClient.get1().getExtraUtilityStuff(base_string_req_body);
        apiCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(retrofit2.Call<JsonElement> call, Response<JsonElement> response) {
                // An HTTP error status leaves the body null, so it is handled as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    if (jsonObject.getString("status").equals("true")) {
                        setDataToMobile(response.body().toString());
                    } else {
                        CustomUtilsServices.alertBox(jsonObject.getString("message"), DetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomUtilsServices.alertBox("Internal Server Error", DetailsActivity.this);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                progressDialog.dismiss();
                // Network errors and HTTP error statuses show the same alert as a malformed reply.
                CustomUtilsServices.alertBox("Internal Server Error", DetailsActivity.this);
            }
        });
    }

    private void requestInterstitial() {
        // Built with the stored google_interstitial_id and loaded at once; onDestroy releases it.
        interstitialAd = new InterstitialAd(DetailsActivity.this, prefManager.pref.getString(prefManager.google_interstitial_id, null));

        interstitialAd.loadAd();
    }

    /**
     * Each result entry overwrites the heading views and contentToSpeech, so the last entry is
     * what is shown and spoken. The play control appears only when at least one entry arrived. An
     * empty array shows "No Data Found", and a missing answer key throws to onResponse's catch.
     */
    private void setDataToMobile(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                heading_text.setText(question);
                heading_detail_text.setText(jsonObject1.getString("answer"));
                contentToSpeech = jsonObject1.getString("answer");
                // Revealing the control here means speech is offered only once contentToSpeech
                // holds an answer.
                play_pause.setVisibility(View.VISIBLE);
            }
            progressDialog.dismiss();
        } else {
            CustomUtilsServices.alertBox("No Data Found", this);
            progressDialog.dismiss();
        }
    }

    /**
     * Relies on initView having created textToSpeech, adView and interstitialAd during onCreate.
     * shutdown releases the engine after stop ends any current speech.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.stop();
        textToSpeech.shutdown();
        adView.destroy();
        interstitialAd.destroy();
    }

    @Override
    protected void onPause() {
        // Speech ends whenever the screen leaves the foreground.
        super.onPause();
        textToSpeech.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        textToSpeech.stop();
    }

    /**
     * Called from initView once the back-press interstitial has its listener.
     */
    private void setAds() {

        //Interstitial
        requestInterstitial();


        //Banner
        adView = new AdView(this, prefManager.pref.getString(prefManager.google_banner_id, null), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

    }

    private void initView() {
        prefManager = new PrefManager(this);
        pause_image_view = findViewById(R.id.pause_image_view);
        play_image_view = findViewById(R.id.play_image_view);
        linear_layout_ad = findViewById(R.id.linear_layout_ad);
        play_pause = findViewById(R.id.play_pause);
        play_pause.setOnClickListener(this);

        heading_text = findViewById(R.id.heading_text);
        heading_detail_text = findViewById(R.id.heading_detail_text);

        // Built on the application context; this is the instance whose isLoaded and show drive
        // onBackPressed.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(prefManager.pref.getString(prefManager.google_interstitial_id, null));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Calls the superclass directly, so this class's onBackPressed does not run again and
            // does not show another ad.
            @Override
            public void onAdClosed() {
                if (backPressed) {
                    DetailsActivity.super.onBackPressed();
                }
                isAdLoaded = false;
            }
        });

        setAds();

        // onInit runs asynchronously. On success it selects English; if that language lacks data
        // or support it shows a toast, otherwise it sets pitch 1 and rate 0.8.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = textToSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), "This language is not supported!", Toast.LENGTH_SHORT).show();
                    } else {
                        textToSpeech.setPitch(1);
                        textToSpeech.setSpeechRate(0.8f);

                    }
                }
            }
        });

    }

    /**
     * Flips play on each tap. Turning off swaps the icons back and stops speech. Turning on
     * switches the engine to Locale("hin", "IND", "variant"), replacing the English set in onInit,
     * and speaks all of contentToSpeech. QUEUE_FLUSH drops anything still queued. For example, the
     * first tap turns play from false to true and speaks; the second tap stops.
     */
    private void speakerStartStop() {
        play = !play;
        if (!play) {
            pause_image_view.setVisibility(View.GONE);
            play_image_view.setVisibility(View.VISIBLE);
            textToSpeech.stop();
        } else {
            pause_image_view.setVisibility(View.VISIBLE);
            play_image_view.setVisibility(View.GONE);
            textToSpeech.setLanguage(new Locale("hin", "IND", "variant"));
            // The four-argument speak exists from API 21 (LOLLIPOP); older versions use the
            // deprecated three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textToSpeech.speak(contentToSpeech, TextToSpeech.QUEUE_FLUSH, null, null);
            else
                //noinspection deprecation
                textToSpeech.speak(contentToSpeech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onBackPressed() {
        // When the interstitial has loaded, it is shown instead of leaving, and its onAdClosed
        // passes the press to the superclass.
        backPressed = !backPressed;
        // Because backPressed is flipped rather than set, onAdClosed leaves only when an odd
        // number of presses came before it.
        if (mInterstitialAd.isLoaded()) {
            // Cancelable here, so the user can dismiss the dialog while the ad opens.
            progressDialog = new ProgressDialog(DetailsActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    public void adLoad() {
    }

    /**
     * Only the play_pause card is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause) {
            speakerStartStop();
        }
    }

}
