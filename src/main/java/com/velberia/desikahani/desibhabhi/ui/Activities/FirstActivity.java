/*
 * Lists first-level questions from the server and opens SecondActivity for the tapped one, placing
 * a banner and an interstitial ad around that flow. onCreate prepares the views and the
 * interstitial in initViews, requests the list in setData, then adds the banner in setAds. The
 * reply becomes the static questionList and a FirstActivityRVAdapter whose clicks come back to
 * onItemClick. backPressed, nextActivityClick and questionId are set before the interstitial is
 * shown, so its onAdClosed listener can carry out the deferred back press or navigation once the
 * ad closes.
 */
package com.velberia.desikahani.desibhabhi.ui.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.desikahani.desibhabhi.Adapters.FirstActivityRVAdapter;
import com.velberia.desikahani.desibhabhi.Provider.PrefManager;
import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.model.Question;
import com.velberia.desikahani.desibhabhi.retrofit.API;
import com.velberia.desikahani.desibhabhi.retrofit.RestClient;
import com.velberia.desikahani.desibhabhi.services.CustomUtilsServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FirstActivity extends AppCompatActivity implements FirstActivityRVAdapter.OnItemClickInterface {
    RecyclerView recyclerView;
    FirstActivityRVAdapter adapter;
    private PublisherAdView publisherAdView;
    /**
     * Static, and replaced on each successful load. onItemClick indexes it by adapter position, so
     * its order must match what the adapter shows.
     */
    public static ArrayList<Question> questionList;
    private ProgressDialog progressDialog;
    private LinearLayout linear_layout_ad;
    private PublisherAdRequest adRequest;
    private InterstitialAd mInterstitialAd;
    private PrefManager prefManager;
    /**
     * Flipped by adLoad each time the ad is shown and cleared in onAdClosed; startAdHandler polls
     * it.
     */
    private boolean isAdLoaded = false;
    private boolean backPressed = false;
    /**
     * Holds the tapped question's id so onAdClosed can pass it to SecondActivity after the ad.
     */
    private String questionId = "";
    /**
     * Set by onItemClick when the ad is ready; while it is true, onAdClosed opens SecondActivity.
     */
    private boolean nextActivityClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);
        initViews();
        setData();
        setAds();
    }

    private void setAds() {
        // The null check keeps repeat calls from adding a second banner.
        if (publisherAdView == null) {
            publisherAdView = new PublisherAdView(this);
            publisherAdView.setAdSizes(AdSize.BANNER);
            publisherAdView.setAdUnitId(prefManager.pref.getString(prefManager.google_banner_id, null));
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);
            // linear_layout_ad is bound in initViews, so initViews must run before setAds.
            linear_layout_ad.addView(publisherAdView);
        }
    }

    private void setData() {
        if (CustomUtilsServices.isNetworkConnected(FirstActivity.this)) {
            getFirstList();
        } else {
            Toast.makeText(this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void getFirstList() {

        progressDialog = new ProgressDialog(FirstActivity.this);
        // Not cancelable; onResponse's finally or onFailure closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        JsonObject reqObj = (JsonObject) new Gson().toJsonTree(new API());

        reqObj.addProperty("method_name", "first_question");

        // The request JSON is sent Base64-encoded as text/plain.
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
                        CustomUtilsServices.alertBox(jsonObject.getString("message"), FirstActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomUtilsServices.alertBox("Internal Server Error", FirstActivity.this);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                progressDialog.dismiss();
                CustomUtilsServices.alertBox("Internal Server Error", FirstActivity.this);
            }
        });
    }


    /**
     * Builds a fresh list from the result array; each entry must have "id" and "question", or
     * JSONException reaches onResponse's catch. An empty array shows "No Data Found" and leaves
     * any earlier list and adapter in place.
     */
    private void setDataToMobile(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        if (jsonArray.length() > 0) {
            questionList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Question question = new Question();
                question.setId(jsonObject1.getString("id"));
                question.setQuestion(jsonObject1.getString("question"));
                questionList.add(question);
            }
            if (questionList.size() > 0) {
                adapter = new FirstActivityRVAdapter(questionList, this);
                recyclerView.setAdapter(adapter);
                adapter.setOnCategoryClickListener(FirstActivity.this);
            }
            // Shows the interstitial right after the list appears if it has finished loading;
            // otherwise adLoad does nothing.
            adLoad();

        } else {
            CustomUtilsServices.alertBox("No Data Found", this);
            progressDialog.dismiss();
        }
    }

    private void initViews() {

        recyclerView = findViewById(R.id.question_recycler_view);
        linear_layout_ad = findViewById(R.id.linear_layout_ad);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        prefManager = new PrefManager(this);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from preferences with a null default.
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

            // Carries out whichever action was deferred. For example, a tap on an item while the
            // ad is ready sets nextActivityClick; the ad shows, and on close SecondActivity starts
            // with that questionId. Clearing isAdLoaded means the next adLoad flips it back to
            // true.
            @Override
            public void onAdClosed() {
                if (backPressed) {
                    FirstActivity.super.onBackPressed();
                }
                isAdLoaded = false;
                if (nextActivityClick) {
                    Intent intent = new Intent(FirstActivity.this, SecondActivity.class);
                    intent.putExtra("questionId", questionId);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        backPressed = !backPressed;
        // With a ready ad, a non-cancelable dialog is shown and adLoad then cancels it and shows
        // the ad. The superclass back action runs only in onAdClosed.
        if (mInterstitialAd.isLoaded()) {
            progressDialog = new ProgressDialog(FirstActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            adLoad();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * First check comes after 10000 ms. While isAdLoaded is false it calls adLoad and checks again
     * every 1000 ms; once true it cancels the dialog and stops posting. For example, an ad ready
     * at 12.5 s is tried at 10, 11 and 12 s, shown at 13 s, and the loop ends at the 14 s check.
     */
    public void startAdHandler() {
        final Handler handler = new Handler();
        final int delay = 10000;

        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isAdLoaded) {
                    adLoad();
                    handler.postDelayed(this, 1000);
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            }
        }, delay);
    }

    /**
     * Does nothing unless the ad has loaded. It cancels the dialog first so the dialog does not
     * sit over the ad. isAdLoaded is flipped, not set, so two shows with no onAdClosed between
     * them turn it back to false.
     */
    public void adLoad() {
        if (mInterstitialAd.isLoaded()) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            isAdLoaded = !isAdLoaded;
            mInterstitialAd.show();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position indexes the static questionList directly.
        questionId = questionList.get(position).getId();
        // With the ad ready, navigation waits for onAdClosed; otherwise SecondActivity starts at
        // once with the same extra.
        if (mInterstitialAd.isLoaded()) {
            nextActivityClick = true;
            adLoad();
        } else {
            Intent intent = new Intent(this, SecondActivity.class);
            intent.putExtra("questionId", questionId);
            startActivity(intent);
        }
    }
}
