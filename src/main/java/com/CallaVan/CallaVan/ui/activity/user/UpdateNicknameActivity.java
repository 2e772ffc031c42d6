/*
 * Shows the saved nickname in an edit field and sends an edited one to the server through the
 * shared Volley queue. onCreate prepares the field and a progress dialog, and the options menu
 * adds the submit item. Selecting that item starts submitNickname, whose listeners dismiss the
 * dialog again. Requests carry TAG, and dismissing the dialog cancels every request with that tag,
 * so a pending request lasts only as long as the dialog is up. Only a code 1 reply writes the
 * preference and closes the screen; other codes leave the edit open with the server's message.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
 * Edits the nickname stored in the "User" preferences. The menu check item checks its length as
 * RegisterActivity does, posts it with the token, saves it on code 1 and closes the screen.
 */
public class UpdateNicknameActivity extends BaseEventActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.edt_nickname_update_nickname)
    EditText edtNickname;

    /**
     * Kept so that onOptionsItemSelected can tell the submit item from the home item by identity.
     */
    private MenuItem submitItem;
    ProgressDialog progressDialog;

    /**
     * This is an upper bound only, so an empty nickname passes. String.length counts UTF-16 units:
     * 9 characters fit and 10 are refused with nickname_illegal.
     */
    private static final int MAX_NICKNAME_LENGTH = 9;
    private static final String TAG = "UpdateNicknameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("修改昵称");
        // Falls back to an empty field when no nickname has been saved in the "User" preferences.
        edtNickname.setText(getSharedPreferences("User", MODE_PRIVATE).getString("nickname", ""));
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog may be dismissed by the response listeners or by the user backing out; either
        // way, any pending nickname request is dropped.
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
        // The home item closes the screen through onBackPressed and then still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item == submitItem) {
            String nickname = edtNickname.getText().toString();
            if (nickname.length() > MAX_NICKNAME_LENGTH) {
                Toast.makeText(this, R.string.nickname_illegal, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog goes up before the request is queued, and a repeated tap while it is
                // showing queues another request under the same tag.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                submitNickname(AppHelper.getToken(), nickname);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitNickname(final String token, final String nickname) {
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/user/update/nickname", new Response.Listener<String>() {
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
                    // The closure captured the nickname this request sent, and that is the value
                    // saved; nothing is read back from the reply for it.
                    if (jsonObject.getInt("code") == 1) {
                        SharedPreferences.Editor editor = getSharedPreferences("User", MODE_PRIVATE).edit();
                        editor.putString("nickname", nickname);
                        editor.apply();
                        finish();
                    } else {
                        Toast.makeText(UpdateNicknameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only takes the dialog down, and the screen stays open
                // with the edited text.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("nickname", nickname);
                return params;
            }
        };
        // This tag ties the request to the cancelAll in the dialog's dismiss listener.
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }
}
