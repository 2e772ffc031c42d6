package com.CallaVan.CallaVan.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.CallaVan.CallaVan.util.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlFetcher {
    private URL url = null;

    public UrlFetcher() {
        super();
    }

    // Gets the text represented by the supplied URL.
    public String fetchText(String urlString) {
        // Lines are appended without their line breaks, so the returned text has them removed.
        StringBuffer sb = new StringBuffer();
        BufferedReader in = null;
        // A malformed URL or a read error is only logged; the caller then gets whatever text was
        // read so far, possibly an empty string.
        try {
            url = new URL(urlString);
            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                Log.e("io", "HttpURLConnection -> IOException");
                e.printStackTrace();
            }
        } catch (MalformedURLException exception) {
            Log.e("url", "url -> MalformedURLException");
            exception.printStackTrace();
        } finally {
            // Runs on every path, including when the connection failed before the reader was
            // created.
            try {
                // 当读取完毕后，关闭IO流以回收系统占用的资源
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // Downloads the resource represented by the supplied URL into the supplied
    // file str.
    public int downloadFile(Handler handler, String urlString, String fileName, String extensionName) {
        InputStream inputStream = null;
        // If opening fails, inputStream stays null and is still passed to saveStream, which
        // decides what happens next.
        try {
            inputStream = openStream(handler, urlString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String downloadPath = AppHelper.saveStream(handler, fileName, extensionName, inputStream);
        // Returns -1 when saveStream gives no path, 0 otherwise.
        if (downloadPath == null) {
            return -1;
        }
        return 0;
    }

    // Returns an InputStream to the object located at the given URL.
    public InputStream openStream(Handler handler, String urlString) throws IOException {
        // Sets the shared url field, so concurrent calls on one instance overwrite each other's
        // URL.
        url = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        InputStream input = con.getInputStream();
        // CODE_DOWNLOAD_SIZE tells the handler the expected total size before any bytes are read; arg1 is
        // -1 when the server sends no length.
        Message message = new Message();
        message.what = AppHelper.CODE_DOWNLOAD_SIZE;
        message.arg1 = con.getContentLength();
        // The caller must supply a non-null handler, and the caller owns closing the returned
        // stream.
        handler.sendMessage(message);
        return input;
    }
}
