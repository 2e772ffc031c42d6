/*
 * Adapts BookMark beans to a RecyclerView that can show a header view, showing each bookmark's
 * section name, creation date and detail text in one row. The row's delete button opens a yes/no
 * dialog. Confirming posts a MusicMessageEvent with code 4266 and the bookmark id on the default
 * EventBus; the adapter's list is left unchanged here. Row clicks go to the adapter itself, with
 * the bookmark stored as the row tag.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

public class BookMarkListAdapter extends HeaderFooterRecyclerAdapter<BookMark> {

    private Context context;

    public BookMarkListAdapter(Context context) {
        super();
        this.context = context;
        setItems(new ArrayList<BookMark>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                final BookMark bookMark = getItem(position);
                // getSection must return non-null for every bookmark, or binding throws
                // NullPointerException.
                holder.tvTitle.setText(bookMark.getSection().getSectionName());
                // createdDate is parsed as timestamp text before Utils.formatDate formats it; a
                // non-numeric value throws NumberFormatException.
                holder.tvDate.setText(Utils.formatDate(Long.valueOf(bookMark.getCreatedDate())));
                // Line breaks become spaces so the detail reads as one run of text in the row; a
                // null detail would throw here.
                holder.tvDetail.setText(bookMark.getDetail().replace("\n", " "));
                holder.itemView.setTag(bookMark);
                // The listener is replaced on every bind because holders are recycled. The closure
                // therefore captures the bookmark currently shown, not the one first bound to this
                // holder.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("是否删除此书签？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the bookmark id travels with the event; nothing is removed
                                // from this adapter's list at this point.
                                EventBus.getDefault().post(new MusicMessageEvent(4266, bookMark.getId()));
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Every type other than TYPE_HEADER gets an inflated bookmark row.
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(getHeaderView());
                break;
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_mark_list, parent, false);
                itemView.setOnClickListener(this);
                viewHolder = new ItemViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * For example, with one header, position 3 maps to index 2.
     */
    public String getBookMarkId(int position) {
        // Maps an adapter position to a bookmark index by subtracting the header count; the
        // footer comes after the items.
        return getItems().get(position - getHeaderCount()).getId();
    }

    static public class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_title_book_mark_item)
        TextView tvTitle;
        @Bind(R.id.tv_date_book_mark_item)
        TextView tvDate;
        @Bind(R.id.tv_detail_book_mark_item)
        TextView tvDetail;
        @Bind(R.id.btn_delete_book_mark_item)
        Button btnDelete;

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
