/*
 * Adapts Book beans to a RecyclerView that can show a header view. Each item row gets a cover
 * image, sized from a width computed once in the constructor and loaded through Picasso, plus the
 * book name. onCreateViewHolder inflates item rows with the adapter as their click listener, and
 * the bound book is kept as the row tag.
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
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.util.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

public class BookListAdapter extends HeaderFooterRecyclerAdapter<Book> {

    private Context context;
    private ArrayList<View> views;
    /**
     * Pixel width of one cover, set once in the constructor. For example, on a 1080 px screen
     * where dpToPx(24) gives 72, it is (1080 - 72) / 2 = 504.
     */
    private int itemWidth = 0;

    public BookListAdapter(Context context) {
        super();
        this.context = context;
        setItems(new ArrayList<Book>());
        // two columns sharing the screen width minus 24dp of spacing
        itemWidth = (AppHelper.getScreenWidth(this.context)
                - AppHelper.dpToPx(24)) / 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                final Book book = getItem(position);
                // Covers keep a 7:10 width-to-height ratio; multiplying before dividing keeps
                // integer precision, so a width of 504 gives 504 * 10 / 7 = 720. The sizes are set
                // on every bind because rows are recycled.
                holder.imageView.getLayoutParams().height = itemWidth * 10 / 7;
                holder.imageView.getLayoutParams().width = itemWidth;
                // The cover path from AppHelper is appended to a fixed host, and the loading image
                // shows until the cover arrives.
                Picasso.with(context)
                        .load("http://app.bookshelf.example" + AppHelper.getCoverUrl(book.getCover()))
                        .placeholder(R.mipmap.loading)
                        .into(holder.imageView);
                holder.tvName.setText(book.getBookName());
                // The tag lets the adapter's click handler recover which book the row shows.
                holder.itemView.setTag(book);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(getHeaderView());
                break;
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
                // The adapter itself handles row clicks.
                itemView.setOnClickListener(this);
                viewHolder = new ItemViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * For example, with no header, position 0 maps to index 0; with one header, position 0 is the
     * header and position 1 maps to index 0.
     */
    public String getBookId(int position) {
        // Subtracts the header count to map an adapter position to a book index; the footer comes
        // after the items.
        return getItems().get(position - getHeaderCount()).getId();
    }

    static public class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.img_item_book)
        ImageView imageView;
        @Bind(R.id.tv_name_item_book)
        TextView tvName;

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
