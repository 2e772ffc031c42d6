/*
 * Bottom popup menu for one song offering share, like, and download or delete, backed by a locally
 * saved list of downloaded songs and a saved list of liked song ids. The constructor inflates the
 * menu, loads both lists and calls refreshDownloadState, which sets the like label and asks the
 * system DownloadManager whether this song's recorded download finished or is running. A download
 * tap shows a progress dialog and posts for the song's file path; only a successful reply reaches
 * handleDownloadClick, which confirms with the user and then enqueues or deletes according to the
 * current download label text. Likes are toggled by the server, whose reply code decides whether
 * the id is added or removed locally. Every request carries one shared tag, so dismissing the
 * progress dialog cancels them.
 */
package com.CallaVan.CallaVan.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.socialize.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicMenuPopup extends PopupWindow implements View.OnClickListener {

	private static final String TAG = "MenuPopupWindow";

	/**
	 * Reply codes from the like endpoint: 201 means the song is now liked, 202 that the like was
	 * removed.
	 */
	private static final int CODE_LIKED = 201;
	private static final int CODE_UNLIKED = 202;
	ProgressDialog progressDialog;
	private Context context;
	private AnimationDrawable downloadAnimation;
	private ArrayList<DownloadSong> downloadedSongs = new ArrayList<>();
	private DownloadManager downloadManager;
	private ArrayList<String> likedSongIds;
	private ImageView likeIcon;
	private TextView likeText;
	/**
	 * Position of this song's id in likedSongIds, or -1 when it is not liked; an unlike reply
	 * removes the entry at this position.
	 */
	private int likedIndex = -1;
	private ImageView downloadIcon;
	private TextView downloadText;
	private SharePopupWindow sharePopup;
	private View contentView;
	/**
	 * Path returned by requestSongUrl and appended to the fixed host to build the download URL, so
	 * it must be set before the download dialog is confirmed.
	 */
	private String songUrl;
	private Song song;

	public MusicMenuPopup(Context context, Song song) {
		super(context);
		this.context = context;
		this.song = song;
		Config.OpenEditor = false;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_music_menu, null);
		contentView.findViewById(R.id.ll_share_menu).setOnClickListener(this);
		contentView.findViewById(R.id.ll_like_menu).setOnClickListener(this);
		contentView.findViewById(R.id.ll_download_menu)
				.setOnClickListener(this);
		this.setContentView(contentView);
		// 设置弹出窗体的动画、宽和高
		this.setAnimationStyle(R.style.AnimBottom);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.view_bg)));

		((TextView) contentView.findViewById(R.id.tv_song_name_menu))
				.setText("曲名：" + song.getSongName());
		likeIcon = (ImageView) contentView.findViewById(R.id.img_like_menu);
		downloadIcon = (ImageView) contentView
				.findViewById(R.id.img_download_menu);
		likeText = (TextView) contentView.findViewById(R.id.tv_like_menu);
		downloadText = (TextView) contentView
				.findViewById(R.id.tv_download_menu);
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The liked list may come back null; refreshDownloadState then replaces it with an empty
		// list so likeSong can add to it.
		downloadedSongs = AppHelper.getDownloadSongs();
		likedSongIds = AppHelper.getStringList(context
				.getString(R.string.music_like_key));
		// 刷新下载、点赞状态
		refreshDownloadState(song);

		progressDialog = new ProgressDialog(this.context,
				R.style.AppCompatAlertDialogStyle);
		progressDialog.setMessage(this.context.getString(R.string.loading));
		// The tag is static, so dismissing this dialog cancels every queued request with it, from
		// any instance, including a pending song-path or like request.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BaseApplication.getRequestQueue()
						.cancelAll(TAG);
			}
		});
		progressDialog.show();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 刷新下载、点赞状态
	 */
	private void refreshDownloadState(Song song) {
		if (likedSongIds != null) {
			likedIndex = likedSongIds.indexOf(song.getId());
			if (likedIndex != -1) {
				likeIcon.setImageResource(R.mipmap.like_selected);
				likeText.setText("已点赞");
			}
		} else {
			likedSongIds = new ArrayList<>();
		}
		// Only entries whose id matches this song are checked, each by its DownloadManager id; the
		// loop stops at the first one the manager still has a row for. A download that is neither
		// successful nor running leaves the icon and label as the layout sets them.
		for (DownloadSong downloadedSong : downloadedSongs) {
			if (downloadedSong.getId().equals(song.getId())) {
				// 开始查询
				DownloadManager.Query query = new DownloadManager.Query()
						.setFilterById(downloadedSong.getDownloadId());
				Cursor c = downloadManager.query(query);
				if (c != null && c.moveToFirst()) {
					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					c.close();
					// The delete label set here is what handleDownloadClick later reads to pick
					// the delete branch; status 1 is written back to the saved list.
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						downloadText.setText("删除");
						downloadIcon.setImageDrawable(ContextCompat.getDrawable(context,
								R.mipmap.delete));
						downloadedSong.setStatus(1);
						AppHelper.saveDownloadSongs(downloadedSongs);
					} else if (status == DownloadManager.STATUS_RUNNING) {
						downloadText.setText("下载中");
						downloadAnimation = (AnimationDrawable) ContextCompat.getDrawable(context,
								R.drawable.download_animation);
						downloadIcon.setImageDrawable(downloadAnimation);
						downloadAnimation.start();
					}
					break;
				} else if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * 处理下载或删除歌曲的点击
	 */
	private void handleDownloadClick(final Song song) {
		// 检查用户是否登录
		if (AppHelper.getToken() != null) {
			// The branch is chosen by the label text: the download text starts a download, the
			// delete text offers deletion, and the in-progress text matches neither, so a tap then
			// does nothing.
			if (downloadText.getText().equals("下载")) {
				// 创建对话框并保存其引用
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage("是否开始下载歌曲？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Toast.makeText(context, "正在开始下载",
										Toast.LENGTH_SHORT).show();
								DownloadManager.Request request = new DownloadManager.Request(
										Uri.parse("http://app.example"
												+ songUrl));
								// Downloads only over Wi-Fi and not while roaming, into the
								// album's folder under the song name plus .mp3, the same path the
								// delete branch removes.
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
								request.setTitle("下载音乐");
								request.setDescription("正在下载" + song.getSongName());
								request.setAllowedOverRoaming(false);
								// 设置文件存放目录
								request.setDestinationUri(Uri
										.fromFile(new File(AppHelper
												.getAlbumDir(song.getAlbum()
														.getAlbumName()), song
												.getSongName() + ".mp3")));
								long downloadId = downloadManager
										.enqueue(request);
								downloadAnimation = (AnimationDrawable) ContextCompat.getDrawable(
										MusicMenuPopup.this.context,
										R.drawable.download_animation);
								downloadIcon
										.setImageDrawable(downloadAnimation);
								downloadAnimation.start();
								downloadText.setText("下载中");
								// Records the new download with status 0 and zero progress and
								// saves the whole list, so a later refreshDownloadState can find
								// it by song id and query its DownloadManager id.
								DownloadSong downloadSong = new DownloadSong();
								downloadSong.setAlbumName(song.getAlbum()
										.getAlbumName());
								downloadSong.setComposer(song.getComposer());
								downloadSong.setId(song.getId());
								downloadSong.setSongName(song.getSongName());
								downloadSong.setDownloadId(downloadId);
								downloadSong.setStatus(0);
								downloadSong.setProgress("0M/0M");
								downloadSong.setProgressNum(0);
								downloadedSongs.add(downloadSong);
								AppHelper.saveDownloadSongs(downloadedSongs);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
				// 创建对话框并显示
				builder.create().show();
			} else if (downloadText.getText().equals("删除")) {
				// 创建对话框并保存其引用
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage("是否删除已下载的歌曲？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The list is changed inside the for-each, and the break right
								// after the removal keeps the iterator from advancing past that
								// change.
								for (DownloadSong downloadSong : downloadedSongs) {
									if (downloadSong.getId().equals(song.getId())) {
										downloadedSongs.remove(downloadSong);
										File songFile = new File(AppHelper.getAlbumDir(downloadSong.getAlbumName()),
												downloadSong.getSongName() + ".mp3");
										if (songFile.exists()) {
											songFile.delete();
										}
										AppHelper.saveDownloadSongs(downloadedSongs);
										downloadText.setText("下载");
										downloadIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.download));
										Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				// 创建对话框并显示
				builder.create().show();
			}
		} else {
			// Without a token the user is told to log in and sent to LoginActivity, and no dialog
			// is shown.
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Posts the song id and token; the server toggles the like, and its reply code decides the
	 * local change.
	 */
	private void likeSong(final String songId, final String token) {
		StringRequest loadRequest = new StringRequest(Request.Method.POST,
				AppHelper.getBaseUrl() + "/musiclike/like",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("get_detail", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							jsonObject.getString("msg");
							int code = jsonObject.getInt("code");
							// 201 appends the id and remembers its position; 202 removes the entry
							// at likedIndex when one is known. Any other code except token expiry
							// still reaches the save below with the list unchanged.
							if (code == CODE_LIKED) {
								likedSongIds.add(songId);
								likedIndex = likedSongIds.indexOf(songId);
								Toast.makeText(context, "点赞成功",
										Toast.LENGTH_SHORT).show();
							} else if (code == CODE_UNLIKED) {
								if (likedIndex != -1) {
									likedSongIds.remove(likedIndex);
									likedIndex = -1;
								}
								Toast.makeText(context, "取消成功",
										Toast.LENGTH_SHORT).show();
							} else if (jsonObject.getInt("code") == AppHelper.CODE_TOKEN_EXPIRED) {
								AppHelper.refreshToken();
								return;
							}
							AppHelper.saveStringList(context
									.getString(R.string.music_like_key),
									likedSongIds);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("token", token);
				params.put("song_id", songId);
				return params;
			}
		};
		loadRequest.setTag(TAG);
		BaseApplication.getRequestQueue()
				.add(loadRequest);
	}

	@Override
	public void onClick(View v) {
		// Download first fetches the song's path; a successful reply closes the progress dialog
		// together with this menu.
		switch (v.getId()) {
		case R.id.ll_download_menu:
			progressDialog.show();
			requestSongUrl(song.getId());
			break;
		case R.id.ll_share_menu:
			// The context must be an Activity, since the share popup is built from it and anchored
			// at the bottom centre of its window's decor view. The menu closes before the login
			// check, so a logged-out tap closes it and opens login instead.
			sharePopup = new SharePopupWindow(
					(Activity) context,
					"分享晨光集的音乐",
					song.getSongName(),
					"http://app.example" + song.getShareUrl());
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			// 隐藏菜单项窗口
			dismiss();
			if (AppHelper.getToken() != null) {
				sharePopup.showAtLocation(((Activity) context).getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.ll_like_menu:
			// 请求接口点赞
			likeSong(song.getId(), AppHelper.getToken());
			// 隐藏菜单项窗口
			dismiss();
			break;
		}
	}

	/**
	 * 请求音乐链接
	 */
	private void requestSongUrl(final String songId) {
		StringRequest loadRequest = new StringRequest(Request.Method.POST,
				AppHelper.getBaseUrl() + "/song_url/get",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Code 1 carries the path in data; after storing it, the download or
							// delete confirmation is shown and both the progress dialog and the
							// menu are closed. On token expiry the token is refreshed and the same
							// request is sent again.
							if (jsonObject.getInt("code") == 1) {
								// 返回状态码正常，保存歌曲地址到songUrl中
								songUrl = jsonObject.getString("data");
								handleDownloadClick(song);
								progressDialog.dismiss();
								dismiss();
							} else if (jsonObject.getInt("code") == AppHelper.CODE_TOKEN_EXPIRED) {
								AppHelper.refreshToken();
								requestSongUrl(songId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("id", songId);
				// With no token the parameter is still sent, as an empty string.
				params.put("token", AppHelper.getToken() == null ? "" : AppHelper.getToken());
				return params;
			}
		};
		loadRequest.setTag(TAG);
		BaseApplication.getRequestQueue().add(loadRequest);
	}
}
