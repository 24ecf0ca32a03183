/*
 * Runs the app's main screen, which loads its settings, version information and category list from
 * a server and shows ads. onCreate binds the views and then calls getCallData. When a network is
 * present, getCallData sends two Base64-encoded requests to the same endpoint. The version reply
 * leads through versionComparison to setConstants, which shows the terms dialog, fills the
 * app-name labels and requests ads. The category reply fills the RecyclerView, with ad rows placed
 * between categories. A row tap either shows a loaded interstitial or opens SecondActivity, and
 * prefManager supplies every ad id, label and share text used here.
 */
package com.velberia.desikahani.desibhabhi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.desikahani.desibhabhi.Adapters.MainCategoriesAdapter;
import com.velberia.desikahani.desibhabhi.Provider.PrefManager;
import com.velberia.desikahani.desibhabhi.config.Global;
import com.velberia.desikahani.desibhabhi.model.MainItems;
import com.velberia.desikahani.desibhabhi.retrofit.API;
import com.velberia.desikahani.desibhabhi.retrofit.RestClient;
import com.velberia.desikahani.desibhabhi.services.CustomUtilsServices;
import com.velberia.desikahani.desibhabhi.ui.Activities.AboutUsActivity;
import com.velberia.desikahani.desibhabhi.ui.Activities.SecondActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MainCategoriesAdapter.OnItemClickListener, CustomUtilsServices.OnAlertClickListener {

    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private ImageView btn_drawerMenu;
    /**
     * Set by the first back press and cleared by a runnable posted for 2000 ms later; a second
     * press while it is still true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ImageView btn_loginLogout, menu_icon;
    private AdView adView;
    private NavigationView navigationView;
    private TextView app_name, today_date, mTvToolbarTitle, user_name, nav_app_name;
    private PrefManager prefManager;
    private LinearLayout linear_layout_ad;
    private RecyclerView categoriesRecyclerView;
    private LinearLayout subject_pager_data, whole_layout;
    private ArrayList<MainItems> mainItemsList;
    private MainCategoriesAdapter mainCategoriesAdapter;
    /**
     * Created by getMainCategories before its request and dismissed in that request's callbacks,
     * so the screen is blocked until the server answers or fails.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private Global global;
    private ImageView more_image, rate_image,
            start_image, share_image;
    /**
     * Holds the last new_version parsed by versionComparison and starts at 0, so with no entries
     * the installed version is compared against 0.
     */
    private float newVersion = 0;
    private LinearLayout nav_share, nav_more_apps, nav_rate, nav_about;

    private static String dateOfToday;
    /**
     * Replaced by requestInterstitial each time setAds runs and after every shown ad; it stays
     * null until the version check reaches setAds.
     */
    private InterstitialAd interstitialAd;

    private final int LOGIN_REQUEST=123;
    String todayEntry;
    boolean myChoice;
    String[] listItems;
    AlertDialog.Builder mBuilder;
    ProgressBar progressDialogBar;
    ImageView updateImage;
    ImageView ivCancel;
    private boolean isAdLoaded=false;
    /*ad*/
    private PublisherAdView mPublisherAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private PublisherAdView publisherAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Audience Network is initialised before setAds can build any AdView or InterstitialAd.
        AudienceNetworkAds.initialize(this);

        prefManager = new PrefManager(this);
        // prefManager must exist and the views must be bound before getCallData, because the
        // request callbacks and setNavigationSystems use both.
        initView();

        CustomUtilsServices.hideKeyboard(this);

        getCallData();

    }
    /**
     * Both requests are sent only when a network is detected. Otherwise the alert is given this
     * activity as its listener, so its OK button reaches OnOkClick and runs this method again.
     */
    private void getCallData() {
        if (CustomUtilsServices.isNetworkConnected(this)) {
            checkVersion();

            setNavigationSystems();
            getMainCategories();
        } else {
            CustomUtilsServices.alertBoxWithListener("No Internet Connection! Please Retry", this, this);
        }
    }

    private void noInternetCall() {
        CustomUtilsServices.alertBox("No Internet Connection Found!", this);
    }

    private void setNavigationSystems() {
        // Returning false tells NavigationView not to mark the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_about:
                        Intent mAbout = new Intent(context, AboutUsActivity.class);
                        mAbout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mAbout);

                        break;
                    case R.id.nav_rate:
                        String appPackage = getApplicationContext().getPackageName();
                        String appUrl = "https://play.google.com/store/apps/details?id=" + appPackage;

                        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appIntent);
                        break;
                    case R.id.nav_share:
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // The shared text is the share_app preference, or null when that key was
                        // never stored.
                        share.putExtra(Intent.EXTRA_TEXT, prefManager.pref.getString(prefManager.share_app, null));
                        share.setType("text/plain");
                        startActivity(Intent.createChooser(share, "Share using"));
                        break;
                    case R.id.nav_more_apps:
                        Intent more_apps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
                        more_apps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(more_apps);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Gson turns an API object into JSON, method_name picks the server operation, and the JSON
     * text is Base64-encoded into a text/plain body. Only a reply whose status string equals
     * "true" reaches versionComparison. When the request fails, the user sees only a toast and
     * setAds never runs, so no ads are requested.
     */
    private void checkVersion() {
        API api = new API();
        JsonObject obj = (JsonObject) new Gson().toJsonTree(api);
        obj.addProperty("method_name", "get_version_name");
        RequestBody reqFile = RequestBody.create(MediaType.parse("text/plain"), API.toBase64(obj.toString()));
        Call<JsonElement> apiCall = RestClient.get1().getExtraUtilityStuff(reqFile);

        apiCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An HTTP error status leaves the body null, so it is handled as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.body().toString());
                    // A reply without a status key throws JSONException, which the catch below
                    // only prints, so nothing is shown to the user.
                    boolean status = data.getString("status").equals("true");
                    if (status) {
                        versionComparison(response.body().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                Toast.makeText(MainActivity.this, "Check your Internet Connection or Mobile Date", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each entry of result overwrites newVersion, so the last one wins. setConstants runs once when
     * there are entries. With an empty result, newVersion keeps its previous value, initially 0.
     */
    private void versionComparison(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        JSONArray mainArray = mainObject.getJSONArray("result");
        if (mainArray.length() > 0) {
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject object = mainArray.getJSONObject(i);
                newVersion = Float.parseFloat(object.getString("new_version"));
                // The value is not kept, but an entry without main_id throws JSONException and
                // stops the loop before setConstants.
                object.getString("main_id");
            }
            setConstants();
        }
        // This runs even for an empty result, in which case it compares the value that newVersion
        // already held.
        checkVersionIfAvailable(newVersion);
    }

    /**
     * The threshold is the installed versionName. With 1.0 installed, a server value of 1.5 shows
     * the dialog, while 1 or 0.9 does not.
     */
    private void checkVersionIfAvailable(float newVersion) {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            // Looking up this app's own package is expected to succeed; the catch only prints the
            // stack trace.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            if (newVersion > Float.valueOf(version)) {
                Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
                dialog.setContentView(R.layout.update_message);
                // Back cannot close the dialog, and the button below only launches the store, so
                // the dialog is still shown when the user returns.
                dialog.setCancelable(false);
                TextView updateNow = dialog.findViewById(R.id.btn_upadate_now);
                updateNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String appPackageName = getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    }
                });
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(R.style.MyAlertDialogStyle);
                dialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The terms dialog appears while the termsfirst preference is true. OK stores false so it does
     * not appear again, and Cancel ends the process through System.exit(0). The labels and ads
     * below are set right away, without waiting for the dialog.
     */
    public void setConstants() {
        if(prefManager.getBoolean("termsfirst"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Terms of Services");
            builder.setMessage(prefManager.pref.getString(prefManager.term_and_cond,null));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefManager.editor.putBoolean("termsfirst", false);
                    prefManager.editor.commit();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(0);

                }
            });

            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Adding "" to a null preference gives the text "null", so an unset app_name shows as that
        // word.
        app_name.setText("" + prefManager.pref.getString(prefManager.app_name, null));
        nav_app_name.setText("" + prefManager.pref.getString(prefManager.app_name, null));
        setAds();

        if (Global.fromSplash) {
            // The flag is cleared first, so this branch runs only on the first setConstants after
            // the flag was set.
            Global.fromSplash = false;
            adLoad();
        }
    }

    /**
     * Each call creates a new interstitial and adds another banner view to banner_container.
     */
    private void setAds() {
        requestInterstitial();

        // The banner placement id comes from the google_banner_id preference and is given to an
        // Audience Network AdView 50 dp high.
        adView = new AdView(this, prefManager.pref.getString(prefManager.google_banner_id, null), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        // Initiate a request to load an ad.
        adView.loadAd();
        // Set an AdListener for the AdView
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                // Load errors are only logged, and no new banner request is made.
                Log.i("Error Ads", adError.getErrorCode() + ",,,," + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
    }

    /**
     * Builds a new interstitial from the google_interstitial_id preference and starts loading it.
     * onClickFunction shows it only after isAdLoaded reports true.
     */
    private void requestInterstitial() {
        interstitialAd = new InterstitialAd(this, prefManager.pref.getString(prefManager.google_interstitial_id, null));
        interstitialAd.loadAd();
    }


    /**
     * The list request uses the same encoding as checkVersion with method_name first_question. A
     * status of "true" fills the list, any other status shows the server's message, and both bad
     * JSON and transport errors show "Internal Server Error".
     */
    private void getMainCategories() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        API api = new API();
        JsonObject obj = (JsonObject) new Gson().toJsonTree(api);
        obj.addProperty("method_name", "first_question");
        RequestBody reqFile = RequestBody.create(MediaType.parse("text/plain"), API.toBase64(obj.toString()));
        Call<JsonElement> apiCall = RestClient.get1().getExtraUtilityStuff(reqFile);
        apiCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An HTTP error status leaves the body null, so it is handled as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.body().toString());
                    boolean status = data.getString("status").equals("true");
                    if (status) {

                        setDataToMobile(response.body().toString());
                    } else {
                        CustomUtilsServices.alertBox(data.getString("message"), MainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomUtilsServices.alertBox("Internal Server Error", MainActivity.this);
                } finally {
                    // finally dismisses the spinner after every parsed response, including one
                    // that throws JSONException.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                progressDialog.dismiss();
                CustomUtilsServices.alertBox("Internal Server Error", MainActivity.this);
            }
        });
    }

    /**
     * For example, 7 results give 9 rows, c0 c1 c2 ad c3 c4 c5 ad c6, because an ad row goes in
     * before each category index that is a nonzero multiple of 3. Each category row takes its id,
     * its post_count as counts, and its question as categoryname.
     */
    private void setDataToMobile(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        JSONArray mainArray = mainObject.getJSONArray("result");
        if (mainArray.length() > 0) {
            mainItemsList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject object = mainArray.getJSONObject(i);
                // after every third category an ad row (type 1) is inserted
                if (i != 0 && i % 3 == 0) {
                    MainItems mainItems = new MainItems();
                    mainItems.setType(1);
                    mainItemsList.add(mainItems);
                }
                MainItems mainItems = new MainItems();
                mainItems.setId(object.getString("id"));
                mainItems.setCounts(object.getString("post_count"));
                mainItems.setCategoryname(object.getString("question"));
                mainItems.setType(0);
                mainItemsList.add(mainItems);
            }
            if (mainItemsList.size() > 0) {
                MainCategoriesAdapter adapter = new MainCategoriesAdapter(mainItemsList, this);
                categoriesRecyclerView.setAdapter(adapter);
                // The listener is attached after the adapter is set, so row taps go to
                // onClickFunction.
                adapter.setOnItemClickListener(this);
            }

            adLoad();
        } else {
            CustomUtilsServices.alertBox("No Data Found", this);
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        // Both the toolbar drawer button and the menu icon open the drawer, and the nav_* views
        // repeat the navigation-menu actions for taps on those layout items. Here the more-apps
        // link adds hl=en.
        switch (v.getId()) {
            case R.id.btn_drawerMenu:
                drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.menu_icon:
                drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.nav_about:
                Intent mAbout = new Intent(context, AboutUsActivity.class);
                mAbout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mAbout);
                break;
            case R.id.nav_rate:
                String appPackage = getApplicationContext().getPackageName();
                String appUrl = "https://play.google.com/store/apps/details?id=" + appPackage;

                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);

                break;
            case R.id.nav_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_TEXT, prefManager.pref.getString(prefManager.share_app, null));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share using"));
                break;
            case R.id.nav_more_apps:
                Intent more_apps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer&hl=en"));
                more_apps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(more_apps);
                break;
        }

    }

    private void initView() {
        drawer = findViewById(R.id.drawer_layout);
        app_name = findViewById(R.id.app_name);
        nav_app_name = findViewById(R.id.nav_app_name);
        navigationView = findViewById(R.id.nav_view);
        btn_drawerMenu = findViewById(R.id.btn_drawerMenu);


        btn_loginLogout = findViewById(R.id.btn_loginLogout);
        // INVISIBLE hides the button but keeps its space in the layout.
        btn_loginLogout.setVisibility(View.INVISIBLE);
        linear_layout_ad = findViewById(R.id.linear_layout_ad);

        btn_drawerMenu = findViewById(R.id.btn_drawerMenu);
        nav_share = findViewById(R.id.nav_share);
        nav_more_apps = findViewById(R.id.nav_more_apps);
        nav_rate = findViewById(R.id.nav_rate);
        nav_about = findViewById(R.id.nav_about);
        nav_share.setOnClickListener(this);
        nav_more_apps.setOnClickListener(this);
        nav_rate.setOnClickListener(this);
        nav_about.setOnClickListener(this);

        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView);
        // Lays out the categories as a vertical list in normal order, not reversed.
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        menu_icon = findViewById(R.id.menu_icon);

        menu_icon.setOnClickListener(this);
        btn_drawerMenu.setOnClickListener(this);

    }


    @Override
    protected void onDestroy() {
        // Both ad fields remain null when setAds never ran, for example when the version request
        // failed.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer uses up the back press. Otherwise a press at 0 s shows the toast, a press
        // at 1.5 s exits, and a press at 2.5 s starts the count again.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * When an interstitial is ready, this tap only shows it and starts loading the next one.
     * SecondActivity opens on a tap when no ad is loaded, or none was requested because the version
     * check failed.
     */
    @Override
    public void onClickFunction(MainItems mainItems) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            requestInterstitial();
        }else {
            Intent intent = new Intent(this, SecondActivity.class);
            // SecondActivity gets the row id as questionId and its text as question; categoryname
            // holds the server's question field.
            intent.putExtra("questionId", mainItems.getId());
            intent.putExtra("question", mainItems.getCategoryname());
            startActivity(intent);
        }

    }

    /**
     * Called by the no-internet alert's OK button; when still offline, getCallData shows the same
     * alert again.
     */
    @Override
    public void OnOkClick() {
        getCallData();
    }
    public void adLoad() {

    }
}
