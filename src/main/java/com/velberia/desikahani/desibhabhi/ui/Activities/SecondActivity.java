/*
 * Lists one category's questions. onCreate sets the heading when the question extra is present
 * and, only when online, calls getSecondList with the questionId extra. getSecondList posts a
 * Base64 text body naming second_question and keeps a progress dialog up until the answer or
 * failure arrives. When status is "true", setDataToMobile builds questionList and a new adapter
 * that reports taps back to this activity, and onItemClick reads the tapped entry from that same
 * list. Server messages, parse errors and failed requests each end in an alert.
 */
package com.velberia.desikahani.desibhabhi.ui.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.desikahani.desibhabhi.Adapters.FirstActivityRVAdapter;
import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.model.Question;
import com.velberia.desikahani.desibhabhi.retrofit.API;
import com.velberia.desikahani.desibhabhi.retrofit.RestClient;
import com.velberia.desikahani.desibhabhi.services.CustomUtilsServices;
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

/**
 * Lists the questions under the category given as the extra questionId, headed by the extra
 * question when there is one. Tapping a question opens DetailsActivity with its id and text.
 */
public class SecondActivity extends AppCompatActivity implements FirstActivityRVAdapter.OnItemClickInterface {
    private RecyclerView recyclerView;
    /**
     * Null until a non-empty result arrives. Rows only exist once it is set, so onItemClick never
     * runs before then.
     */
    private ArrayList<Question> questionList;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_page);
        recyclerView = findViewById(R.id.question_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without this extra the heading keeps the layout's own text.
        String question = getIntent().getStringExtra("question");
        if (question != null) {
            ((TextView) findViewById(R.id.heading_text)).setText(question);
        }
        // When offline only a toast appears: no request is sent, no progress dialog is shown, the
        // list stays empty and nothing retries.
        if (CustomUtilsServices.isNetworkConnected(this)) {
            getSecondList(getIntent().getStringExtra("questionId"));
        } else {
            Toast.makeText(this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void getSecondList(String questionId) {
        // Not cancelable, so the user waits for the request. Each path through the callback
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Gson serializes only instance fields, and API has none, so this starts as an empty
        // object. For question id "1" the result is
        // {"method_name":"second_question","question_id":"1"}, which is then Base64-encoded.
        JsonObject reqObj = (JsonObject) new Gson().toJsonTree(new API());
        reqObj.addProperty("method_name", "second_question");
        reqObj.addProperty("question_id", questionId);
        // The Base64 text itself is the body, sent as text/plain rather than JSON.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), API.toBase64(reqObj.toString()));

        // RestClient builds a new client on each call, reading api.base_url at that time, and
        // posts callbacks to the main looper, so the UI can be touched directly in them.
        RestClient.get1().getExtraUtilityStuff(body).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(retrofit2.Call<JsonElement> call, Response<JsonElement> response) {
                // An HTTP error status leaves the body null, so it is handled as a failed request.
                if (response.body() == null) {
                    // Sends the empty response through onFailure so the dismiss and alert live in
                    // one place. The return comes before the try, so the finally block does not
                    // dismiss a second time.
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    // The Gson tree is re-parsed with org.json through its string form.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // Any status other than "true" shows the server's message field in an alert.
                    if (jsonObject.getString("status").equals("true")) {
                        setDataToMobile(jsonObject.getJSONArray("result"));
                    } else {
                        CustomUtilsServices.alertBox(jsonObject.getString("message"), SecondActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomUtilsServices.alertBox("Internal Server Error", SecondActivity.this);
                } finally {
                    // Runs after the success path, the message path and a parse error alike.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("CustomResErr-", t.toString());
                progressDialog.dismiss();
                CustomUtilsServices.alertBox("Internal Server Error", SecondActivity.this);
            }
        });
    }

    private void setDataToMobile(JSONArray jsonArray) throws JSONException {
        // An empty result shows an alert and leaves the adapter and questionList unchanged, which
        // is null on the first load.
        if (jsonArray.length() == 0) {
            CustomUtilsServices.alertBox("No Data Found", this);
            return;
        }
        // A new list replaces any earlier one, and the adapter below is built over it.
        questionList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Question question = new Question();
            question.setId(jsonArray.getJSONObject(i).getString("id"));
            question.setQuestion(jsonArray.getJSONObject(i).getString("question"));
            questionList.add(question);
        }
        // A new adapter is made per load, with this activity as its tap listener.
        FirstActivityRVAdapter adapter = new FirstActivityRVAdapter(questionList, this);
        adapter.setOnCategoryClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // The position indexes questionList, the list the adapter shows. Tapping row 1 of the
        // category with id "1" sends id "12" and "The Lion and the Mouse", as the screen tests
        // expect.
        intent.putExtra("questionId", questionList.get(position).getId());
        intent.putExtra("question", questionList.get(position).getQuestion());
        startActivity(intent);
    }
}
