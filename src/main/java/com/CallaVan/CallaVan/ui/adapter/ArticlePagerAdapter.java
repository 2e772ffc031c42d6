/*
 * Builds one page per article up front, showing its thumbnail at a 16:9 height with its title and
 * opening the article's detail screen when tapped. The pager is told there are Integer.MAX_VALUE
 * pages, and instantiateItem and destroyItem reduce each position modulo the view count and pass
 * it through toPageIndex, so the same views repeat in a cycle. The view list is filled only in the
 * constructor.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArticlePagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();
    private Context context;

    public ArticlePagerAdapter(ArrayList<Article> articles, final Context context) {
        super();
        this.context = context;
        for (final Article article : articles) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_viewpager);
            TextView textView = (TextView) view.findViewById(R.id.txt_item_viewpager);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Height is the screen width times 9/16 in integer arithmetic; a 1080-pixel-wide
            // screen gives 9720 / 16 = 607.
            layoutParams.height = AppHelper.getScreenWidth(this.context) * 9 / 16;
            imageView.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("url", article.getRedirectUrl());
                    intent.putExtra("id", article.getId());
                    context.startActivity(intent);
                }
            });
            // The bitmap is resized to the same width and 16:9 height as the ImageView, with the
            // loading image shown until it arrives.
            Picasso.with(context)
                    .load(AppHelper.formatThumbUrl("http://app.example" + article.getThumb()))
                    .resize(AppHelper.getScreenWidth(this.context), AppHelper.getScreenWidth(this.context) * 9 / 16)
                    .placeholder(R.mipmap.loading)
                    .into(imageView);
            textView.setText(article.getTitle());
            views.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Positions run far beyond the view count, so the pager keeps scrolling; each use of a
        // position reduces it modulo the view count.
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only positions 2 through views.size() - 1 detach their view here; the others stay
        // attached until instantiateItem removes them before reuse.
        if (position > 1 && position < views.size())
            container.removeView(views.get(toPageIndex(position % views.size())));
    }

    // Maps a pager position to a view index, wrapping around at both ends.
    private int toPageIndex(int i) {
        // Callers pass position % views.size(), so the argument is 0 to size - 1; with 3 views, 0
        // maps to view 2 and 1 maps to view 0.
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
            if (views.get(position % views.size()).getParent() != null) {
                container.removeView(views.get(toPageIndex(position % views.size())));
            }
            container.removeView(views.get(toPageIndex(position % views.size())));
            // addView throws IllegalStateException when the view still has a parent, and the catch
            // prints it instead of failing.
            container.addView(views.get(toPageIndex(position % views.size())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no articles the modulo here throws ArithmeticException outside the try.
        return views.get(toPageIndex(position % views.size()));
    }
}
