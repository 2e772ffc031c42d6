/*
 * Shows one album's songs in a list under a header with the album's cover, name, release date,
 * description and song count, fetched from the server by album id. onCreate reads the intent
 * extras, sets up the list and its click handler, then calls loadSongs. The Volley response fills
 * songs, takes the album fields from the first song when the intent gave no name, and passes the
 * list to showSongs, which adds the items and builds the header. The songs field stays null until
 * a response with code 1 arrives, and both the click handler and the header read it. Event bus
 * messages show or hide the cover image.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Album;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.TimeUtils;
import com.CallaVan.CallaVan.service.MusicPlayerService;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.ui.adapter.SongListAdapter;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumDetailActivity extends BaseEventActivity {

    private static final String TAG = "AlbumDetailActivity";
    @Bind(R.id.rv_album_detail)
    RecyclerView rv;
    private String albumId;
    private SongListAdapter songListAdapter = null;
    /**
     * Cover panel, made visible when the server answers with a code other than 1 and hidden once
     * songs are shown.
     */
    @Bind(R.id.cover_album_detail)
    RelativeLayout rl_cover;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    private String albumName;
    private String releaseDate;
    private String albumDetail;
    /**
     * Null until the first successful response, then replaced by a new list on each one.
     */
    private ArrayList<Song> songs;
    private String cover;
    @Bind(R.id.img_cover_album_detail)
    ImageView imgCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        albumId = getIntent().getStringExtra("id");
        albumName = getIntent().getStringExtra("albumName");
        // The other album extras are read only for a non-empty name; without one they come from
        // the first song in the response. An empty name is not null, so it also skips that
        // fallback, and the other album fields stay null.
        if (albumName != null && !albumName.equals("")) {
            albumDetail = getIntent().getStringExtra("detail");
            cover = getIntent().getStringExtra("cover");
            // The releaseDate extra must be a numeric string, since Long.valueOf throws
            // NumberFormatException on null or non-digit text.
            releaseDate = TimeUtils.formatDate(Long.valueOf(getIntent().getStringExtra("releaseDate")));
        }
        // Blanks the default title, because the name is shown in toolbarTitle instead.
        setTitle("");

        songListAdapter = new SongListAdapter(this);
        // Asks the layout manager to lay out 300 extra pixels beyond the visible area, so rows
        // just off screen are prepared before scrolling reaches them.
        LinearLayoutManager lm = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(lm);
        rv.setAdapter(songListAdapter);
        songListAdapter.setOnItemClickListener(new OnItemClickListener<Song>() {
            @Override
            public void onItemClick(View v, Song data) {
                // Finds the clicked song's index by id; with songs whose ids are a, b, c, clicking
                // c stops the loop at i = 2.
                int i = 0;
                for (; i < songs.size(); i++) {
                    if (songs.get(i).getId().equals(data.getId())) {
                        break;
                    }
                }
                // fall back to the first song when the clicked one is not in the list
                if (i >= songs.size()) {
                    i = 0;
                }
                Intent intent = new Intent(AlbumDetailActivity.this, MusicPlayerService.class);
                Gson gson = new Gson();
                Bundle bundle = new Bundle();
                // The service gets the list as a JSON string plus the index, while the player
                // screen gets the list object, the same index and the clicked id.
                bundle.putString("songList", gson.toJson(songs));
                bundle.putInt("position", i);
                intent.putExtras(bundle);
                startService(intent);
                Log.d(TAG, "onItemClick,id=" + data.getId());
                Intent startMusicIntent = new Intent(AlbumDetailActivity.this, MusicPlayerActivity.class);
                startMusicIntent.putExtra("songList", songs);
                startMusicIntent.putExtra("position", i);
                startMusicIntent.putExtra("id", data.getId());

                startActivity(startMusicIntent);
            }
        });
        loadSongs(albumId);
    }

    /**
     * Items go in before the header is set, and the header is built only after songs and the album
     * fields are assigned, because createHeaderView reads both.
     */
    private void showSongs(ArrayList<Song> songs) {
        songListAdapter.addItems(songs);
        songListAdapter.setHeaderView(createHeaderView());
    }

    private View createHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the list without attaching, so the header's root spans the list's width.
        View headerView = inflater.inflate(R.layout.album_header, rv, false);
        ImageView img_cover = (ImageView) headerView.findViewById(R.id.img_cover_album_detail);
        TextView tv_album_name = (TextView) headerView.findViewById(R.id.tv_album_name_album_detail);
        TextView tv_release_date = (TextView) headerView.findViewById(R.id.tv_release_date_album_detail);
        TextView tv_detail = (TextView) headerView.findViewById(R.id.tv_detail_album_detail);
        TextView tv_song_count = (TextView) headerView.findViewById(R.id.tv_song_count_album_detail);
        // The stored cover path is appended to the host and passed through getFullUrl; the loading
        // image shows until Picasso finishes.
        Picasso.with(this).load(AppHelper.getFullUrl("http://app.albumhost.example" + cover))
                .placeholder(R.mipmap.loading).into(img_cover);
        toolbarTitle.setText(albumName);
        tv_album_name.setText(albumName);
        tv_release_date.setText("上架时间:" + releaseDate);
        tv_detail.setText("描述:\n" + albumDetail);
        // The count comes from songs, so 12 songs read 共12首; this line needs songs to be set
        // already.
        tv_song_count.setText("共" + songs.size() + "首");
        // Passes the same three album values that AlbumPicActivity reads in its onCreate.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlbumDetailActivity.this, AlbumPicActivity.class);
                intent.putExtra("albumName", albumName);
                intent.putExtra("cover", cover);
                intent.putExtra("detail", albumDetail);
                startActivity(intent);
            }
        });
        return headerView;
    }

    /**
     * Requests page 1 of the album's songs by POST, with album_id both in the query string and as
     * a form field from getParams.
     */
    private void loadSongs(final String albumId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppHelper.getBaseUrl() + "/song/getList?p=1&album_id=" + albumId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            // Expects a JSON object whose code is 1 on success, with data holding one song object
            // per element; any other code shows the server's msg.
            public void parseResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 1) {
                        Gson gson = new Gson();
                        songs = new ArrayList<Song>();
                        JSONArray ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            Song song = gson.fromJson(ja.get(i).toString(), Song.class);
                            songs.add(song);
                        }
                        // When no album name came with the intent, album fields are taken from the
                        // first song, with the release date formatted as in onCreate.
                        if (albumName == null && songs.size() > 0) {
                            albumDetail = songs.get(0).getAlbum().getDetail();
                            cover = songs.get(0).getAlbum().getCover();
                            albumName = songs.get(0).getAlbum().getAlbumName();
                            releaseDate = TimeUtils.formatDate(Long.valueOf(songs.get(0).getAlbum().getReleaseDate()));
                            toolbarTitle.setText(albumName);
                        }
                        if (albumName == null && songs.size() > 0) {
                            Album album = songs.get(0).getAlbum();
                            albumDetail = album.getDetail();
                            cover = album.getCover();
                            albumName = album.getAlbumName();
                            releaseDate = TimeUtils.formatDate(Long.valueOf(album.getReleaseDate()));
                        }
                        showSongs(songs);
                        rl_cover.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(AlbumDetailActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        rl_cover.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here and is only printed, so the list,
                    // header and cover panel stay as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a short message and closes the screen, since nothing can
                // be shown without the response.
                Toast.makeText(getApplicationContext(), getText(R.string.error_network_short), Toast.LENGTH_SHORT).show();
                AlbumDetailActivity.this.finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("album_id", albumId);
                return params;
            }
        };
        Log.d("url", stringRequest.getUrl());
        // The tag lets the queue cancel this request by TAG.
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Runs on the main thread because it changes a view. Code 4226 shows imgCover, 4236 hides it,
     * and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicEventBus(MusicMessageEvent msg) {
        switch (msg.code) {
            case 4226:
               imgCover.setVisibility(View.VISIBLE);
                break;
            case 4236:
                imgCover.setVisibility(View.GONE);
                break;
        }
    }
}
