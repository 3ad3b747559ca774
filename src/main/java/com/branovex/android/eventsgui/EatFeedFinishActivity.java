/*
 * Shows one complementary feeding read-only: its date and time, then one row per dish with the
 * dish name and its quantity with unit. onCreate sets up the toolbar, whose home button closes the
 * screen, adds calendar and quantity icons to the two headings, and then calls showData. showData
 * reads curEventData as FeedsData.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.FeedDataOne;
import com.branovex.android.data.FeedsData;
import com.branovex.common.LuckyChildCommonApp;

import java.util.ArrayList;

/**
 * Read-only screen for one complementary feeding: its date and time and each dish with quantity
 * and unit, filled from curEventData.
 */
public class EatFeedFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eat_feed_finish_activity);
        setViewBackground(findViewById(R.id.eat_feed_finish_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.eat_feed_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.eat_feed_finish_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.eat_feed_finish_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.l_feeding_finish_quantity));
        ((TextView) findViewById(R.id.eat_feed_finish_date_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
        ((TextView) findViewById(R.id.eat_feed_finish_dishes_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_quantity_darkgrey), null, null, null);
        // showData runs last because it fills views of the layout set above.
        showData();
    }

    private void showData() {
        FeedsData data = (FeedsData) curEventData;
        // With no event the screen stays as inflated, with empty values.
        if (data == null) return;
        setTextToTextView(findViewById(R.id.eat_feed_finish_date_value), data.getDateFullAndHMString());
        final int count = data.getFeedsCount();
        final ArrayList<ViewGroup> dishViews = new ArrayList<>();
        // Builds one row per dish into dishViews. The loop reads dishViews.get(i) for every i
        // below count, so the list must hold that many rows.
        setNeedChildViewInParent(count, dishViews, (ViewGroup) findViewById(R.id.eat_feed_finish_dishes_layout),
                R.layout.eat_feed_finish_one_item, 0);
        for (int i = 0; i < count; i++) {
            FeedDataOne dish = data.get(i);
            // A null dish leaves its row empty while the other rows are still filled. For example,
            // with three dishes and the second one null, only rows one and three get text.
            if (dish != null) {
                setTextToTextView(dishViews.get(i).findViewById(R.id.eat_feed_finish_one_item_name), dish.getNameString());
                setTextToTextView(dishViews.get(i).findViewById(R.id.eat_feed_finish_one_item_value), dish.getValueAndMeasureString());
            }
        }
    }
}
