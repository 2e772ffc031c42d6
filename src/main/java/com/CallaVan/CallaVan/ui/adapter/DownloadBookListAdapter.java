/*
 * Adapts DownloadBook beans to a RecyclerView that can show a header view. Each entry shows its
 * row number, name, author, progress text and bar, and a button whose look depends on the download
 * status. When the status is 3, the progress area is hidden and the button offers deletion; any
 * other status shows progress and a gray button that ignores clicks. Confirming deletion removes
 * the book's folder, drops the book from the list, saves the list through AppHelper, refreshes the
 * rows and posts a RefreshViewMessageEvent.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.util.AppHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

public class DownloadBookListAdapter extends HeaderFooterRecyclerAdapter<DownloadBook> {

    private Context context;

    public DownloadBookListAdapter(Context context) {
        super();
        this.context = context;
        setItems(new ArrayList<DownloadBook>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                final DownloadBook downloadBook = getItem(position);
                // Numbering starts at 1: adapter position 0 shows "1".
                holder.tvId.setText(String.valueOf(position + 1));
                holder.tvBookName.setText(downloadBook.getBookName());
                // The author name is shown after a fixed label prefix.
                holder.tvAuthor.setText("作者：" + downloadBook.getAuthor());
                holder.itemView.setTag(downloadBook);
                // Progress text and bar are set for every book, even finished ones whose progress
                // container is hidden just below.
                holder.tvProgressBar.setText(downloadBook.getProgress());
                // ProgressBar.setProgress clamps getProgressNum to the bar's 0..max range.
                holder.progressBar.setProgress(downloadBook.getProgressNum());
                // status 3: download finished, the button deletes the book
                if (downloadBook.getStatus() == 3) {
                    // Each branch sets visibility, text and background together, so a recycled row
                    // never keeps the other state left by a previous book.
                    holder.llProgressBar.setVisibility(View.GONE);
                    holder.btnDownload.setText("删除");
                    holder.btnDownload.setBackground(ContextCompat.getDrawable(context, R.drawable.corners_orange));
                } else  {
                    holder.llProgressBar.setVisibility(View.VISIBLE);
                    holder.btnDownload.setText("下载中");
                    holder.btnDownload.setBackground(ContextCompat.getDrawable(context, R.drawable.corners_gray));
                }
                // The status is checked when the button is pressed, not when the row is bound. A
                // click on a book whose status is not 3 does nothing.
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadBook.getStatus() == 3) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("是否删除已下载的图书？");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the folder named after the book id under the app's
                                    // book directory beneath SD_ROOT.
                                    AppHelper.deleteDirectory(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + "book" + File.separator + downloadBook.getId());
                                    // Removing from the list before saving keeps the stored list
                                    // in step with the one shown; ArrayList.remove drops the first
                                    // element equal to the captured book.
                                    getItems().remove(downloadBook);
                                    AppHelper.saveDownloadBooks(getItems());
                                    // notifyDataSetChanged rebinds the rows, so the numbers shown
                                    // after the removed book shift down by one.
                                    notifyDataSetChanged();
                                    // Posted only after the folder delete, the list removal and
                                    // the save call have run, with event code 266 and an empty
                                    // string.
                                    EventBus.getDefault().post(new RefreshViewMessageEvent(266, ""));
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
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Every type other than TYPE_HEADER gets an inflated download row.
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(getHeaderView());
                break;
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_book_list, parent, false);
                // The whole row reports clicks to the adapter, while the button gets its own
                // listener at bind time.
                itemView.setOnClickListener(this);
                viewHolder = new ItemViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * For example, with one header, position 2 maps to index 1.
     */
    public String getDownloadBookId(int position) {
        // Subtracts the header count to turn an adapter position into a list index; the footer
        // comes after the items.
        return getItems().get(position - getHeaderCount()).getId();
    }

    static public class ItemViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_id_download_item)
        TextView tvId;
        @Bind(R.id.tv_book_name_download_item)
        TextView tvBookName;
        @Bind(R.id.tv_author_download_item)
        TextView tvAuthor;
        @Bind(R.id.ll_progressbar_download_item)
        LinearLayout llProgressBar;
        @Bind(R.id.btn_download_item)
        Button btnDownload;
        @Bind(R.id.tv_progressbar_download_item)
        TextView tvProgressBar;
        @Bind(R.id.progressbar_download_item)
        ProgressBar progressBar;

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
