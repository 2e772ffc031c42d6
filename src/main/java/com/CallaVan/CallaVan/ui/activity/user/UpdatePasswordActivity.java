/*
 * Collects a new password in two fields, validates it and posts its hash to the password endpoint
 * through the shared Volley queue. The submit menu item leads to clickSubmit, which checks the
 * text and calls submitPassword; the progress dialog goes up afterwards, and either listener takes
 * it down. Requests carry TAG, and any dismissal of the dialog cancels all requests with that tag.
 * getParams decides which identity field is sent, using the phone field set in onCreate.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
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
 * Sets a new password, typed twice and checked as on RegisterActivity, then sent hashed to the
 * server: with the "phone" extra after the SMS check of "找回密码" (VerificationCodeActivity type 1,
 * logged out), otherwise with the login token (type 2, or type 1 after binding the phone). The
 * menu check item submits; success closes the screen.
 */
public class UpdatePasswordActivity extends BaseEventActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.edt_password_update_password)
    EditText edtPassword;
    @Bind(R.id.edt_reenter_password_update_password)
    EditText edtReenterPassword;

    /**
     * Compared by identity in onOptionsItemSelected to tell the submit item apart from the home
     * item.
     */
    private MenuItem submitItem;
    ProgressDialog progressDialog;

    /**
     * The verified number for the type 1 flow, or null when the user is logged in.
     */
    private String phone;

    /**
     * The bounds are inclusive, so lengths 6 through 18 pass; "abc12" (5 characters) and any
     * 19-character text are refused with password_illegal.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 18;
    private static final String TAG = "UpdatePasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("修改密码");
        // Null when the intent carries no "phone" extra, which makes getParams send the token
        // instead.
        phone = getIntent().getStringExtra("phone");
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading));
        // Volley does not deliver replies for cancelled requests, so backing out of the dialog
        // means no toast and no finish follow.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        submitItem = menu.add(0, 1, 1, null);
        submitItem.setTitle(getString(R.string.submit));
        submitItem.setIcon(R.mipmap.ic_check);
        submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item runs onBackPressed and then falls through to super, like every other item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item == submitItem) {
            clickSubmit();
        }
        return super.onOptionsItemSelected(item);
    }

    private void clickSubmit() {
        // Length is checked first, then equality with the re-entered text. For example, "abcdef"
        // against "abcdeg" passes the length check but gets password_not_match.
        String password = edtPassword.getText().toString();
        if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
            Toast.makeText(this, R.string.password_illegal, Toast.LENGTH_SHORT).show();
        } else if (password.equals(edtReenterPassword.getText().toString())) {
            try {
                // submitPassword puts the hash, not the typed text, into the form.
                submitPassword(AppHelper.encryptPassword(password));
            } catch (Exception e) {
                e.printStackTrace();
                // If hashing throws, nothing was queued, so returning here also skips showing the
                // dialog.
                return;
            }
            // The dialog appears after the request is queued. Volley delivers replies on the main
            // thread later, so the listeners find the dialog showing.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            Toast.makeText(this, R.string.password_not_match, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitPassword(final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/user/update/password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The server's msg is shown for both outcomes. Only code 1 closes the screen;
                    // anything else leaves both fields as typed for another try.
                    Toast.makeText(UpdatePasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("code") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP error shows no toast; only the dialog goes away.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // This is checked when Volley builds the body, so exactly one of phone or token is
                // sent along with the hashed password.
                if (phone != null) {
                    params.put("phone", phone);
                } else {
                    params.put("token", AppHelper.getToken());
                }
                params.put("password", password);
                return params;
            }
        };
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }
}
