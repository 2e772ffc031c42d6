/*
 * Lets the user choose one of three sex values (0 secret, 1 male, 2 female), marks the choice with
 * a check icon and posts it to the server's /user/update/sex endpoint. onCreate binds the views
 * and reads the saved value from the "User" preferences. A row tap hides all icons, shows its own
 * and posts at once, while the menu submit posts the current field value behind a progress dialog.
 * A reply code of 1 stores the value back in the same preferences. Every request carries TAG, so
 * dismissing the dialog cancels whatever is still queued.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class UpdateSexActivity extends BaseEventActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.img_secret_update_sex)
    ImageView imgSecret;
    @Bind(R.id.img_male_update_sex)
    ImageView imgMale;
    @Bind(R.id.img_female_update_sex)
    ImageView imgFemale;

    private MenuItem submitItem;
    ProgressDialog progressDialog;

    /**
     * Holds the row last tapped or the saved value; the menu submit sends this field, while row
     * taps send their own constant directly.
     */
    private int sex = 0;
    private static final int SEX_SECRET = 0;
    private static final int SEX_MALE = 1;
    private static final int SEX_FEMALE = 2;

    private static final String TAG = "UpdateSexActivity";

    @OnClick(R.id.rl_secret_update_sex)
    void rlSecretOnclick(){
        hideSexIcons();
        imgSecret.setVisibility(View.VISIBLE);
        // The request captures the constant passed here, so assigning the field on the next line
        // afterwards does not change what is sent.
        submitSex(AppHelper.getToken(),SEX_SECRET);
        sex = SEX_SECRET;
    }

    @OnClick(R.id.rl_male_update_sex)
    void rlMaleOnclick(){
        hideSexIcons();
        imgMale.setVisibility(View.VISIBLE);
        submitSex(AppHelper.getToken(),SEX_MALE);
        sex = SEX_MALE;
    }

    @OnClick(R.id.rl_female_update_sex)
    void rlFemaleOnclick(){
        hideSexIcons();
        imgFemale.setVisibility(View.VISIBLE);
        submitSex(AppHelper.getToken(),SEX_FEMALE);
        sex = SEX_FEMALE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sex);
        // ButterKnife.bind must follow setContentView and come before loadSex, which uses the
        // bound image views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("修改性别");
        loadSex();
        // The dismiss listener cancels every queued request tagged TAG, so a back press while
        // loading and the success path both stop any submit still in flight.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });
    }

    private void loadSex(){
        hideSexIcons();
        SharedPreferences sharedPreferences = getSharedPreferences("User",MODE_PRIVATE);
        // A missing key defaults to SEX_SECRET; a stored value outside 0 to 2 matches no case and
        // leaves all three icons hidden.
        sex = sharedPreferences.getInt("sex",SEX_SECRET);
        switch (sex){
            case SEX_SECRET:
                imgSecret.setVisibility(View.VISIBLE);
                break;
            case SEX_MALE:
                imgMale.setVisibility(View.VISIBLE);
                break;
            case SEX_FEMALE:
                imgFemale.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs before one icon is shown, so only the chosen icon ends up visible.
     */
    private void hideSexIcons(){
        imgSecret.setVisibility(View.GONE);
        imgMale.setVisibility(View.GONE);
        imgFemale.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is later matched by reference, not by its id of 1.
        submitItem = menu.add(0,1,1,null);
        submitItem.setTitle(getString(R.string.submit));
        submitItem.setIcon(R.mipmap.ic_check);
        submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the up arrow triggers back navigation, the method still falls through to super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        if (item == submitItem){
            // This is the only place the dialog is shown, which decides whether the reply handler
            // closes the screen.
            if (progressDialog != null && !progressDialog.isShowing()){
                progressDialog.show();
            }
            submitSex(AppHelper.getToken(),sex);
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitSex(final String token,final int sex){
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl()+"/user/update/sex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response){
                JSONObject jsonObject = null;
                try{
                    jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    if (code == 1){
                        SharedPreferences.Editor editor = getSharedPreferences("User",MODE_PRIVATE).edit();
                        editor.putInt("sex",sex);
                        editor.apply();
                        // finish runs only while the dialog is showing, that is for a menu submit;
                        // a reply to a row tap alone saves the value but keeps the screen open.
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            finish();
                        }
                    }else if(code == 0){
                        Toast.makeText(UpdateSexActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog; no message is shown.
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token",token);
                // The int is sent as its decimal text, so SEX_FEMALE becomes "2".
                params.put("sex",String.valueOf(sex));
                return params;
            }
        };
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    protected boolean useEventBus(){
        return false;
    }

}
