/*
 * Shows a book's cover image, name and detail text from intent extras, and lets the user save the
 * cover to external storage. onCreate reads the cover path, detail and name, loads the cover
 * through Picasso with a placeholder while it downloads, and puts the name in the toolbar title.
 * The save button runs savePic, which downloads the same cover path and writes it to a file named
 * after the book.
 */
package com.CallaVan.CallaVan.ui.activity.book;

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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BookPicActivity extends AppCompatActivity {


    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.img_book_pic)
    ImageView imageView;
    @Bind(R.id.tv_book_pic)
    TextView textView;

    /**
     * A path appended to a fixed host for both display and saving. The display URL also passes
     * through AppHelper.getCoverUrl; the save URL does not.
     */
    private String coverUrl;
    private String bookName;
    private String detail;

    /**
     * Saves the cover as "<bookName>.jpg" under SD_ROOT plus APP_FOLDER. An existing file with that
     * name is overwritten.
     */
    @OnClick(R.id.btn_book_pic)
    void savePic() {
        // 网络请求不能在主线程中进行：下载放到子线程，结果回到主线程提示
        new Thread(new Runnable() { @Override public void run() {
        try {
            File file = new File(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + bookName + ".jpg");
            // Creates the folder chain if it does not exist yet; without the parent directory,
            // opening the output stream would fail.
            file.getParentFile().mkdirs();
            URL url = new URL("http://app.books.example" + coverUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 5 * 1000 milliseconds gives a five-second connect timeout.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                // Both streams close when the copy ends, also when a read or write fails.
                try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                // Copies in 1024-byte chunks. read returns -1 at the end of the stream, and only
                // len bytes of each chunk are written, so a final short read of, say, 300 bytes
                // writes just those 300.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                }
                runOnUiThread(new Runnable() { @Override public void run() {
                Toast.makeText(BookPicActivity.this, "保存成功，保存于：" + AppHelper.SD_ROOT + AppHelper.APP_FOLDER + bookName + ".jpg", Toast.LENGTH_LONG).show();
                } });
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a write error, is printed and shown.
            e.printStackTrace();
            runOnUiThread(new Runnable() { @Override public void run() {
            Toast.makeText(BookPicActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            } });
        }
        } }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_pic);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coverUrl = getIntent().getStringExtra("cover");
        detail = getIntent().getStringExtra("detail");
        bookName=getIntent().getStringExtra("bookName");
        // The same path is loaded here through getCoverUrl, with R.mipmap.loading shown until the
        // image arrives.
        Picasso.with(this).load(AppHelper.getCoverUrl("http://app.books.example" + coverUrl)).placeholder(R.mipmap.loading).into(imageView);
        textView.setText(detail);
        setTitle("");
        toolbarTitle.setText(bookName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
