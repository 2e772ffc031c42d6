package com.CallaVan.CallaVan;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.SectionListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests do on screen and read off it, as a person does. */
final class Screens {

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The shown text view below v that reads text, or null. */
    static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap, then the frame after it (ButterKnife takes one click per frame). */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number and password on the login screen and taps 登录. */
    static void submitLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edt_username_login)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password_login)).setText(password);
        click(login.findViewById(R.id.btn_login_login));
    }

    /** MainActivity's books tab; the shelf loads 200 ms after the tab resumes. */
    static RecyclerView shelf(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (RecyclerView) main.findViewById(R.id.recyclerView_book);
    }

    /** Taps the first book (three chapters) on the shelf and waits for its page's header and chapters. */
    static ActivityController<BookDetailActivity> openFirstBook(MainActivity main) throws Exception {
        final RecyclerView shelf = shelf(main);
        Backend.waitFor(() -> shelf.getChildCount() == 2);
        shelf.getChildAt(0).performClick();
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        final BookDetailActivity a = c.get();
        Backend.waitFor(() -> chapters(a).getItemCount() == 4 && a.findViewById(R.id.tv_book_name_book_detail) != null);
        return c;
    }

    static SectionListAdapter chapters(Activity a) {
        return (SectionListAdapter) ((RecyclerView) a.findViewById(R.id.rv_book_detail)).getAdapter();
    }

    /** The last share the share stand-in logged: "shared to PLATFORM from SCREEN: title / text / url". */
    static String lastShare() {
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        return shares.get(shares.size() - 1).msg;
    }
}
