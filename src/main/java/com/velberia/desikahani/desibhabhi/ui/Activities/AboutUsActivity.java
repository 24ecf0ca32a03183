/*
 * Shows the app's about screen, filling version, contact and developer fields from one server
 * request. onCreate builds the preferences helper, binds the views in initView, then calls
 * getAboutInfo. getAboutInfo sends the request, and its callback hands a successful reply to
 * setDataToMobile. The progress dialog is kept in a field so both the callback and setDataToMobile
 * can close it. initView must run before the request, because the reply writes straight into the
 * views it assigns.
 */
package com.velberia.desikahani.desibhabhi.ui.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velberia.desikahani.desibhabhi.Provider.PrefManager;
import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.retrofit.API;
import com.velberia.desikahani.desibhabhi.retrofit.RestClient;
import com.velberia.desikahani.desibhabhi.services.CustomUtilsServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AboutUsActivity extends AppCompatActivity {

    private ImageView btn_back;
    private ImageView btn_history;
    private TextView tvToolbarTitle;
    private TextView version;
    private TextView email;
    private TextView phone1;
    private TextView phone2;
    private TextView developername;
    private TextView developpertag;
    private TextView address_tv;
    private TextView about_us;
    private ProgressDialog progressDialog;
    private TextView tag_line;
    private TextView main_app_name;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Created before initView, which reads the stored app name through it.
        prefManager = new PrefManager(this);
        initView();
        getAboutInfo();
    }

    /**
     * Posts a get_about_info request and fills the screen from the reply. The progress dialog
     * stays up until a reply or a failure arrives.
     */
    private void getAboutInfo() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Gson turns the API instance's fields into a JSON object tree, and method_name is added
        // beside them to pick the server action.
        JsonObject reqObj = (JsonObject) new Gson().toJsonTree(new API());

        reqObj.addProperty("method_name", "get_about_info");

        // The JSON text is sent Base64-encoded in a text/plain body rather than as JSON.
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
                    // Only a status whose text is "true" counts as success; any other status shows
                    // the reply's message field in an alert.
                    if (jsonObject.getString("status").equals("true")) {
                        setDataToMobile(response.body().toString());
                    } else {
                        CustomUtilsServices.alertBox(jsonObject.getString("message"), AboutUsActivity.this);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key ends up here and is reported, and the fields
                    // keep their layout text. The finally block still closes the dialog.
                    e.printStackTrace();
                    CustomUtilsServices.alertBox("Internal Server Error", AboutUsActivity.this);
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                progressDialog.dismiss();
                // Reached both for network errors and for HTTP error statuses rerouted from
                // onResponse; only a short toast is shown.
                Toast.makeText(AboutUsActivity.this, "Check your Internet Connection or Mobile Date", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the reply again and copies each key of every result entry into its view. Each pass
     * overwrites the same views, so the last entry wins; with two entries, the second entry's
     * version is what stays on screen. A missing key throws JSONException, which onResponse
     * catches. An empty result array shows the reply's message instead.
     */
    private void setDataToMobile(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        JSONArray jsonArray = jsonObject.getJSONArray("result");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                version.setText("" + jsonObject1.getString("version"));
                email.setText("" + jsonObject1.getString("email"));
                phone1.setText("" + jsonObject1.getString("phoneno1"));
                phone2.setText("" + jsonObject1.getString("phoneno2"));
                developername.setText("" + jsonObject1.getString("developer"));
                developpertag.setText("" + jsonObject1.getString("developerTagline"));
                address_tv.setText("" + jsonObject1.getString("developerAddress"));
                about_us.setText("" + jsonObject1.getString("about_us"));
            }
            // onResponse's finally block dismisses the dialog again after this returns.
            progressDialog.dismiss();

        } else {
            CustomUtilsServices.alertBox(new JSONObject(jsonResponse).getString("message"), this);
            progressDialog.dismiss();
        }
    }

    private void initView() {
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        version = findViewById(R.id.version);
        email = findViewById(R.id.email);
        phone1 = findViewById(R.id.phone1);
        phone2 = findViewById(R.id.phone2);
        developername = findViewById(R.id.developername);
        developpertag = findViewById(R.id.developpertag);
        address_tv = findViewById(R.id.address_tv);
        about_us = findViewById(R.id.about_us);
        btn_history = findViewById(R.id.btn_history);
        btn_back = findViewById(R.id.btn_back);

        tvToolbarTitle.setText("About Us");
        // INVISIBLE rather than GONE, so the button still takes up its space in the toolbar.
        btn_history.setVisibility(View.INVISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        tag_line = findViewById(R.id.tag_line);
        main_app_name = findViewById(R.id.main_app_name);
        // Both title views read the app_name preference with a null default; the "" +
        // concatenation turns a missing value into the text "null" instead of passing null to
        // setText.
        main_app_name.setText(""+prefManager.pref.getString(prefManager.app_name, null));
        tag_line.setText(""+prefManager.pref.getString(prefManager.app_name, null));
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
