/*
 * Shows the book menu layout and nothing more. It opts out of event bus registration, so only the
 * analytics and state hooks of BaseEventActivity apply.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.os.Bundle;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;

public class BookMenuActivity extends BaseEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_menu);
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }
}
