/*
 * Adapts a list of Article beans to a RecyclerView that can show a header view. onCreateViewHolder
 * builds either a plain holder around the header view or an inflated item row whose views are
 * bound through field annotations. onBindViewHolder then fills each item row with a Picasso-loaded
 * thumbnail, the title, the formatted send date, the description and the thumbs-up count. Clicks
 * on item rows go to the adapter itself.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.util.AppHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

public class ArticleListAdapter extends HeaderFooterRecyclerAdapter<Article> {

    private Context context;
    private ArrayList<View> views;

    public ArticleListAdapter(Context context) {
        super();
        this.context = context;
        // Starts from an empty list rather than none, before any articles are set.
        setItems(new ArrayList<Article>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only TYPE_ITEM positions are filled here; header positions are left as the header view
        // already is.
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                final Article article = getItem(position);
                // The thumbnail path from AppHelper is appended to a fixed host. The loading image
                // shows until Picasso finishes, and loading into a recycled ImageView replaces
                // that view's earlier request.
                Picasso.with(context)
                           .load("http://app.bookshelf.example" + AppHelper.getThumbUrl(article.getThumb()))
                           .placeholder(R.mipmap.loading)
                           .into(holder.imageView);
                holder.txtTitle.setText(article.getTitle());
                // sendDate holds epoch milliseconds as text, and a non-numeric value throws
                // NumberFormatException. For example "0" formats as 1970-01-01 when the default
                // time zone is UTC.
                holder.txtTime.setText(new SimpleDateFormat("yyyy-MM-dd")
                        .format(Long.parseLong(article.getSendDate())));
                holder.txtDescription
                        .setText(article.getDescription());
                holder.txtThumbsUp.setText(String.valueOf(article.getGoodPost()));
                // The article is kept as the row's tag so the click handler can read back which
                // article was tapped.
                holder.itemView.setTag(article);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every type other than TYPE_HEADER gets an inflated item row; the header holder wraps the
        // view returned by getHeaderView.
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(getHeaderView());
                break;
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
                // The adapter itself is the row's click listener.
                itemView.setOnClickListener(this);
                viewHolder = new ItemViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * For example, with one header, position 1 maps to index 0 and position 3 to index 2.
     */
    public String getArticleId(int position) {
        // Converts an adapter position to a list index by subtracting the header count; the footer
        // comes after the items.
        return getItems().get(position - getHeaderCount()).getId();
    }

    /**
     * Holds the five row views; ButterKnife.bind fills the annotated fields through the matching
     * ViewBinder, which needs every id present in item_list.
     */
    static public class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.img_item)
        ImageView imageView;
        @Bind(R.id.txt_title_item)
        TextView txtTitle;
        @Bind(R.id.txt_time_item)
        TextView txtTime;
        @Bind(R.id.txt_description_item)
        TextView txtDescription;
        @Bind(R.id.txt_thumbs_up_item)
        TextView txtThumbsUp;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
