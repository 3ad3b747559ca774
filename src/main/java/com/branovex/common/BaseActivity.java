/*
 * Base class for the app's screens, holding shared dialog, toast, font, form and navigation
 * helpers. The resumed instance is kept in a static field, so code without an activity can post
 * toasts and dialogs to the visible screen. Every show_Dialog overload funnels into one builder
 * that uses a custom layout and records the dialog in showedDialog until it is dismissed. After
 * content is set, each TextView whose tag names a loaded asset font gets that typeface. The nested
 * BaseFragment forwards most of these helpers to its host BaseActivity while attached.
 */
package com.branovex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.CityAdapter;
import com.branovex.common.net.Requests;
import com.branovex.common.net.WeakErrorListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the last dialog shown through show_Dialog or the rating dialog. It is set right after
     * show() and reset to null by dismissListnere, so a non-null value means that dialog has not
     * yet been dismissed.
     */
    protected Dialog showedDialog = null;
    /**
     * Attached to each recorded dialog after show(). It clears showedDialog on any dismissal,
     * whether by a button, the back key or an outside cancel.
     */
    protected DialogInterface.OnDismissListener dismissListnere = new DialogInterface.OnDismissListener() {
        public void onDismiss( DialogInterface dialog) {
            showedDialog = null;
        }
    };

    /**
     * Request code that showWebPage passes to startActivityForResult when it opens
     * WebViewActivity, so results from that screen can be told apart from other results.
     */
    static final int FOR_RESULTLINK_SHOW_WEB = 20007;
    /**
     * Static reference to the activity between its onResume and its onPause. It is null whenever
     * no BaseActivity is resumed, and the static helpers use it to reach the visible screen.
     */
    private static BaseActivity topActivity=null;
    public View viewForResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so every subclass gets this check before its own setup. When
        // the app did not go through its normal start, this activity is handed to the application
        // to deal with.
        LuckyChildCommonApp app = LuckyChildCommonApp.getApplication();
        if (!app.isAppNormalStarted()) {
            Log.d("kiltest", "Not isAppNormalStarted. From: " + this);
            app.onAppStartAbnormally(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so while one screen gives way to another the static helpers find no
        // target until the next screen's onResume sets it.
        topActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        topActivity = this;
    }

    public static BaseActivity getTopActivity() {
        return topActivity;
    }

    /**
     * Posts through the top activity's runOnUiThread, so it may be called from any thread. The
     * toast uses the application context, and nothing is shown when no activity is resumed.
     */
    public static void showMessageOnTopActivity(final String messsage) {
        if (topActivity!=null) {

            topActivity.runOnUiThread(new Runnable(){
                public void run() {
                    Toast.makeText(LuckyChildCommonApp.getApplication(), messsage, Toast.LENGTH_LONG).show();
                }});
        }
    }

    /**
     * Same as the string overload, but takes a string resource id, which Toast resolves itself.
     */
    public static void showMessageOnTopActivity(final int idMesssage) {
        if (topActivity!=null) {

            topActivity.runOnUiThread(new Runnable(){
                public void run() {
                    Toast.makeText(LuckyChildCommonApp.getApplication(), idMesssage, Toast.LENGTH_LONG).show();
                }});
        }
    }
    /**
     * The wait dialog owned by this activity. It is kept apart from showedDialog so that a message
     * dialog and a wait spinner are tracked independently.
     */
    private Dialog mWaitDlgActivity=null;
    public void startShowWaitActivity() {
        try {
            // Any earlier wait dialog is dismissed first, so repeated calls never stack spinners
            // and the field only refers to the newest one.
            endShowWaitActivity();
            mWaitDlgActivity = ShowWaitDialog.createDialog(this);

            mWaitDlgActivity.setCancelable(true);
            mWaitDlgActivity.setOwnerActivity(this);
            mWaitDlgActivity.show();
        } catch ( Exception ex ) {
            // If creation or show() throws, the field is reset so endShowWaitActivity has nothing
            // stale to dismiss.
            mWaitDlgActivity = null;
        }
    }

    /**
     * Can be called when no wait dialog exists. Errors from dismiss are swallowed, and the field
     * is cleared in every case.
     */
    public void endShowWaitActivity() {
        if (mWaitDlgActivity!=null && mWaitDlgActivity.isShowing())
            try {
                mWaitDlgActivity.dismiss();
            } catch (Exception ex) {
            }
        mWaitDlgActivity=null;
    }

    /**
     * Reports whether a message dialog or the wait dialog is on screen. A non-null showedDialog
     * decides the answer alone, so the wait dialog is consulted only when no message dialog is
     * recorded.
     */
    public boolean isShowedDialogOrWait() {
        try {
            if (showedDialog != null)
                return showedDialog.isShowing();
            if (mWaitDlgActivity != null && mWaitDlgActivity.isShowing())
                return mWaitDlgActivity.isShowing();
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Both showMessage overloads post to the UI thread so background callbacks can use them. The
     * resource-id form shows a short toast and the string form a long one.
     */
    public void showMessage(final int idMesssage) {
        this.runOnUiThread(new Runnable(){
            public void run() {
                Toast.makeText(BaseActivity.this, idMesssage, Toast.LENGTH_SHORT).show();
            }});
    }

    public void showMessage(final String messsage) {
        this.runOnUiThread(new Runnable(){
            public void run() {
                Toast.makeText(BaseActivity.this, messsage, Toast.LENGTH_LONG).show();
            }});
    }

    /**
     * Fills the m_need_enter_value format with the field name through String.format. For example,
     * a format of "Enter %s" with the value "phone" yields the toast "Enter phone".
     */
    public void showMessageNeedEnterValue(String value) {
        String format = getResources().getString(R.string.m_need_enter_value);
        String msg = String.format(format,value);
        showMessage(msg);
    }

    /**
     * Same as the string overload, except the field name is first resolved from a string resource.
     */
    public void showMessageNeedEnterValue(int valueId) {
        String format = getResources().getString(R.string.m_need_enter_value);
        String value = getResources().getString(valueId);
        String msg = String.format(format,value);
        showMessage(msg);
    }

    public static boolean showDialogOnTopActivity(final int idTitleText, final  int idMessageText, final int idButtonText) {
       // Passes a null listener, so the button only dismisses the dialog.
       return showDialogOnTopActivity(idTitleText, idMessageText, idButtonText, (View.OnClickListener)null);
    }

    public static boolean showDialogOnTopActivity(final int idTitleText, final  int idMessageText, final int idButtonText, final View.OnClickListener click_listner) {
        // topActivity is copied into a local before posting, so the runnable still targets that
        // activity even if the static field is cleared before it runs. True means the dialog was
        // queued, not that it was shown; false means no activity was resumed.
        final BaseActivity top = topActivity;
        if (top!=null) {
            top.runOnUiThread(new Runnable(){
                public void run() {
                    top.show_Dialog(idTitleText, idMessageText, idButtonText, click_listner);
                }});
            return true;
        } else
            return false;
    }


    public static boolean showDialogOnTopActivity(final String titleText, final  String messageText) {
        // The button label defaults to the app's m_ok string.
        return showDialogOnTopActivity( titleText, messageText, LuckyChildCommonApp.getStringResource(R.string.m_ok));
    }

    public static boolean showDialogOnTopActivity(final String titleText, final  String messageText, final String buttonText) {
        final BaseActivity top = topActivity;
        if (top!=null) {
            top.runOnUiThread(new Runnable(){
                public void run() {
                    top.show_Dialog(titleText, messageText, buttonText);
                }});
            return true;
        } else
            return false;
    }

    public static boolean showDialogOnTopActivity(final String titleText, final  String messageText, final String buttonText, final View.OnClickListener click_listner) {
        final BaseActivity top = topActivity;
        if (top!=null) {
            top.runOnUiThread(new Runnable(){
                public void run() {
                    top.show_Dialog(titleText, messageText, buttonText, click_listner);
                }});
            return true;
        } else
            return false;
    }

    /**
     * Unlike the boolean helpers, this calls show_Dialog on the caller's thread without posting.
     * It returns the dialog, or null when no activity is resumed or show_Dialog failed.
     */
    public static Dialog show_Dialog_OnTopActivity(final int titleId, final String message) {
        final BaseActivity top = getTopActivity();
        Dialog showDialog=null;
        if (top!=null) {
            showDialog = top.show_Dialog(titleId,message);
        }
        return showDialog;
    }

    public static Dialog show_Dialog_OnTopActivity(final String title, final String message) {
        final BaseActivity top = getTopActivity();
        Dialog showDialog=null;
        if (top!=null) {
            showDialog = top.show_Dialog(title,message);
        }
        return showDialog;
    }



    /**
     * Each overload from here down resolves its resource ids with this activity's Resources. All
     * of them end in the six-argument show_Dialog with no second button.
     */
    public Dialog show_Dialog(final int titleId, final String message) {
        final Resources resources = getResources();
        return show_Dialog (resources.getString(titleId), message, resources.getString(R.string.m_ok), null);
    }

    public Dialog show_Dialog(final String title, final String message) {
        return show_Dialog (title,message,getResources().getString(R.string.m_ok), null);
    }

    public Dialog show_Dialog(final int titleId, final int mmessageId) {
        final Resources resources = getResources();
        return show_Dialog (resources.getString(titleId), resources.getString(mmessageId), resources.getString(R.string.m_ok), null);
    }

    public Dialog show_Dialog(final int titleId, final int mmessageId, final int okButtonId) {
        final Resources resources = getResources();
        return show_Dialog (resources.getString(titleId), resources.getString(mmessageId), resources.getString(okButtonId), null);
    }

    public Dialog show_Dialog(final int titleId, final int messsageId, final int okButtonId, final View.OnClickListener click_listner) {
        final Resources resources = getResources();
        return show_Dialog(resources.getString(titleId), resources.getString(messsageId), resources.getString(okButtonId), click_listner);
    }

    public Dialog show_Dialog(final String title, final String message, final String okButtonText) {
        return show_Dialog (title, message, okButtonText, null);
    }

    public Dialog show_Dialog(final String title, final String message, final String okButtonText, final View.OnClickListener click_listner) {
        return show_Dialog (title, message, okButtonText, click_listner, null, null);
    }

    // декодируем только &lt; и &gt;
    public static String htmlDecode(String text) {
        // Works on a StringBuffer copy. Text that arrived escaped becomes real tags before
        // Html.fromHtml, so "&lt;b&gt;Hi&lt;/b&gt;" turns into "<b>Hi</b>" and renders bold. The
        // original instance is returned when neither entity was found.
        StringBuffer textBuffer = new StringBuffer(text);
        boolean found1 = BaseUtils.replaceAll(textBuffer, "&lt;", "<");
        boolean found2 = BaseUtils.replaceAll(textBuffer, "&gt;", ">");
        if (found1 || found2)
            return textBuffer.toString();
        else
            return text;
    }

    public static void setHTMLTextOnView(View v, String text) {
        Log.e("test_font", "v: "+v+". text: "+text);
        // A null view or null text leaves the view untouched. Otherwise the decoded HTML becomes a
        // Spanned and goes through setTextToTextView, so the view's font tag is also applied.
        if (v!=null && text!=null) {
            String str_html = htmlDecode(text);
            Spanned data = Html.fromHtml(str_html);
            BaseActivity.setTextToTextView(v,data);
        }
    }

    /**
     * Layout used by the show_Dialog builder. A subclass can return another layout if it has
     * dialog_caption, dialog_text, dialog_button and dialog_button2, which the builder looks up.
     */
    public int getDialogCustomID() {
        return R.layout.dialog_custom;
    }


    /**
     * The single builder behind every show_Dialog overload. Any exception, such as a missing view
     * id in the layout or a window that can no longer host a dialog, is caught; the result is then
     * null and showedDialog is cleared.
     */
    public Dialog show_Dialog(final String title, final String message, final String okButtonText, final View.OnClickListener click_listner, final String button2Text, final View.OnClickListener onclick_listner2) {
        try {
            final Dialog dialog = new Dialog(this);

            // The title bar is removed because the layout carries its own caption view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(getDialogCustomID());

            TextView dialog_caption = (TextView) dialog.findViewById(R.id.dialog_caption);
            BaseActivity.setTextToTextView(dialog_caption, title);

            TextView mess = (TextView)dialog.findViewById(R.id.dialog_text);
            BaseActivity.setHTMLTextOnView(mess, message);

            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            final TextView button = (TextView) dialog.findViewById(R.id.dialog_button);
            setTextToTextView(button, okButtonText);

            // Dismiss comes before the listener call, so the dialog closes whether or not a
            // listener was given.
            button.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v) {
                    dialog.dismiss();
                    if (click_listner!=null) {
                        click_listner.onClick(v);
                    }
                }} );

            final TextView button2 = (TextView) dialog.findViewById(R.id.dialog_button2);
            // A null second label hides the second button entirely. With a label but no listener,
            // that button just dismisses.
            if (button2Text!=null) {
                button2.setVisibility(View.VISIBLE);
                setTextToTextView(button2, button2Text);
                button2.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v) {
                        dialog.dismiss();
                        if (onclick_listner2!=null) {
                            onclick_listner2.onClick(v);
                        }
                    }} );
            } else
                button2.setVisibility(View.GONE);


            // The width is the screen width minus the pixel value converted from 40dp. For
            // example, a screen width of 1080 and a conversion result of 110 give 970 pixels,
            // while the height wraps the content. The size is set on the window before show().
            int dlgWidth = LuckyChildCommonApp.getScreenWidth() - (int) LuckyChildCommonApp.convertDpToPixel(40f);
            dialog.getWindow().setLayout(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            // Recorded only after show() has returned. The dismiss listener is attached afterwards
            // and clears the field when the dialog goes away.
            showedDialog = dialog;
            dialog.setOnDismissListener(dismissListnere);
            return dialog;
        } catch (Exception ex) {
            showedDialog = null;
            return null;
        }
    }


    /**
     * Adapter whose first entry is a hint rather than a choice. Position 0 renders empty text with
     * values[0] as its hint, and getItem(0) returns null, so the hint row reads as no value. With
     * values {"Pick", "A", "B"}, getCount is 3, getItem(0) is null and getItem(2) is "B".
     */
    public class SpinerWithHintAdapter extends BaseAdapter {

        LayoutInflater lInflater;
        private Object[] values;

        SpinerWithHintAdapter(Object[] values) {
            this.values = values;
            // The inflater is taken from the enclosing activity, which this inner class needs an
            // instance of.
            lInflater = (LayoutInflater) BaseActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        // кол-во элементов
        @Override
        public int getCount() {
            return values.length;
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            if (position==0) return null;
            return values[position];
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused directly as the TextView. This relies on simple_spinner_item
            // having a TextView root, the same type inflated below.
            TextView tv = (TextView)convertView;
            if (tv==null) {
                View view = lInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                tv = (TextView) view;
            }
            if (position==0) {
                // Text is cleared on the hint row because a recycled view may still hold a real
                // value.
                tv.setText("");
                tv.setHint(values[0].toString());
            } else {
                String strVal = values[position].toString();
                // Real rows go through setTextToTextView, so any font tag on the view is applied.
                BaseActivity.setTextToTextView(tv, strVal);
            }
            return tv;
        }
    }

    public BaseAdapter getAdadpter(Object[] values) {
        return new SpinerWithHintAdapter(values);
    }

    /**
     * Lazy singleton holding typefaces loaded from assets, keyed by the names below. A view
     * chooses a font by carrying one of these names as its tag.
     */
    public static class CustomFonts {
        private static CustomFonts customFonts;
        public static final String ROBOTO_REGULAR = "roboto-regular";
        public static final String ROBOTO_BOLD = "roboto-bold";
        public static final String ROBOTO_MEDIUM = "roboto-medium";
        public static final String ROBOTO_SLAB_REGULAR = "roboto-slab-regular";
        public static final String ROBOTO_SLAB_BOLD = "roboto-slab-bold";
        public static final String ROBOTO_BOLD_CAPS = "roboto-bold-caps";
        public static final String ROBOTO_LIGHT = "roboto-light";

        /**
         * Only fonts that loaded are stored. A missing asset leaves its key absent, so getFont
         * returns null for it.
         */
        private final HashMap<String, Typeface> FONTS = new HashMap<String, Typeface>();

        private CustomFonts() {
            // The instance registers itself in the static field during construction. getInstance
            // ignores the value of the new expression and returns the field.
            customFonts = this;
            LuckyChildCommonApp app = LuckyChildCommonApp.getApplication();
            putTypeFace(ROBOTO_REGULAR, "font/roboto_regular.ttf", app);
            putTypeFace(ROBOTO_BOLD, "font/roboto_bold.ttf", app);
            putTypeFace(ROBOTO_MEDIUM, "font/roboto_medium.ttf", app);
            putTypeFace(ROBOTO_SLAB_REGULAR, "font/roboto_slab_regular.ttf", app);
            putTypeFace(ROBOTO_SLAB_BOLD, "font/roboto_slab_bold.ttf", app);
            putTypeFace(ROBOTO_BOLD_CAPS, "font/roboto_bold_caps.ttf", app);
            putTypeFace(ROBOTO_LIGHT, "font/roboto_light.ttf", app);
        }
        /**
         * Synchronized so that concurrent first calls create one instance and read the asset files
         * once.
         */
        public static synchronized CustomFonts getInstance() {
            if (customFonts == null)
                new CustomFonts();
            return customFonts;
        }

        private void putTypeFace(String key_font, String file_path, Context context) {
            Typeface tf = makeTypeface(context, file_path);
            if (tf != null)
                FONTS.put(key_font, tf);
        }

        /**
         * createFromAsset throws when the file is missing or unreadable. That becomes null here,
         * and putTypeFace then skips the font.
         */
        private static Typeface makeTypeface(Context context, String fontPath) {
            try {
                return Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Goes through getInstance, so the first lookup loads all fonts.
         */
        public static Typeface getFont(String fontName) {
            if (getInstance().FONTS.containsKey(fontName))
                return getInstance().FONTS.get(fontName);
            else
                return null;
        }

        /**
         * The named font is applied only if it loaded; otherwise the view keeps its current
         * typeface.
         */
        public static void applyFontIfNeed(final TextView textView, final String fontName) {
            Typeface tf = getFont(fontName);
            if (tf != null)
                textView.setTypeface(tf);
        }

        /**
         * Reads the font name from the view's tag via toString. A view tagged "roboto-bold" gets
         * the bold typeface, while a null tag or an unknown name leaves it unchanged.
         */
        public static void applyFontIfNeed(final TextView textView) {
            Object obj_scanFonts = textView.getTag();
            Typeface tf;
            if (obj_scanFonts != null) {
                String fontName = obj_scanFonts.toString();
                if ((tf = getFont(fontName)) != null)
                    textView.setTypeface(tf);
            }
        }

        /**
         * Same as the TextView overload, but accepts any View and ignores views that are not
         * TextViews, so layout walks can pass every leaf view.
         */
        public static void applyFontIfNeed(final View textView) {
            if (textView instanceof TextView ) {
                TextView tvtextView = (TextView) textView;
                Object obj_scanFonts = tvtextView.getTag();
                Typeface tf;
                if (obj_scanFonts != null) {
                    String fontName = obj_scanFonts.toString();
                    if ((tf = getFont(fontName)) != null)
                        tvtextView.setTypeface(tf);
                }
            }
        }

        public static void applyFontIfNeed(View view, int idViewTextView) {
            // The child is looked up by id first; if it is missing, nothing happens.
            View textView = view.findViewById(idViewTextView);
            if (textView!=null)
                applyFontIfNeed(textView);
        }

    }

    /**
     * After inflating, walks the decor view so every tagged TextView in the new content gets its
     * font. Ids of zero or below skip the walk. Views added later, such as fragment views, are not
     * reached by this call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (layoutResID <= 0) return;
        View v = getWindow().getDecorView();
        if (v == null) return;
        if (v instanceof ViewGroup) {
            applyFont((ViewGroup) v);
        } else {
            BaseActivity.CustomFonts.applyFontIfNeed(v);
        }
    }

    /**
     * Walks the tree depth-first. Children that are groups are recursed into, and only non-group
     * views go to applyFontIfNeed, so a tag on a ViewGroup itself is never read.
     */
    public static final void applyFont(final ViewGroup v) {
        final int cnt = v.getChildCount();
        for (int i = 0; i < cnt; i++) {
            final View c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                applyFont((ViewGroup) c);
            } else {
                CustomFonts.applyFontIfNeed(c);
            }
        }
    }

    /**
     * Fills the EditText from the launching intent's extra whose key is the view id written in
     * decimal, the same key putEditTextValueInIntent uses. An intent with no extras leaves the
     * text empty.
     */
    protected void setEditTextValue(int idEditText) {
        Bundle extras = getIntent().getExtras();
        String valueEdit="";
        if (extras!=null)
            valueEdit = extras.getString(""+idEditText);
        EditText editView = (EditText)findViewById(idEditText);
        if (editView!=null)
            editView.setText(valueEdit);
    }


    /**
     * Returns the view's text, or an empty string when the view is not found.
     */
    protected String getTextValue(int idEditText) {
        TextView editView = (TextView)findViewById(idEditText);
        String value = "";
        if (editView!=null)
            value = editView.getText().toString();
        if (value==null) value="";
        return value;
    }

    /**
     * A missing checkbox reads as false, and setBooleanValue on it does nothing.
     */
    protected boolean getBooleanValue(int idCheckBox) {
        CheckBox checkBox = (CheckBox) findViewById(idCheckBox);
        if (checkBox != null)
            return checkBox.isChecked();
        return false;
    }

    protected void setBooleanValue(int idCheckBox, boolean value) {
        CheckBox checkBox = (CheckBox)findViewById(idCheckBox);
        if (checkBox != null)
            checkBox.setChecked(value);
    }


    public static String getTextValue(TextView view) {
        return BaseActivity.getTextValueWithError(view,false);
    }

    /**
     * Returns the text, or an empty string. When needError is set and the text is empty, the view
     * shows the m_need_value_enter error. Callers decide based on the returned value; the error is
     * only a visual mark on the field.
     */
    public static String getTextValueWithError(TextView view,boolean needError) {
        String value = "";
        if (view!=null)
            value = view.getText().toString();
        if (value==null) value="";
        if (needError && value.length()<=0) {
            view.setError(LuckyChildCommonApp.getStringResource(R.string.m_need_value_enter));
        }
        return value;
    }

    public static String getTextValueWithError(View v, int idTextView, boolean needError) {
        TextView editView = (TextView)v.findViewById(idTextView);
        return getTextValueWithError(editView,needError);
    }

    /**
     * The variants without a needError argument default it to true.
     */
    public static String getTextValueWithError(View v, int idTextView) {
        return getTextValueWithError(v, idTextView, true);
    }

    protected String getTextValueWithError(int idTextView, boolean needError) {
        TextView editView = (TextView)findViewById(idTextView);
        return getTextValueWithError(editView,needError);
    }

    protected String getTextValueWithError(int idTextView) {
        return getTextValueWithError(idTextView,true);
    }

    /**
     * Empty input returns valueDefault, marked with the m_need_value_enter error when needError is
     * set. Other input is parsed in base 10 by BaseUtils.getCorrectInt, with valueDefault as the
     * fallback. If the result equals valueDefault and needError is set, the m_need_int_value_enter
     * error is shown.
     */
    private static int getIntValueWithError(TextView editView, int valueDefault, boolean needError) {
        String value = "";
        if (editView!=null)
            value = editView.getText().toString();
        if (value==null) value="";
        if (value.length()<=0) {
            if (needError)
                editView.setError(LuckyChildCommonApp.getStringResource(R.string.m_need_value_enter));
        } else {
            int intValue = BaseUtils.getCorrectInt(value,10,valueDefault);
            if (needError && intValue==valueDefault )
                editView.setError(LuckyChildCommonApp.getStringResource(R.string.m_need_int_value_enter));
            return intValue;
        }
        return valueDefault;
    }

    protected int getIntValueWithError(int idEditText, int valueDefault, boolean needError) {
        TextView editView = (TextView)findViewById(idEditText);
        return getIntValueWithError(editView, valueDefault, needError);
    }

    protected int getIntValueWithError(int idEditText, int valueDefault) {
        return getIntValueWithError(idEditText, valueDefault, true);
    }

    public static int getIntValueWithError(View v, int idTextView, int valueDefault, boolean needError) {
        TextView editView = (TextView)v.findViewById(idTextView);
        return getIntValueWithError(editView, valueDefault, needError);
    }

    public static int getIntValueWithError(View v, int idTextView, int valueDefault) {
        return getIntValueWithError(v, idTextView, valueDefault, true);
    }

    /**
     * Stores the text under the decimal string of the view id, the key setEditTextValue reads.
     * This lets a started screen prefill its field that has the same id.
     */
    protected void putEditTextValueInIntent(int idEditText, Intent intent) {
        EditText editView = (EditText)findViewById(idEditText);
        String value = editView.getText().toString();
        intent.putExtra(""+idEditText, value);
    }

    /**
     * The casts require a TextView. Every setTextToTextView variant reapplies the font from the
     * view's tag after setting the text.
     */
    public static void setTextToTextView(View v, int idText) {
        TextView tv = (TextView)v;
        String textStr = LuckyChildCommonApp.getStringResource(idText);
        tv.setText(textStr);
        CustomFonts.applyFontIfNeed(v);
    }

    public void setTextToTextView(int idTextView, int idText) {
        TextView textView = (TextView)findViewById(idTextView);
        setTextToTextView(textView, idText);
    }

    public static void setTextToTextView(View v, CharSequence text) {
        // A null view is ignored, here and in the color overload.
        if (v!=null) {
            TextView tv = (TextView) v;
            tv.setText(text);
            CustomFonts.applyFontIfNeed(v);
        }
    }

    public void setTextToTextView(int idTextView, CharSequence text) {
        TextView textView = (TextView)findViewById(idTextView);
        setTextToTextView(textView, text);
    }

    public static void setTextToTextView(View v, CharSequence text ,int color) {
        if (v!=null) {
            TextView tv = (TextView) v;
            tv.setText(text);
            tv.setTextColor(color);
            CustomFonts.applyFontIfNeed(v);
        }
    }

    /**
     * Callback that receives the target of a link made clickable by makeLinkClickable.
     */
    public static interface OnClickURL {
        public void onClick(final String url);
    }

    /**
     * Places a ClickableSpan over exactly the range and flags of the given URLSpan, then removes
     * the URLSpan. A tap then calls onClickURL with the URL instead of using the default link
     * handling.
     */
    public static void makeLinkClickable(SpannableStringBuilder htmlSpan, URLSpan urlSpan, final OnClickURL onClickURL) {
        final URLSpan span = urlSpan;
        int start = htmlSpan.getSpanStart(span);
        int end = htmlSpan.getSpanEnd(span);
        int flags = htmlSpan.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Log.e("url_get","URL: "+span.getURL());
                onClickURL.onClick(span.getURL());
            }
        };
        htmlSpan.setSpan(clickable, start, end, flags);
        htmlSpan.removeSpan(urlSpan);//to convert the text in url into plain text with a click event   
    }

    public static void setTextToTextViewWithLinks(TextView textView, String text, final OnClickURL onClickURL) {
        // The plain text is set first so the font is applied, then Linkify marks web addresses and
        // emails. Only spans whose URL matches Patterns.WEB_URL become callback links; the others
        // keep their URLSpan. The movement method delivers taps to the spans and is set whenever
        // Linkify found any link.
        BaseActivity.setTextToTextView(textView,text);
        SpannableString s = new SpannableString(textView.getText());
        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        SpannableStringBuilder htmlSpan = new SpannableStringBuilder(s);
        URLSpan[] urls = htmlSpan.getSpans(0, s.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            Matcher matcher = Patterns.WEB_URL.matcher(span.getURL());
            if (matcher.matches())
                makeLinkClickable(htmlSpan,span,onClickURL);
        }
        textView.setText(htmlSpan);
        if (urls.length>0) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setTextToPhoneEditText(PhoneEditText textView, CharSequence text) {
        if (textView!=null) {
            // Uses the field's own setPhoneEditText instead of setText, then applies the tagged
            // font.
            textView.setPhoneEditText(text);
            CustomFonts.applyFontIfNeed(textView);
        }
    }

    public static View getCustomViewForActionBarTabs(Context context, CharSequence title) {
        // Builds a centred tab label at 12sp in fontNormalColor with the bold caps font, sized to
        // fill the tab.
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextColor (context.getResources().getColor(R.color.fontNormalColor));
        float tv_textSize = 12f;
        tv.setTextSize(tv_textSize);
        tv.setText(title);
        CustomFonts.applyFontIfNeed(tv,BaseActivity.CustomFonts.ROBOTO_BOLD_CAPS);
        return tv;
    }

    public static View getCustomViewForActionBarTitle(Context context, CharSequence title) {
        // Builds a left-aligned white title at 15sp with the slab font and a faint translucent
        // shadow one pixel below the text.
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextColor (Color.WHITE);
        float tv_textSize = 15f;
        tv.setTextSize(tv_textSize);
        tv.setText(title);
        tv.setShadowLayer(1, 0, 1, 0x40000000);
        CustomFonts.applyFontIfNeed(tv,BaseActivity.CustomFonts.ROBOTO_SLAB_REGULAR);
        return tv;
    }

    public static View getViewForActionBar(Context context, int id_layout) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflates with no parent, so the root layout params from the XML are not applied until
        // the caller adds the view.
        View v = li.inflate(id_layout, null);
        return v;
    }

    public BaseProfileData getProfile() {
        return LuckyChildCommonApp.getApplication().getProfile();
    }

    public static boolean isEmailValid(String email) {
        Log.e("city","isEmailValid: "+email);
            String regExpn =
                    "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

            Pattern pattern = Pattern.compile(regExpn,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);

            if(matcher.matches())
                return true;
            else
                return false;
    }


    /**
     * Opens the dialer with the number filled in rather than placing the call. If no app can take
     * the intent, the exception message is shown in an error dialog.
     */
    protected void callTelephone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception ex) {
            String format = getString(R.string.m_error_call);
            show_Dialog(R.string.m_error, format + "\n" + ex.getMessage());
        }
    }

    public boolean showWebPage(final String url, final int actionBarCaption, boolean isCheckCorrect ) {
        // With isCheckCorrect false, any string is passed on. With it true, the URL must match
        // Patterns.WEB_URL; otherwise an error dialog names the URL and false is returned. The
        // page opens in WebViewActivity under FOR_RESULTLINK_SHOW_WEB, with the caption passed as
        // a resource id.
        if (!isCheckCorrect || Patterns.WEB_URL.matcher(url).matches()) {
            Intent intent = new Intent().setClass(BaseActivity.this, WebViewActivity.class);
            intent.putExtra("luckyChild-load-url",url);
            intent.putExtra("action-bar-caption",actionBarCaption);
            startActivityForResult(intent, FOR_RESULTLINK_SHOW_WEB);
            return true;
        } else {
            String format = getString(R.string.m_incorrect_web_url);
            show_Dialog(R.string.m_error, String.format(format,url) );
            return false;
        }
    }

    /**
     * Starts the page without a result, in a new task from a context that is not an activity.
     * A null context does nothing.
     */
    public static void showWebPageStatic(Context context, final String url, final int actionBarCaption) {
        if (context!=null) {
            Intent intent = new Intent().setClass(context, WebViewActivity.class);
            intent.putExtra("luckyChild-load-url",url);
            intent.putExtra("action-bar-caption",actionBarCaption);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // a service's context has no task of its own
            context.startActivity(intent);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            // When no view has focus, getCurrentFocus returns null, the call throws inside the try
            // and nothing happens.
            try {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ex) {}
        }
    }

    public boolean rateApp(final float num_balls)
    {
        // Ratings up to 0.01 count as no stars: a hint toast is shown and false keeps the rating
        // dialog open. Otherwise the rated flag is stored first, so the dialog is not offered
        // again, and true is returned even if opening the page fails. A rating of 3.0 opens the
        // store address built from rate_market_url and the package name; 2.5 opens the web rating
        // page with no URL check.
        if (num_balls<=0.01f) {
            showMessage(R.string.m_rate_need_select_star);
            return false;
        } else {
            try {
                SharedPreferences settings = LuckyChildCommonApp.getApplication().getSharedPreferences("LuckyChildPrefsFile", Context.MODE_PRIVATE);
                Resources res = LuckyChildCommonApp.getApplication().getResources();
                SharedPreferences.Editor prefEditor = settings.edit();
                if (prefEditor != null) {
                    prefEditor.putBoolean(res.getString(R.string.key_rate_app), true);
                    // commit writes synchronously, so the flag is stored before the store or web
                    // page opens.
                    prefEditor.commit();
                }
                Log.e("test06", "rateApp. num_balls: " + num_balls);

                if (num_balls > 2.99f) {
                    Log.e("test06", "startActivity");
                    String format = getString(R.string.rate_market_url);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(format, getPackageName()))));
                } else {
                    Log.e("test06", "showWebPage");
                    showWebPage(getString(R.string.rate_application_on_web_url),
                            R.string.l_rate_application_on_web_caption,false);
                }
            } catch (Exception ex) {

            }
        }
        return true;
    }

    private boolean isAppAlredyRating() {
        // Reads the flag that rateApp writes, from the same preferences file under the same
        // resource key. An absent flag means not yet rated.
        SharedPreferences settings = LuckyChildCommonApp.getApplication().getSharedPreferences("LuckyChildPrefsFile", Context.MODE_PRIVATE);
        Resources res = LuckyChildCommonApp.getApplication().getResources();
        String key = res.getString(R.string.key_rate_app);
        return settings.getBoolean(key,false);
    }



    public void showRateDialogIfNeed() {
        try {
            // Rating is offered only from the third recorded launch on, and only while the rated
            // flag is unset. The button dismisses the dialog only when rateApp accepts the rating.
            // The dialog shares showedDialog and its dismiss listener with show_Dialog.
            if (LuckyChildCommonApp.getApplication().getAppLaunchCount() < 3) {
                return;
            }
            boolean isRating = isAppAlredyRating();

            if (!isRating) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.rate_layout);

                dialog.setCancelable(true);
                dialog.setOwnerActivity(this);
                final TextView rateButton = (TextView) dialog.findViewById(R.id.rate_dialog_button);

                final RatingBar rating_bar = (RatingBar) dialog.findViewById(R.id.rate_dialog_ratingBar);

                rateButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v) {
                        if (rateApp( rating_bar.getRating() ))
                            dialog.dismiss();
                    }} );

                int dlgWidth = LuckyChildCommonApp.getScreenWidth() - (int) LuckyChildCommonApp.convertDpToPixel(40f);
                dialog.getWindow().setLayout(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                showedDialog = dialog;
                dialog.setOnDismissListener(dismissListnere);
            }
        } catch (Exception ex) {
            showedDialog = null;
        }
    }

    protected void setViewBackground(View v, int id_drawable) {
        // Below API 16 the older setBackgroundDrawable is used. AppCompatResources loads the
        // drawable so vector resources also work on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(AppCompatResources.getDrawable(this, id_drawable));
        } else {
            v.setBackground(AppCompatResources.getDrawable(this, id_drawable));
        }
    }

    /**
     * Static form that takes the context from the view itself.
     */
    static public void setViewBackgroundSt(View v,int id_drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(AppCompatResources.getDrawable(v.getContext(), id_drawable));
        } else {
            v.setBackground(AppCompatResources.getDrawable(v.getContext(), id_drawable));
        }
    }

    /**
     * Fragment base whose helpers forward to the host BaseActivity while attached. When
     * getActivity() is null they do nothing, or return null or false. The casts require the host
     * to be a BaseActivity.
     */
    public static class BaseFragment extends Fragment {

        protected void setViewBackground(View v, int id_drawable) {
            Context context = getContext();
            // Skipped when detached, because there is no context to load the drawable from.
            if (context != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(AppCompatResources.getDrawable(context, id_drawable));
                } else {
                    v.setBackground(AppCompatResources.getDrawable(context, id_drawable));
                }
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Applies tagged fonts to the fragment's own views, which the activity's
            // setContentView walk does not reach.
            super.onViewCreated(view, savedInstanceState);
            if (view == null) return;
            if (view instanceof ViewGroup) {
                applyFont((ViewGroup) view);
            } else {
                CustomFonts.applyFontIfNeed(view);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public Resources getAppResources() {
            // фрагмент может быть ещё не прикреплён к активити
            Activity activity = getActivity();
            if (activity == null) {
                return LuckyChildCommonApp.getResource();
            } else {
                return activity.getResources();
            }
        }

        public Dialog show_Dialog(final int titleId, final String message) {
            // Returns null when detached. Otherwise the host builds the dialog, so it is recorded
            // in the host's showedDialog.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            Dialog showDialog=null;
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog (resources.getString(titleId), message, resources.getString(R.string.m_ok), null);
            }
            return showDialog;
        }

        public Dialog show_Dialog(final int titleId, final String message, final int okButtonId, final View.OnClickListener click_listner) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            Dialog showDialog=null;
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog (resources.getString(titleId), message, resources.getString(okButtonId), click_listner);
            }
            return showDialog;
        }

        /**
         * button2TextId is passed to getString, so it must be a string resource id.
         */
        public Dialog show_Dialog(final int titleId, final String message, final int okButtonId, final View.OnClickListener click_listner, final int button2TextId, final View.OnClickListener onclick_listner2) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            Dialog showDialog=null;
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog (resources.getString(titleId), message, resources.getString(okButtonId), click_listner, resources.getString(button2TextId), onclick_listner2);
            }
            return showDialog;
        }

        public Dialog show_Dialog(final int titleId, final int mmessageId) {
            Dialog showDialog=null;
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog (resources.getString(titleId), resources.getString(mmessageId), resources.getString(R.string.m_ok), null);
            }
            return showDialog;
        }

        public Dialog show_Dialog(final int titleId, final int mmessageId, final int okButtonId) {
            Dialog showDialog=null;
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog (resources.getString(titleId), resources.getString(mmessageId), resources.getString(okButtonId), null);
            }
            return showDialog;
        }

        public Dialog show_Dialog(final int titleId, final int messsageId, final int okButtonId, final View.OnClickListener click_listener) {
            Dialog showDialog=null;
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                final Resources resources = baseActivity.getResources();
                showDialog = baseActivity.show_Dialog(resources.getString(titleId), resources.getString(messsageId), resources.getString(okButtonId), click_listener);
            }
            return showDialog;
        }


        public void showMessage(final String messsage) {
            // The toast wrappers drop the message when the fragment is detached.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                baseActivity.showMessage(messsage);
            }
        }

        public void showMessage(final int idMesssage) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                baseActivity.showMessage(idMesssage);
            }
        }

        public void startShowWaitActivity() {
            // The wait dialog belongs to the host activity, so another fragment of the same
            // activity can end it.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null)
                baseActivity.startShowWaitActivity();
        }

        public void endShowWaitActivity() {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null)
                baseActivity.endShowWaitActivity();
        }

        public String getStringResource(final int idText) {
            return LuckyChildCommonApp.getStringResource(idText);
        }

        protected String getTextValue(View v,int idEditText) {
            TextView textView = (TextView)v.findViewById(idEditText);
            // Returns an empty string when the view is absent. In setTextValue below, a null text
            // leaves the view unchanged.
            String value = "";
            if (textView!=null) {
                value = textView.getText().toString();
                if (value==null) value="";
            }
            return value;
        }

        protected void setTextValue(View v,int idEditText, final String text) {
            TextView textView = (TextView)v.findViewById(idEditText);
            if (textView!=null && text!=null) {
                textView.setText(text);
            }
        }

        public void showMessageNeedEnterValue(int valueId) {
            // Formats with this fragment's resources but shows the toast through the host. Nothing
            // is shown when detached.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                String format = getResources().getString(R.string.m_need_enter_value);
                String value = getResources().getString(valueId);
                String msg = String.format(format, value);
                baseActivity.showMessage(msg);
            }
        }

        public void showMessageNeedEnterValue(String value) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                String format = getResources().getString(R.string.m_need_enter_value);
                String msg = String.format(format, value);
                baseActivity.showMessage(msg);
            }
        }

        public BaseProfileData getProfile() {
            return LuckyChildCommonApp.getApplication().getProfile();
        }

        protected void setCitys(AutoCompleteTextView autoComplete, TextInputLayout textInputLayout, final boolean isProfileActivity) {
            // Until the app's city list is loaded, only the l_towns_recive_hint hint is set and no
            // adapter is attached. Once it is loaded, a CityAdapter over the list is attached with
            // threshold 1, so suggestions start from the first typed character. The hint goes on
            // the TextInputLayout when one is given, because that layout displays its own hint.
            if (autoComplete!=null) {
                if (LuckyChildCommonApp.getApplication().citys==null) {
                    if (textInputLayout == null)
                        autoComplete.setHint(getStringResource(R.string.l_towns_recive_hint));
                    else
                        textInputLayout.setHint(getStringResource(R.string.l_towns_recive_hint));
                } else {
                    // Falls back to the application context when the fragment is detached.
                    ContextWrapper appContext = getActivity();
                    if (appContext==null)
                        appContext = LuckyChildCommonApp.getApplication();
                    autoComplete.setAdapter(new CityAdapter(LuckyChildCommonApp.getApplication().citys, appContext, isProfileActivity));
                    autoComplete.setThreshold(1);
                    if (textInputLayout == null)
                        autoComplete.setHint(getStringResource(R.string.l_town_hint));
                    else
                        textInputLayout.setHint(getStringResource(R.string.l_town_hint));
                }
            }
        }

        protected void setCitys(AutoCompleteTextView autoComplete, final boolean isProfileActivity) {
            setCitys(autoComplete, null, isProfileActivity);
        }


        public boolean showWebPage(final String url, final int actionBarCaption, boolean isCheckCorrect ) {
            // Returns false without navigating when detached.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity!=null) {
                return baseActivity.showWebPage(url, actionBarCaption, isCheckCorrect);
            }
            return false;
        }

        public void showPluginEnterToSocialNetwork(BaseProfileData.LoginType loginType) {
            String urlByMama;
            // Chooses a query path by login type; any other type returns before a request is made
            // or a wait dialog shown. The response body is itself the address to open, and
            // showWebPage checks it against Patterns.WEB_URL. The wait dialog is ended on both the
            // success path and the error path.
            switch (loginType) {
                case VKONTAKTE:
                    urlByMama = "/android/reference.php?socialid=VKontakte";
                    break;
                case ODNOKLASSNIKI:
                    urlByMama = "/android/reference.php?socialid=Odnoklassniki";
                    break;
                case FACEBOOK:
                    urlByMama = "/android/reference.php?socialid=Facebook";
                    break;
                default:
                    return;
            }
            String url = "https://service.example/api"+urlByMama;
            startShowWaitActivity();
            Requests.requestString(url, new Response.Listener<String>() {
                        public void onResponse(String url) {
                            endShowWaitActivity();
                            showWebPage(url, R.string.l_webview_caption_connect_to_socset, true);
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            endShowWaitActivity();
                            // The error text joins the common description of the Volley error and
                            // the resource message, then adds the error's own message on a new
                            // line.
                            String message = WeakErrorListener.getErrorCommonDescription(error)+getString(R.string.m_error_get_url_to_enter_social_network)+"\n"+error.getMessage();
                            show_Dialog(R.string.m_error, message);
                        }
                    }
            );
        }

        public boolean finishActivity() {
            // Returns true when a host activity was finished, and false when detached.
            Activity baseActivity = getActivity();
            if (baseActivity!=null) {
                baseActivity.finish();
                return true;
            }
            return false;
        }

        public int getColor(int idResource) {
            // Uses the fragment's context when attached and the application's colour lookup
            // otherwise, so it can be called before attach or after detach.
            Context context = getContext();
            if (context != null) {
                return ContextCompat.getColor(context, idResource);
            } else {
                return LuckyChildCommonApp.getColorResource(idResource);
            }
        }

    }


}
