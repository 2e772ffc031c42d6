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
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Builds one inflated page per book up front, so every page view lives for the whole life of the
 * adapter.
 */
public class BookPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<Book> books = new ArrayList<>();
    private Context context;

    public BookPagerAdapter(final ArrayList<Book> books, final Context context) {
        super();
        this.context = context;
        this.books = books;
        for (final Book book : books) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_book, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_book);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Sets the cover to a 7:10 width-to-height ratio from the layout width, e.g. a width
            // of 140 gives a height of 200.
            layoutParams.height = (layoutParams.width * 10 / 7);
            imageView.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    // The whole Book object goes into the extra, so Book must be serializable or
                    // parcelable for this to work.
                    intent.putExtra("book", book);
                    context.startActivity(intent);
                }
            });
            Log.d("BookPagerViewAdapter", book.getCover());
            Picasso.with(context)
                    .load(AppHelper.getCoverUrl("http://app.example" + book.getCover()))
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
        // Reports two more pages than there are views, one extra at each end, which toPageIndex
        // maps back to the last and first views. Without views there is no page.
        return views.isEmpty() ? 0 : views.size() + 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position > 1 && position < views.size())
            container.removeView(views.get(toPageIndex(position % views.size())));
    }

    // Maps a pager position to a view index, wrapping around at both ends.
    private int toPageIndex(int i) {
        int index = views.size();
        // Position 0 maps to the last view, position size+1 maps to the first view, and any other
        // position p maps to view p-1.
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
            // The view toPageIndex picks may still be attached for the other position that shares
            // it, so it is removed before it is added.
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
     * The position is mapped to the book its page shows, as instantiateItem maps it to a view, and
     * folded into range when negative; an empty list throws ArithmeticException here.
     */
    public Book getBook(int position) {
        int index = toPageIndex(position % views.size());
        if (index < 0) {
            index += views.size();
        }
        return books.get(index);
    }
}
