package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Album;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.music.AlbumDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each album gets one inflated page, and all of them are built when the adapter is constructed.
 */
public class AlbumPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private Context context;


    public AlbumPagerAdapter(final ArrayList<Album> albums, final Context context) {
        super();
        this.context = context;
        this.albums = albums;
        for (final Album album : albums) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_album);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Sets the height equal to the layout width, so the cover is square.
            layoutParams.height = layoutParams.width;
            imageView.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AlbumDetailActivity.class);
                    // The album is passed as separate extras, so the detail activity reads these
                    // exact keys.
                    intent.putExtra("id", album.getId());
                    intent.putExtra("cover", album.getCover());
                    intent.putExtra("detail", album.getDetail());
                    intent.putExtra("albumName", album.getAlbumName());
                    intent.putExtra("releaseDate", album.getReleaseDate());
                    context.startActivity(intent);
                }
            });
            Log.d("MusicPagerViewAdapter", album.getCover());
            Picasso.with(context)
                    .load(AppHelper.getFullUrl("http://app.example" + album.getCover()))
                    .placeholder(R.mipmap.loading)
                    .into(imageView);
            views.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Reports two more pages than there are views, one extra at each end; toPageIndex maps
        // these back to the last and first views. Without views there is no page.
        return views.isEmpty() ? 0 : views.size() + 2;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only positions from 2 to size-1 are removed; any other position leaves its view
        // attached.
        if (position > 1 && position < views.size())
            container.removeView(views.get(toPageIndex(position % views.size())));
    }

    // Maps a pager position to a view index, wrapping around at both ends.
    private int toPageIndex(int i) {
        // Position 0 maps to the last view, position size+1 maps to the first view, and any other
        // position p maps to view p-1.
        int index = views.size();
        if (i == 0) {
            index--;
        } else if (i == index + 1) {
            index = 0;
        } else {
            index = i - 1;
        }
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // The mapped view may still be attached for the other position that shares it, so it
            // is removed before it is added.
            if (views.get(toPageIndex(position % views.size())).getParent() != null) {
                container.removeView(views.get(toPageIndex(position % views.size())));
            }
            container.addView(views.get(toPageIndex(position % views.size())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views.get(toPageIndex(position % views.size()));
    }

    /**
     * Maps the position to the album its page shows, as instantiateItem maps it to a view; the
     * index is shifted up when negative, and an empty list throws ArithmeticException.
     */
    public Album getAlbum(int position) {
        int index = toPageIndex(position % views.size());
        if (index < 0) {
            index += views.size();
        }
        return albums.get(index);
    }

}
