// Stand-in for the supernova emoji keyboard: EmojIconActions (not served by any reachable registry); a small popup of emoji.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/** Clicking the image view opens (or closes) a grid of emoji; tapping one inserts it into the edit text. */
public class EmojIconActions {
    /**
     * Eight fixed emoji in one grid, unlike the library's keyboard, which offers a large set of
     * emoji split into tabbed categories.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22",
            "\uD83D\uDE2E", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83C\uDF89"};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        // Only wires the button's click, whereas the library's version also swaps the button
        // between an emoji icon and a keyboard icon as its popup opens and closes.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) closeEmojIcon();
                else showPopup();
            }
        });
    }

    public void closeEmojIcon() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    private void showPopup() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(emoji);
                }
            });
            grid.addView(item);
        }
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // Just above the emoji button, at the left edge of the screen.
        int[] location = new int[2];
        emojiButton.getLocationInWindow(location);
        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.START, 0, rootView.getRootView().getHeight() - location[1]);
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        if (text == null) return;
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
