/*
 * Collects a feedback message, a phone number and a category, and posts them to the server. Typing
 * updates a remaining-characters counter. Submitting shows a progress dialog and queues a Volley
 * POST tagged with TAG. A reply with a msg field is toasted and closes the page; a parse failure
 * toasts a failure notice and leaves the page open; a network error only closes the dialog.
 * Dismissing the dialog or stopping the activity cancels every request carrying TAG.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Also serves as the Volley request tag, so cancelAll(TAG) finds the pending submit request.
     */
    private static final String TAG = "FeedbackActivity";
    /**
     * Budget the counter counts down from; for example, 50 typed characters show 150.
     */
    private static final int MAX_COUNT = 200;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.rb_product_recommendation)
    RadioButton rbProductRecommendation;

    @Bind(R.id.rb_program_error)
    RadioButton rbProgramError;

    @Bind(R.id.txt_edit_count_feedback)
    TextView txtCount;

    @Bind(R.id.edt_phone_feedback)
    EditText edtPhone;

    @Bind(R.id.edt_feedback)
    EditText edtFeedback;

    private ProgressDialog progressDialog;

    @OnTextChanged(R.id.edt_feedback)
    void onTextChanged(CharSequence s) {
        txtCount.setText(String.valueOf(MAX_COUNT - s.length()));
    }

    @OnClick(R.id.btn_enter_feedback)
    public void enter() {
        submit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Focus goes to the counter rather than to an input, so neither EditText holds focus when
        // the page opens.
        txtCount.setFocusable(true);
        txtCount.setFocusableInTouchMode(true);
        txtCount.requestFocus();
        // Starts at the full budget, since no text change has fired yet.
        txtCount.setText(String.valueOf(MAX_COUNT));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Any dismissal, including the user cancelling the dialog, cancels the queued submit, so
        // its response callbacks are not delivered.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication
                        .getRequestQueue()
                        .cancelAll(TAG);
            }
        });

        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("意见反馈");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Up until the reply, so the form is not sent twice.
        progressDialog.show();
        // No field is checked before sending; an empty message or phone number is posted as an
        // empty string.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                AppHelper.getBaseUrl() + "/feedback/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    // A reply whose JSON has no msg field throws; the dialog then closes with a
                    // failure message and the page stays open.
                    public void handleResponse(String response) {
                        Log.d("get_detail", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("msg");
                            Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Dismisses only if the dialog still exists and is still showing.
                            if (FeedbackActivity.this.progressDialog != null && FeedbackActivity.this.progressDialog.isShowing()) {
                                FeedbackActivity.this.progressDialog.dismiss();
                            }
                            // A reply with a msg field closes the page whatever the message says;
                            // that message is the only feedback the user sees.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog closes with no message, and the
                        // form stays filled so the user can submit again.
                        if (FeedbackActivity.this.progressDialog != null && FeedbackActivity.this.progressDialog.isShowing()) {
                            FeedbackActivity.this.progressDialog.dismiss();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // If neither radio button is checked, no type key is sent at all.
                if (rbProductRecommendation.isChecked()) {
                    params.put("type", "产品建议");
                } else if (rbProgramError.isChecked()) {
                    params.put("type", "程序错误");
                }

                params.put("body", edtFeedback.getText().toString());
                params.put("phone", edtPhone.getText().toString());
                return params;
            }
        };
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page cancels the request, so no response callback runs after the activity
        // stops; the dialog waiting for it closes too.
        BaseApplication.getRequestQueue().cancelAll(TAG);
        progressDialog.dismiss();

    }
}
