/*
 * Shows one chapter of a book as a sequence of curl-animated pages. It fetches the chapter body
 * from the server and parses it into text or image blocks. It then measures the blocks one at a
 * time: each text block is laid out in a TextView and split into pages of whole lines, and an
 * EventBus event moves on to the next block. After the last block it builds the CurlView and jumps
 * to the page that holds the saved reading position. The fields pageEnds, sectionBlocks,
 * blockIndex, pageIndex and markPosition are shared by measuring, page drawing, page turns and
 * bookmark checks. A toolbar item adds or removes the user's bookmark through server calls.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.DefaultBookMark;
import com.CallaVan.CallaVan.bean.Event;
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.bean.SectionBlock;
import com.CallaVan.CallaVan.bean.SectionBody;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.PictureDetailActivity;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.widget.CurlPage;
import com.CallaVan.CallaVan.widget.CurlView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implementing OnStartCurlListener lets the CurlView report each page turn through onPageTurned.
 */
public class SectionDetailActivity extends BaseEventActivity implements CurlView.OnStartCurlListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ll_menu_button_section_detail)
    LinearLayout llMenuButton;
    @Bind(R.id.rl_toolbar_section_detail)
    RelativeLayout rlToolbar;
    @Bind(R.id.ll_view_section_detial)
    LinearLayout llView;
    @Bind(R.id.btn_menu_section_detail)
    Button btnMenu;
    @Bind(R.id.img_picture_section_detail)
    ImageView imgPicture;

    @Bind(R.id.tv_tine_section)
    TextView tvTine;

    private final static String TAG = "SectionDetailActivity";

    /**
     * While blocks are being measured, this is the block under measurement. After setupCurlView,
     * it is the block of the page on screen.
     */
    private int blockIndex = 0;
    /**
     * Whether the toolbar and bottom controls are visible. It also decides whether onResume
     * re-enters full screen and whether bookmark replies refresh the icon.
     */
    private boolean menuShown = false;
    private Animation hideTopAnimation = null;
    private Animation showTopAnimation = null;
    private Animation hideBottomAnimation = null;
    private Animation showBottomAnimation = null;
    private String sectionId = null;


    private ArrayList<Section> sectionList = null;
    private int sectionIndex = 0;
    private Section currentSection = null;


    /**
     * The page within block blockIndex that is on screen. It is set in setupCurlView and moved by
     * onPageTurned.
     */
    private int pageIndex = 0;

    /**
     * A size in sp, the unit that TextView.setTextSize(float) uses. Both measuring and page
     * drawing apply it, so pages are cut at the same size they are drawn at.
     */
    private int textSize = 18;
    /**
     * The text view's height taken at the first measurement and kept. Later chapters reuse it
     * because the view's height is then set smaller.
     */
    private int measureHeight = 0;

    /**
     * Reading position as a character offset counted across the page texts of all blocks in the
     * chapter. It starts at 1, so position 1 falls on the first page in setupCurlView.
     */
    private int markPosition = 1;

    /**
     * The book's last reading position. onPageTurned updates and saves it after every turn.
     */
    private DefaultBookMark defaultBookMark;

    private CurlView curlView;
    // For each block, the text end offset of every page in that block
    private int[][] pageEnds;
    private SectionBody sectionBody;
    private SectionBlock[] sectionBlocks;
    private MenuItem bookMarkMenuItem;
    private ArrayList<String> pageTexts;


    /**
     * The bookmark that hasBookMarkOnPage found on the page on screen, or the one returned by the
     * add call. removeBookMark deletes this one.
     */
    private BookMark currentBookMark;
    /**
     * The user's bookmarks for this book, loaded through AppHelper. They are updated and saved
     * again after each add or remove reply.
     */
    ArrayList<BookMark> bookMarks;

    /**
     * Toggles the overlay menu. The full-screen button btnMenu is resized so it works as a small
     * tap area while reading and as a large one while the menu is open.
     */
    @OnClick(R.id.btn_menu_section_detail)
    void btnMenuOnClick() {
        Log.d(TAG, "btnMenuOnClick");
        // The menu acts on the page shown, so it opens only once the chapter's pages are set up.
        if (curlView == null) return;
        // Closing the menu shrinks the button back to a third of the screen in each direction,
        // re-enters full screen and hides the controls and the image button.
        if (menuShown) {
            ViewGroup.LayoutParams params = btnMenu.getLayoutParams();

            params.width = AppHelper.getScreenWidth(this) / 3;
            params.height = AppHelper.getScreenHeight(this) / 3;

            btnMenu.setLayoutParams(params);

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rlToolbar.startAnimation(hideTopAnimation);
            llMenuButton.startAnimation(hideBottomAnimation);
            rlToolbar.setVisibility(View.GONE);
            llMenuButton.setVisibility(View.GONE);
            imgPicture.setVisibility(View.GONE);
        } else {
            // Opening the menu stretches the button over the screen down to 115 dp above the
            // bottom, and leaves full screen so the toolbar shows.
            ViewGroup.LayoutParams params = btnMenu.getLayoutParams();
            params.width = AppHelper.getScreenWidth(this);
            params.height = AppHelper.getScreenHeight(this) - AppHelper.dpToPx(115);
            btnMenu.setLayoutParams(params);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rlToolbar.startAnimation(showTopAnimation);
            llMenuButton.startAnimation(showBottomAnimation);
            rlToolbar.setVisibility(View.VISIBLE);
            llMenuButton.setVisibility(View.VISIBLE);
            // The picture button is offered only when the page on screen is an image block. The
            // bounds check covers the case where setupCurlView's search ran past the last block
            // and left blockIndex equal to the block count.
            if (blockIndex < sectionBlocks.length)
                if (sectionBlocks[blockIndex].getType().equals("img")) {
                    imgPicture.startAnimation(showBottomAnimation);
                    imgPicture.setVisibility(View.VISIBLE);
                }
        }
        menuShown = !menuShown;
        // Runs after the flip so the icon reflects the page while the menu is open; bookMarkMenuItem
        // must already exist from onCreateOptionsMenu.
        updateBookMarkIcon();
    }

    /**
     * Steps back one chapter and fetches it. The reply restarts measuring from block 0 for the new
     * chapter.
     */
    @OnClick(R.id.btn_previous_section_detail)
    void btnPreviousOnClick() {
        if (sectionList != null && sectionIndex > 0) {
            --sectionIndex;
            currentSection = sectionList.get(sectionIndex);
            fetchSectionBody(currentSection.getId());
        } else {
            // At the first chapter, or without a list, only a toast is shown.
            Toast.makeText(this, "没有上一章了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps forward one chapter while one remains after sectionIndex. Otherwise it shows a toast.
     */
    @OnClick(R.id.btn_next_section_detail)
    void btnNextOnClick() {
        if (sectionList != null && sectionIndex < sectionList.size() - 1) {
            ++sectionIndex;
            currentSection = sectionList.get(sectionIndex);
            fetchSectionBody(currentSection.getId());
        } else {
            Toast.makeText(this, "没有下一章了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the picture screen with the current block's data. For an image block, that data is the
     * source that Picasso loads in createPageView.
     */
    @OnClick(R.id.img_picture_section_detail)
    void imgPictureOnClick() {
        Intent intent = new Intent(this, PictureDetailActivity.class);
        intent.putExtra("url", sectionBlocks[blockIndex].getData());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_section_detail);
        ButterKnife.bind(this);

        setTitle("");
        String textSizeKey = getResources().getString(R.string.text_size_key);
        String textSizeStr = PreferenceManager.getDefaultSharedPreferences(this).getString(textSizeKey, "100");
        // Maps the stored percentage to an sp size. For example, "125" gives 20 and "80" gives 14.
        // Any other stored value keeps the default of 18.
        switch (textSizeStr) {
            case "80":
                textSize = 14;
                break;
            case "90":
                textSize = 16;
                break;
            case "100":
                textSize = 18;
                break;
            case "125":
                textSize = 20;
                break;
            case "150":
                textSize = 22;
                break;
            default:
                break;

        }
        pageTexts = new ArrayList<>();
        // Pads the bottom controls by the navigation bar height and the toolbar by the status bar
        // height, so they clear the system bars in full screen.
        llMenuButton.setPadding(0, AppHelper.dpToPx(25), 0, AppHelper.getNavigationBarHeight(this));
        rlToolbar.setPadding(0, AppHelper.getStatusBarHeight(this), 0, 0);
        ViewGroup.LayoutParams params = btnMenu.getLayoutParams();
        // The tap button starts at a third of the screen width, matching the width it gets back
        // when the menu closes.
        params.width = AppHelper.getScreenWidth(this) / 3;
        btnMenu.setLayoutParams(params);
        // Controls start hidden, matching menuShown being false.
        rlToolbar.setVisibility(View.GONE);
        llMenuButton.setVisibility(View.GONE);
        imgPicture.setVisibility(View.GONE);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showTopAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
        hideTopAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_top);
        showBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_buttom);
        hideBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);

        sectionId = getIntent().getStringExtra("id");
        sectionList = (ArrayList<Section>) getIntent().getSerializableExtra("sectionList");

        // Finds the chapter whose id matches the "id" extra. If none matches, sectionIndex stays 0
        // and the first chapter opens.
        if (sectionList != null && sectionList.size() > 0) {
            Log.d(TAG, "songList!=null");
            for (int i = 0; i < sectionList.size(); ++i) {
                if (sectionList.get(i).getId().equals(sectionId)) {
                    sectionIndex = i;
                    break;
                }
            }
            currentSection = sectionList.get(sectionIndex);
            defaultBookMark = AppHelper.getDefaultBookMark(currentSection.getBook().getId());
            // When the book has no stored position, a new one starts at position 1 of this
            // chapter. It is saved only on the first page turn.
            if(defaultBookMark==null){
                defaultBookMark=new DefaultBookMark();
                defaultBookMark.setBook(currentSection.getBook());
                defaultBookMark.setSection(currentSection);
                defaultBookMark.setPosition(1);
            }
            fetchSectionBody(currentSection.getId());
        } else {
            Log.d(TAG, "songList==null,id=" + sectionId);
            this.finish();
            return;
        }
        // Runs after the fetch is queued. Volley delivers replies on the main thread, so no reply
        // is handled before onCreate finishes setting this up.
        bookMarks = AppHelper.getBookMarks(currentSection.getBook().getId());
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading));
        // Dismissing the dialog cancels every queued request tagged with TAG. That includes a
        // chapter fetch still pending.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });
    }

    /**
     * Measures block blockIndex. A text block is laid into the layout's text view and split into
     * pages. An image block becomes one page. Both paths end by posting EVENT_NEXT_BLOCK, and
     * initPageEventBus then measures the next block or builds the curl view, so blocks are handled
     * strictly one after another.
     */
    private void loadCurrentBlock() {
        final SectionBlock sectionBlock = sectionBlocks[blockIndex];
        if (sectionBlock.getType().equals("txt")) {
            final TextView textView = (TextView) findViewById(R.id.tv_txt_section_detail);
            // A reply that comes before the first layout waits for it, so the height read is real
            if (measureHeight == 0 && textView.getHeight() == 0) {
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        loadCurrentBlock();
                    }
                });
                return;
            }
            // Uses the same text size as drawPage so that line breaks match the drawn pages.
            textView.setTextSize(textSize);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // The view's first height is reduced by twice the text size and the navigation bar, so
            // the measured pages fit above the bottom controls.
            if (measureHeight == 0) measureHeight = textView.getHeight();
            // For example, with textSize 18 the height loses dpToPx(36) plus the navigation bar
            // height. Every chapter starts from the cached measureHeight, so this cut is never
            // applied twice.
            params.height = measureHeight - AppHelper.dpToPx(textSize * 2) - AppHelper.getNavigationBarHeight(this);
            textView.setLayoutParams(params);
            textView.setText(sectionBlock.getData());
            // Pages can only be measured once the text has been laid out
            textView.post(new Runnable() {
                @Override
                public void run() {
                    pageEnds[blockIndex] = calcPageEnds(textView);
                    // EVENT_NEXT_BLOCK measures the next block or, after the
                    // last, builds the curl view. Its msg names this reader, so other readers
                    // still registered leave it alone.
                    EventBus.getDefault().post(new Event(EVENT_NEXT_BLOCK, SectionDetailActivity.this.toString()));
                }
            });

        } else if (sectionBlock.getType().equals("img")) {
            // A one-entry array makes getPageText return the block's whole data. The image
            // therefore takes exactly one page.
            pageEnds[blockIndex] = new int[1];
            EventBus.getDefault().post(new Event(EVENT_NEXT_BLOCK, toString()));
        }
    }

    /**
     * Runs once every block has page ends. It attaches the page provider and places the reader on
     * the page that contains markPosition. A bookmark passed in the intent wins if it belongs to
     * this chapter. Otherwise the book's default bookmark is used if it is for this chapter, and
     * position 1 if not.
     */
    private void setupCurlView() {
        curlView = (CurlView) findViewById(R.id.curl);
        curlView.setPageProvider(new CurlPageProvider());
        curlView.setSizeChangedObserver(new NoOpSizeChangedObserver());
        BookMark bookMark = (BookMark) getIntent().getSerializableExtra("bookMark");
        if (bookMark != null && bookMark.getSection().getId().equals(currentSection.getId())) {
            markPosition = bookMark.getPosition();
        }else{
            markPosition=defaultBookMark.getSection().getId().equals(currentSection.getId()) ? defaultBookMark.getPosition() : 1;
        }
        // Find the block and page that contain the marked text position
        int searchPosition = markPosition;
        int pageLength;
        // The loops use the fields blockIndex and pageIndex directly, so they stay set to the
        // found page. For example, pages of 300 and 310 characters with mark 450: 450 > 300 leaves
        // 150, and 150 <= 310 stops on the second page.
        for (blockIndex = 0; blockIndex < pageEnds.length; ++blockIndex) {
            for (pageIndex = 0; pageIndex < pageEnds[blockIndex].length; ++pageIndex) {
                // A page's length is that of its text: ends {300, 610} make page two 310 characters.
                pageLength = getPageText(pageIndex, blockIndex).length();
                if (searchPosition <= pageLength) {
                    break;
                } else {
                    searchPosition -= pageLength;
                }
            }
            if (pageIndex < pageEnds[blockIndex].length) {
                break;
            }
        }
        // Flattens the found block and page into the curl view's single page index. For example, a
        // first block of 3 pages and page 2 of the second block give 5.
        int needMoveCount = 0;
        for (int i = 0; i < blockIndex; ++i) {
            needMoveCount += pageEnds[i].length;
        }
        needMoveCount += pageIndex;
        curlView.setCurrentIndex(needMoveCount);
        curlView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_bg));
        curlView.setAllowLastPageCurl(false);
        curlView.setOnStartCurlListener(this);
    }

    /**
     * POSTs the chapter id. The reply's "data" object becomes a SectionBody, whose sectionBlocks
     * field is itself a JSON string that is parsed into the block array. blockIndex and pageEnds
     * are reset before measuring starts at block 0. A network error closes the activity. A parse
     * error is only printed and leaves the page unmeasured.
     */
    private void fetchSectionBody(final String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/sectionbody/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    sectionBody = gson.fromJson(jsonObject.getString("data"), SectionBody.class);
                    sectionBlocks = null;
                    blockIndex = 0;
                    sectionBlocks = gson.fromJson(sectionBody.getSectionBlocks(), SectionBlock[].class);
                    pageEnds = new int[sectionBlocks.length][];
                    loadCurrentBlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SectionDetailActivity.this.finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * curlView exists only after setupCurlView, hence the null check here and in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (curlView != null) {
            curlView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen is re-applied only while the menu is hidden, so returning with the menu open
        // keeps the toolbar visible.
        if (!menuShown) {
            llView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (curlView != null) {
            curlView.onResume();
        }
    }

    /**
     * Keeps blockIndex, pageIndex and markPosition in step with the curl view. A forward turn adds
     * the length of the page being left. A backward turn subtracts the length of the page arrived
     * at. For example, mark 1 moving forward past a 300-character page becomes 301. Any direction,
     * including neither of these two, ends with the default bookmark being saved.
     */
    @Override
    public void onPageTurned(int page, int direction) {
        int pageLength;
        if (direction == DIRECTION_BACKWARD) {
            --pageIndex;
            // Stepping back from a block's first page lands on the last page of the previous
            // block.
            if (pageIndex < 0) {
                --blockIndex;
                pageIndex = pageEnds[blockIndex].length - 1;
            }
            pageLength = getPageText(pageIndex, blockIndex).length();
            markPosition -= pageLength;
            Log.d(TAG, "markPosition =" + markPosition);
        }
        if (direction == DIRECTION_FORWARD) {
            pageLength = getPageText(pageIndex, blockIndex).length();
            markPosition += pageLength;
            ++pageIndex;
            // Passing a block's last page moves to the first page of the next block.
            if (pageIndex > pageEnds[blockIndex].length - 1) {
                ++blockIndex;
                pageIndex = 0;
            }
            Log.d(TAG, "markPosition =" + markPosition);
        }
        defaultBookMark.setSection(currentSection);
        defaultBookMark.setPosition(markPosition);
        AppHelper.saveDefaultBookMark(defaultBookMark);
    }


    /**
     * Works out the character range of the page on screen by summing the lengths of every page
     * before it, then looks for a bookmark in this chapter inside [start, end). For example,
     * earlier pages totalling 610 and a 300-character page give 610 to 909. The first match
     * becomes currentBookMark.
     */
    private boolean hasBookMarkOnPage() {
        boolean hasBookMark = false;
        int textNumStart = 0;
        int textNumEnd = 0;
        for (int i = 0; i < blockIndex; ++i) {
            for (int j = 0; j < pageEnds[i].length; ++j) {
                textNumStart += getPageText(j, i).length();
            }
        }
        for (int i = 0; i < pageIndex; ++i) {
            textNumStart += getPageText(i, blockIndex).length();
        }
        textNumEnd = textNumStart + getPageText(pageIndex, blockIndex).length();
        Log.d(TAG, "textNumStart = " + textNumStart);
        Log.d(TAG, "textNumEnd = " + textNumEnd);
        for (int i = 0; i < bookMarks.size(); ++i) {
            Log.d(TAG, "bookMarks.get(i).getPosition() = " + bookMarks.get(i).getPosition());
            if (bookMarks.get(i).getSection().getId().equals(currentSection.getId()) && bookMarks.get(i).getPosition() >= textNumStart && bookMarks.get(i).getPosition() < textNumEnd) {
                currentBookMark = bookMarks.get(i);
                hasBookMark = true;
                break;
            }
        }
        return hasBookMark;
    }

    /**
     * Supplies pages to the curl view from the measured blocks. Page indexes are flat across all
     * blocks.
     */
    private class CurlPageProvider implements CurlView.PageProvider {

        /**
         * Pages whose image load has posted a redraw; each page posts one, so the redraw's own
         * load stays silent.
         */
        HashSet<Integer> redrawnPages;

        CurlPageProvider() {
            redrawnPages = new HashSet<>();
        }

        /**
         * Total pages across all blocks. An image block, or a text block of at most one page,
         * counts as one.
         */
        @Override
        public int getPageCount() {
            int count = 0;
            for (int i = 0; i < pageEnds.length; ++i) {
                count += pageEnds[i].length;
            }
            return count;
        }

        /**
         * Maps a flat index back to a block and a page. For example, page counts {3, 2} and index
         * 4 give block 1, page 1. The local blockIndex and pageIndex hide the fields, so drawing a
         * page never moves the reader's position.
         */
        private View createPageView(final int index) {
            int searchPosition = index;
            int blockIndex = 0;
            int pageIndex = 0;
            LayoutInflater inflater;
            for (blockIndex = 0; blockIndex < pageEnds.length; ++blockIndex) {
                if (searchPosition < pageEnds[blockIndex].length) {
                    break;
                } else {
                    searchPosition -= pageEnds[blockIndex].length;
                }
            }
            pageIndex = searchPosition;
            inflater = LayoutInflater.from(SectionDetailActivity.this);
            View page = new View(SectionDetailActivity.this);

            if (sectionBlocks[blockIndex].getType().equals("txt")) {
                page = inflater.inflate(R.layout.activity_section_detail_txt, null);
                TextView nameTextView = (TextView) page.findViewById(R.id.tv_section_name_section_detail);
                TextView detailTextView = (TextView) page.findViewById(R.id.tv_txt_section_detail);
                detailTextView.setTextSize(textSize);
                // The header shows the chapter name and a page number counted from 1 across the
                // whole chapter, not within the block.
                nameTextView.setText(currentSection.getSectionName() + " 第" + (index + 1) + "页");
                detailTextView.setText(getPageText(pageIndex, blockIndex));
            } else if (sectionBlocks[blockIndex].getType().equals("img")) {
                page = inflater.inflate(R.layout.activity_section_detail_img, null);
                TextView nameTextView = (TextView) page.findViewById(R.id.tv_section_name_section_detail);
                ImageView imgImageView = (ImageView) page.findViewById(R.id.img_img_section_detail);
                nameTextView.setText(currentSection.getSectionName() + " 第" + (index + 1) + "页");
                try {
                    // For an image block, the page text is the block's whole data, passed to
                    // Picasso as the image source. The first successful load of each page posts
                    // EVENT_PAGE_RENDERED so the curl view redraws that page with the image.
                    // Because redrawnPages already holds the index, the load done during the
                    // redraw posts nothing, and no redraw loop forms.
                    Picasso.with(SectionDetailActivity.this).load(getPageText(pageIndex, blockIndex)).placeholder(R.mipmap.loading).into(imgImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (redrawnPages.add(index)) {
                                EventBus.getDefault().post(new Event(EVENT_PAGE_RENDERED, "" + index));
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } catch (Exception e) {
                    EventBus.getDefault().post(new Event(EVENT_PAGE_RENDERED, "" + index));
                }
            }

            return page;
        }

        /**
         * Builds a fresh view for every draw request and hands it to the CurlPage, along with the
         * base background colour.
         */
        @Override
        public void drawPage(CurlPage page, int width, int height, int index) {
            View view = createPageView(index);
            page.setView(view, 1);
            page.setColor(ContextCompat.getColor(SectionDetailActivity.this, R.color.base_bg), 2);
        }
    }

    private class NoOpSizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
        }
    }


    /**
     * Turns the text view's layout into one character end offset per page. It finds how many lines
     * fit on a page, then takes the character end of each page's last line from the Layout. A
     * block that fits on one page gets one entry, which getPageText reads as the whole block.
     */
    public int[] calcPageEnds(TextView textView) {

        int lineCount = textView.getLineCount();
        int lineNumPerPage = calcLinesPerPage(textView);
        // A last, partly filled page counts too: 45 lines at 20 per page give three pages ending
        // at lines 19, 39 and 44.
        int pageCount = (lineCount + lineNumPerPage - 1) / lineNumPerPage;
        int[] pageEnds = new int[pageCount];
        // A block without lines yields the single entry 0, meaning the whole block is one page.
        if (pageCount == 0) {
            pageEnds = new int[1];
            pageEnds[0] = 0;
        }
        for (int pageNum = 0; pageNum < pageCount; ++pageNum) {
            // getLineEnd turns the last line index into an offset into the block's data. That
            // offset is where getPageText cuts.
            int lastLineIndex = Math.min((pageNum + 1) * lineNumPerPage, lineCount) - 1;
            int pageEnd = textView.getLayout().getLineEnd(lastLineIndex);
            pageEnds[pageNum] = pageEnd;
        }
        return pageEnds;
    }

    // Number of text lines that fit into the visible height of the view
    private int calcLinesPerPage(TextView textView) {
        int viewHeight = textView.getBottom() - textView.getTop() - textView.getPaddingTop();
        int lineHeight0 = getLineHeight(0, textView);
        int lineHeight1 = getLineHeight(1, textView);
        // A zero second-line height is replaced by 1 so the division cannot be by zero.
        int lineHeight = lineHeight1 != 0 ? lineHeight1 : 1;
        int lineCount = (viewHeight - lineHeight0) / lineHeight + 1;
        return lineCount;
    }

    private int getLineHeight(int lineNum, TextView textView) {
        Rect r = new Rect();
        textView.getLineBounds(lineNum, r);
        return r.bottom - r.top;
    }

    /**
     * Cuts a page out of the block's data between the previous page's end and this page's end. For
     * example, with ends {300, 610}, page 1 is characters 300 to 609. A one-entry block returns
     * its whole data, which is how image blocks yield their source.
     */
    private String getPageText(int pageNum, int blockIndex) {
        String pageText = "";
        if (pageEnds[blockIndex].length == 1) {
            pageText = sectionBlocks[blockIndex].getData();
        } else if (pageNum == 0) {
            pageText = sectionBlocks[blockIndex].getData().substring(0, pageEnds[blockIndex][pageNum]);
        } else {
            pageText = sectionBlocks[blockIndex].getData().substring(pageEnds[blockIndex][pageNum - 1], pageEnds[blockIndex][pageNum]);
        }
        return pageText;

    }


    @Override
    protected boolean useEventBus() {
        return true;
    }


    /**
     * EVENT_NEXT_BLOCK carries this activity's toString() as msg. EVENT_PAGE_RENDERED carries the
     * page index as text. The direction values are compared with the direction passed to
     * onPageTurned.
     */
    private static final int EVENT_NEXT_BLOCK = 30033;
    private static final int EVENT_PAGE_RENDERED = 30034;
    private static final int DIRECTION_BACKWARD = 1;
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_FORWARD = 2;

    /**
     * Runs on the main thread, where all fields here are also changed. For EVENT_NEXT_BLOCK it
     * measures the next block or, after the last one, builds the curl view. For
     * EVENT_PAGE_RENDERED it redraws the page only when it is one of the three the curl view
     * holds: left (current - 1), curl (current) or right (current + 1). Other pages get the image
     * when they are drawn again later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initPageEventBus(Event event) {
        if (event.code == EVENT_NEXT_BLOCK && toString().equals(event.msg)) {
            if (blockIndex < sectionBlocks.length - 1) {
                ++blockIndex;
                loadCurrentBlock();
            } else {
                setupCurlView();
            }
        }
        if (event.code == EVENT_PAGE_RENDERED) {

            int page = Integer.valueOf(event.msg);
            Log.d(TAG, "page = " + page);
            Log.d(TAG, "mCurlView.getCurrentIndex() = " + curlView.getCurrentIndex());
            switch (page - curlView.getCurrentIndex()) {
                case -1:
                    curlView.updatePage(curlView.getmPageLeft().getPage(), page);
                    break;
                case 0:
                    curlView.updatePage(curlView.getmPageCurl().getPage(), page);
                    curlView.setCurrentIndex(curlView.getCurrentIndex());
                    break;
                case 1:
                    curlView.updatePage(curlView.getmPageRight().getPage(), page);
                    break;
            }
        }
    }

    private void enableFullScreen() {

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags = attr.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    private void disableFullScreen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags = attr.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * Result of the last hasBookMarkOnPage call. toggleBookMark reads it to choose between
     * removing and adding.
     */
    private boolean hasBookMark = false;
    private int lastPosition = 0;

    /**
     * Needs a login token. Without one it shows a toast and opens the login screen. With a token
     * it shows the progress dialog, then deletes currentBookMark if the page has a bookmark, or
     * adds one at markPosition. hasBookMark comes from the last icon update, which runs when the
     * menu opens, so it describes the page on screen.
     */
    private void toggleBookMark() {
        if (AppHelper.getToken() != null) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (hasBookMark == true) {
                removeBookMark(AppHelper.getToken(), currentBookMark.getId());
            } else {
                String pageText = getPageText(pageIndex, blockIndex);
                Log.d(TAG, "section.getId() = " + currentSection.getId());
                Log.d(TAG, "detail = " + pageText.substring(0, Math.min(20, pageText.length())));
                Log.d(TAG, "markPosition = " + markPosition);
                // The detail sent is the first 20 characters of the page at most. Math.min keeps
                // the substring in range for shorter pages.
                addBookMark(currentSection.getId(), AppHelper.getToken(), pageText.substring(0, Math.min(20, pageText.length())), markPosition);
            }
        } else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * POSTs the new bookmark. A reply with the invalid-token code clears the stored token and
     * changes nothing else. Any other parsed reply adds the returned bookmark to bookMarks, saves
     * the list for the book and refreshes the icon if the menu is open. A network error only
     * dismisses the dialog.
     */
    private void addBookMark(final String section_id, final String token, final String detail, final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/bookmark/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    if (jsonObject.getInt("code") == AppHelper.CODE_TOKEN_INVALID) {
                        AppHelper.clearToken();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (menuShown) updateBookMarkIcon();
                        return;
                    }
                    currentBookMark = gson.fromJson(jsonObject.getString("data"), BookMark.class);
                    bookMarks.add(currentBookMark);
                    AppHelper.saveBookMarks(bookMarks, currentSection.getBook().getId());
                    if (menuShown) updateBookMarkIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("section_id", section_id);
                params.put("token", token);
                params.put("detail", detail);
                params.put("position", String.valueOf(position));
                return params;
            }
        };
        stringRequest.setTag(TAG);
        Log.d(TAG, "stringRequest = " + stringRequest.toString());
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * POSTs the deletion. The reply body is only logged: any delivered reply removes
     * currentBookMark from the local list and saves it. A network error only dismisses the dialog.
     */
    private void removeBookMark(final String token, final String bookMarkId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/bookmark/delete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d(TAG, response);
                try {
                    bookMarks.remove(currentBookMark);
                    AppHelper.saveBookMarks(bookMarks, currentSection.getBook().getId());
                    if (menuShown) updateBookMarkIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("book_mark_id", bookMarkId);
                params.put("token", token);
                return params;
            }
        };
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Recomputes hasBookMark for the page on screen and shows the matching icon. It relies on
     * bookMarkMenuItem already having been created in onCreateOptionsMenu.
     */
    private void updateBookMarkIcon() {
        hasBookMark = hasBookMarkOnPage();
        if (hasBookMark == true) {
            bookMarkMenuItem.setIcon(R.mipmap.book_mark_selected);
        } else {
            bookMarkMenuItem.setIcon(R.mipmap.book_mark);
        }
    }

    /**
     * Created in onCreate and shown by toggleBookMark. Bookmark replies dismiss it, and its
     * dismissal cancels all requests tagged with TAG.
     */
    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. The bookmark item is matched by reference to the item created in
        // onCreateOptionsMenu. Both cases still pass through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        if (item == bookMarkMenuItem) {
            toggleBookMark();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the bookmark item with id 1 and order 1. Its icon is set only later, by
        // updateBookMarkIcon.
        bookMarkMenuItem = menu.add(0, 1, 1, null);
        bookMarkMenuItem.setTitle(getString(R.string.share_app));
        bookMarkMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
}
