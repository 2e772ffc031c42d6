/*
 * Lets the user pick a picture, crop it square, preview it and upload it as the account avatar.
 * onCreate opens the picker straight away. onActivityResult passes a picked Uri to startCrop and
 * the crop result to handleCropResult, which shows the cropped image and stores its Uri in
 * avatarUri. The submit item scales that image to 200 by 200, recompresses it as JPEG and posts it
 * encoded to /user/update/avatar. A reply code of 1 saves the new avatar in the "User"
 * preferences, posts a LoginMessageEvent and closes the screen.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.LoginMessageEvent;
import com.CallaVan.CallaVan.bean.User;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarActivity extends AppCompatActivity {

    @Bind(R.id.img_result_upload_avatar)
    ImageView imgResult;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    private MenuItem submitItem;

    /**
     * Set only when a crop returns RESULT_OK and stays null until then.
     */
    private Uri avatarUri;

    private static final int SUBMIT_ITEM_ID = 1;
    private static final int GROUP_ID = 0;
    private static final String TAG = "UploadAvatarActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_avatar);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The picker opens at once; its result comes back to onActivityResult with
        // Crop.REQUEST_PICK.
        Crop.pickImage(this);
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("设置头像");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        submitItem = menu.add(GROUP_ID,SUBMIT_ITEM_ID,1,null);
        submitItem.setTitle(getString(R.string.submit));
        submitItem.setIcon(R.mipmap.ic_check);
        submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        // Before a crop succeeds avatarUri is null, so loading the bitmap throws and the catch
        // prints the trace and tells the user.
        if(item == submitItem){
            try{
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),avatarUri);
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Separate x and y factors force exactly 200 by 200 pixels: an 800 by 800 crop
                // scales by 0.25 on both axes, and the square crop keeps the aspect intact.
                matrix.postScale(200/(float)width,200/(float)height);
                bitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
                // compressBitmap shrinks the scaled bitmap to the JPEG size limit and decodes it
                // again, then AppHelper.encodeBitmap produces the avatar parameter.
                uploadAvatar(AppHelper.getToken(),AppHelper.encodeBitmap(compressBitmap(bitmap)));
                Log.d(TAG,"itemSubmit");
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // A picker result other than RESULT_OK, such as a cancel, and any unknown request code
        // fall to the else branch and close the screen.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK){
            Uri uri = resultIntent.getData();
            startCrop(uri);
        }else if(requestCode == Crop.REQUEST_CROP){
            handleCropResult(resultCode,resultIntent);
        }else{
            finish();
        }
    }

    private void startCrop(Uri uri){
        AppHelper.handleImageUri(UploadAvatarActivity.this,uri);
        // The crop output is a cache-dir file named after the source's last path segment, so a
        // path ending in /media/42 is written to cacheDir/42; asSquare fixes the aspect at 1:1.
        Crop.of(uri,Uri.fromFile(new File(getCacheDir(),uri.
                getPath().substring(uri.getPath().lastIndexOf("/") + 1,uri.getPath().length())))).asSquare().start(this);
    }

    private void handleCropResult(int resultCode,Intent resultIntent){
        if(resultCode == RESULT_OK){
            Uri resultUri = Crop.getOutput(resultIntent);
            imgResult.setImageURI(resultUri);
            this.avatarUri = resultUri;
        }else if(resultCode == Crop.RESULT_ERROR){
            Toast.makeText(this, Crop.getError(resultIntent).getMessage(),Toast.LENGTH_SHORT).show();
        }else{
            finish();
        }
    }

    private void uploadAvatar(final String token,final String avatar){
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl()+"/user/update/avatar", new Response.Listener<String>() {
            @Override
            public void onResponse(String o) {
                handleResponse(o);
            }

            public void handleResponse(String response){
                JSONObject jsonObject = null;
                try{
                    jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    if(code == 1){
                        SharedPreferences.Editor editor = getSharedPreferences("User",MODE_PRIVATE).edit();
                        // The data field is parsed as a User only to read its avatar, which is
                        // both saved and carried in the event.
                        User user = new Gson().fromJson(jsonObject.getString("data"),User.class);
                        editor.putString("avatar",user.getAvatar());
                        editor.apply();
                        EventBus.getDefault().post(new LoginMessageEvent(2004,user.getAvatar()));
                        UploadAvatarActivity.this.finish();//成功则结束
                        Log.d(TAG,jsonObject.getString("data"));
                    }else if(code == 0){
                        Log.d(TAG,jsonObject.getString("msg"));
                        Toast.makeText(UploadAvatarActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the user gets no message and the screen stays open.
                Log.e(TAG,String.valueOf(error.getMessage()));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("token",token);
                params.put("avatar",avatar);
                return params;
            }
        };
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    private Bitmap compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // This first pass at quality 100 decides whether the loop runs at all.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
        int quality = 100;
        // lower the JPEG quality until the image is at most 100 KB
        while (outputStream.toByteArray().length / 1024 > 100){
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,outputStream);
            quality -= 10;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        // The JPEG bytes are decoded back into a Bitmap, so the caller gets the recompressed
        // pixels, not the bytes themselves.
        bitmap = BitmapFactory.decodeStream(inputStream,null,null);
        return bitmap;
    }
}
