/*
 * Shows an album cover at full size with its description, and saves that cover to storage on a
 * button press. onCreate reads the cover path, description and album name extras and loads the
 * image. savePic downloads the same cover path on a worker thread into a file named after the
 * album in the app folder. The file path is checked with isInsideDir before anything is written,
 * and results are reported by toasts posted back to the UI thread.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.util.AppHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AlbumPicActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.img_album_pic)
    ImageView imageView;
    @Bind(R.id.tv_album_pic)
    TextView textView;
    private String coverUrl;
    private String detail;
    private String albumName;

    @OnClick(R.id.btn_album_pic)
    void savePic() {
        // 网络请求不能在主线程中进行：下载放到子线程，结果回到主线程提示
        new Thread(new Runnable() { @Override public void run() {
        try {
            // The file name comes from albumName, so an album named Blue is saved as Blue.jpg in
            // the app folder.
            File file = new File(AppHelper.SD_ROOT+AppHelper.APP_FOLDER + albumName + ".jpg");
            // A name containing .. or a separator that leads out of the app folder stops the save
            // with no message.
            if (!isInsideDir(file, new File(AppHelper.SD_ROOT + AppHelper.APP_FOLDER))) {
                return;
            }
            // Creates the app folder if it is missing. Its result is not checked, so a failure
            // surfaces when the output file is opened and ends in the failure toast.
            file.getParentFile().mkdirs();
            URL url = new URL("http://app.albumhost.example" + coverUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect step is limited to 5 seconds; reading the body has no timeout set.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Any status other than 200 ends the save without a message.
            if(conn.getResponseCode()==200){
                // Both streams close when the copy ends, also when a read or write fails.
                try (InputStream inputStream = conn.getInputStream(); FileOutputStream outputStream = new FileOutputStream(file)) {
                // Copies in 1 KB chunks, writing only the len bytes that each read returned.
                byte[] data = new byte[1024];
                int len = 0;
                while ((len= inputStream.read(data))!=-1){
                    outputStream.write(data,0,len);
                }
                }
                runOnUiThread(new Runnable() { @Override public void run() {
                Toast.makeText(AlbumPicActivity.this,"保存成功，保存于："+AppHelper.SD_ROOT+AppHelper.APP_FOLDER + albumName + ".jpg",Toast.LENGTH_LONG).show();
                } });
            }
        } catch (Exception e) {
            // Any exception, from the path check, the connection or the copy, is printed and
            // reported as a failed save.
            e.printStackTrace();
            runOnUiThread(new Runnable() { @Override public void run() {
            Toast.makeText(AlbumPicActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            } });
        }
        } }).start();
    }

    /**
     * Canonical paths resolve .. and links before the comparison. The separator is added so that a
     * dir of /sd/app does not accept /sd/app2/x.jpg.
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pic);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coverUrl = getIntent().getStringExtra("cover");
        detail = getIntent().getStringExtra("detail");
        albumName = getIntent().getStringExtra("albumName");
        // Uses the same host prefix and getFullUrl as the header image in AlbumDetailActivity.
        Picasso.with(this).load(AppHelper.getFullUrl("http://app.albumhost.example" + coverUrl)).placeholder(R.mipmap.loading).into(imageView);
        textView.setText(detail);
        setTitle("");
        toolbarTitle.setText(albumName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
