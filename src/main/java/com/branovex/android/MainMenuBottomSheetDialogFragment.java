/*
 * Builds a bottom sheet that lists event types in rows of two. It skips timeline-only types, and
 * each tap dismisses the sheet and reports the type to the listener. The listener must be set
 * through setOnSelectActionListner before the sheet is shown; without one the sheet dismisses
 * itself and creates no view.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.branovex.android.data.EventType;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

public class MainMenuBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private MainActivity.OnSelectEventListener selectEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a listener a tap could do nothing, so the sheet closes at once.
        if (selectEventListener == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.main_menu, container, false);
        ViewGroup mainMenuViewGroup = (ViewGroup)view.findViewById(R.id.main_menu_layout);
        // Clears any children the layout file defines before rows are added.
        mainMenuViewGroup.removeAllViews();

        ViewGroup item = null;
        // True starts a new row and fills its first slot; false fills the second slot of the
        // current row. For shown types A, B and C, A and B share row one and C starts row two.
        boolean bLeftItem = true;
        for (int i = 0; i < EventType.getCountEventType(); ++i) {
            EventType.TypeEvent item_en = EventType.TypeEvent.get(i);
            // Skipped types do not flip the toggle, so the grid stays packed.
            if (EventType.isShowedOnTimelineOnly(item_en)) continue;
            int item_selector = R.id.main_menu_one_item2;
            if (bLeftItem) {
                item = (ViewGroup) inflater.inflate(R.layout.main_menu_one_row, mainMenuViewGroup, false);
                mainMenuViewGroup.addView(item);

                // The second slot stays hidden until a later type fills it, so an odd count leaves
                // the last row with one item.
                View hideItem = item.findViewById(R.id.main_menu_one_item2);
                if (hideItem != null) hideItem.setVisibility(View.GONE);
            }

            // A fresh id is given to the row on each pass, so a full row is assigned an id twice.
            item.setId(BaseUtils.generateViewId());
            if (bLeftItem) item_selector = R.id.main_menu_one_item1;
            View one_item = item.findViewById(item_selector);
            if (one_item != null) {
                one_item.setVisibility(View.VISIBLE);
                one_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // The sheet is dismissed before the listener runs, and item_en is the type
                        // captured for this slot.
                        if (selectEventListener != null) selectEventListener.onEventSelect(item_en);
                    }
                });
                TextView textView = (TextView)one_item.findViewById(R.id.main_menu_one_item_text);
                BaseActivity.setTextToTextView(textView, EventType.getTypeEventsName(item_en));
                ImageView imageView = (ImageView)one_item.findViewById(R.id.main_menu_one_item_img);
                imageView.setImageResource(EventType.getTypeEventsIconID(item_en));
            }
            bLeftItem = !bLeftItem;
        }
        return view;
    }

    void setOnSelectActionListner(MainActivity.OnSelectEventListener listener) {
        selectEventListener = listener;
    }

    /**
     * Carries no arguments; the listener has to be set on the returned instance.
     */
    public static MainMenuBottomSheetDialogFragment newInstance() {
        return new MainMenuBottomSheetDialogFragment();
    }
}
