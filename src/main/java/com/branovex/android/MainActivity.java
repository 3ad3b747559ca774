/*
 * Shows the current child's summary per event type, the timeline fragment, and the ways to add an
 * event, open chats or open the profile. onCreate restores the chosen scale and the pending added
 * type, wires the buttons, makes a child current if none is, and starts the event and chat-list
 * requests. Each successful response calls refreshViews, which redraws the child name, the
 * unread-chat count, the type rows and the timeline. Broadcast receivers are registered only
 * between onResume and onPause. The screens started for a result report back through
 * onActivityResult, keyed by the FOR_RESULT codes and the base class's codes.
 */
package com.branovex.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.data.ArticleData;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.ChatEventData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.InvolveData;
import com.branovex.android.data.Settings;
import com.branovex.android.data.VideoData;
import com.branovex.android.eventsgui.BaseFinishActivity;
import com.branovex.android.eventsgui.SuccessEventAddInfoActivity;
import com.branovex.android.net.Requests;
import com.branovex.common.data.ChildData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

/**
 * The main screen: one line per event type with its brief description for the chosen scale (a
 * line opens the type's statistics), the add-event menu sheet, the timeline, and the ways to the
 * chat list and the profile. It loads the current child's events from the server and listens for
 * chat and new-event broadcasts while it shows.
 */
public class MainActivity extends BaseMyBabyActivity
        implements TimelineFragment.OnListFragmentInteractionListener, UpdateManager.UpdateListener {

    /** Period the brief descriptions of the event types cover. */
    public enum StatisticScale {
        /**
         * onSaveInstanceState stores the ordinal and onCreate indexes values() with it, so
         * reordering or removing constants changes what a saved state restores to.
         */
        DAY, WEEK, MONTH
    }

    /** Set on MainMenuBottomSheetDialogFragment; reports the event type chosen to be added. */
    public interface OnSelectEventListener {
        /**
         * In this activity, the listener set in showAddEventMenu turns the chosen type into its
         * entry screen.
         */
        void onEventSelect(EventType.TypeEvent typeEvent);
    }

    /**
     * These are case labels in onActivityResult next to the base class's INAPP_UPDATE_REQUEST_CODE
     * and FOR_RESULT_EXIT_PROFILE, so each value must differ from those.
     */
    static final int FOR_RESULT_ENTER_EVENT = 10001;
    static final int FOR_RESULT_NOT_LOGGED = 10002;
    static final int FOR_RESULT_SHOW_ARTICLE = 10003;

    private static final String CUR_SCALE_KEY = "main-cur-scale";
    private static final String ADDED_TYPE_KEY = "main-added-type";
    /**
     * After recreation the fragment manager brings the timeline back by itself, and onCreate finds
     * it again under this tag instead of adding a second one.
     */
    private static final String TAG_TIMELINE_FRAGMENT = "TAG-MAIN-TIMELINE-FRAGMENT";

    /**
     * Also the default when no state is saved, because a missing CUR_SCALE_KEY reads as ordinal 0.
     */
    private StatisticScale curScale = StatisticScale.DAY;
    /** Type whose entry screen was opened from the menu sheet, for the success screen. */
    private int addedTypeIndex = -1;
    /**
     * Can be null after recreation if no fragment carries the tag, which is why refreshViews
     * checks it.
     */
    private TimelineWtithPeriodFragment timelineFragment;
    /**
     * A single receiver object, registered under three filters in onResume and removed with one
     * unregister call in onPause.
     */
    private final MainActivityReceiver mainActivityReceiver = new MainActivityReceiver(this);

    // Requests keep their listeners only weakly, so they are held here.
    ResponseListeners.ResponseSuccessListner successGetEvents;
    ResponseListeners.ResponseSuccessListner successGetChatList;
    ResponseListeners.ResponseSuccessListner successChangeTape;
    /**
     * Both article and section listeners are replaced on every openArticleChat call, so only the
     * latest lookup keeps its callbacks.
     */
    ResponseListeners.ResponseSuccessListner successGetChatIdForArticle;
    ResponseListeners.ResponseSuccessListner successGetChatIdForSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Recreated screen: only the scale and the added type come from the bundle. The timeline
        // fragment is not recreated here.
        if (savedInstanceState != null) {
            // For example, a saved 1 gives WEEK and a missing key gives 0, which is DAY.
            curScale = StatisticScale.values()[savedInstanceState.getInt(CUR_SCALE_KEY, 0)];
            addedTypeIndex = savedInstanceState.getInt(ADDED_TYPE_KEY, -1);
            timelineFragment = (TimelineWtithPeriodFragment) getSupportFragmentManager().findFragmentByTag(TAG_TIMELINE_FRAGMENT);
        } else {
            // First start: the fragment is added once and tagged so that a later recreation can
            // find it.
            timelineFragment = TimelineWtithPeriodFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_timeline_container, timelineFragment, TAG_TIMELINE_FRAGMENT).commit();
        }

        RadioGroup scaleGroup = findViewById(R.id.main_scale_group);
        // The check is made before the listener is set, so the restored selection does not trigger
        // an extra showEventTypes.
        scaleGroup.check(curScale == StatisticScale.DAY ? R.id.main_scale_day
                : curScale == StatisticScale.WEEK ? R.id.main_scale_week : R.id.main_scale_month);
        scaleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the week or month button falls back to DAY.
            curScale = checkedId == R.id.main_scale_week ? StatisticScale.WEEK
                    : checkedId == R.id.main_scale_month ? StatisticScale.MONTH : StatisticScale.DAY;
            showEventTypes();
        });
        findViewById(R.id.main_chat_btn).setOnClickListener(v -> showChatList());
        findViewById(R.id.main_profile_btn).setOnClickListener(v -> showProfileActivity(this, false, false));
        findViewById(R.id.main_child_name).setOnClickListener(v -> selectChild());
        findViewById(R.id.main_add_event_btn).setOnClickListener(v -> showAddEventMenu());

        // The child is made current before requestEvents so that the requests use its id.
        setCurrentChildIfNeed();
        requestEvents();
        request_ChatList();

        // Only on first creation, so that a rotation does not reopen the chat, repeat the update
        // check or show the rate dialog again.
        if (savedInstanceState == null) {
            int chatId = getIntent().getIntExtra(LoginActivity.GOTO_CHAT_ID, -1);
            // -1 is the default for "no chat asked for". Without a server login the chat is not
            // opened.
            if (chatId >= 0 && getProfile().isLoggedToServer()) openChat(chatId);

            if (Settings.getSettings().isNeedCheckInAppUpdate()) {
                // The listener is attached before the check so that download callbacks reach this
                // activity. onDestroy detaches it.
                UpdateManager.getInstance().attachUpdateListener(this);
                UpdateManager.getInstance().checkForUpdate(this);
                UpdateManager.getInstance().registerListener();
            }
            showRateDialogIfNeed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers live only while the screen is in front. Broadcasts that arrive while it is
        // paused are not seen here, and the refresh below catches up.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mainActivityReceiver, MainActivityReceiver.MAIN_ACTIVITY_RECEIVER_CHAT_MESSAGE_FILTER);
        broadcastManager.registerReceiver(mainActivityReceiver, MainActivityReceiver.MAIN_ACTIVITY_RECEIVER_INVOLVE_EVENT_FILTER);
        broadcastManager.registerReceiver(mainActivityReceiver, new IntentFilter(MainActivityReceiver.MAIN_ACTIVITY_REQUEST_CHAT_LIST_ACTION));
        // Children or events may have changed on the screens opened from here.
        if (setCurrentChildIfNeed()) requestEvents();
        // Runs on every resume even when the child is unchanged, because counts or events may have
        // changed elsewhere.
        refreshViews();
    }

    @Override
    protected void onPause() {
        // LocalBroadcastManager.unregisterReceiver removes every filter this receiver was
        // registered with, matching the three registrations in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainActivityReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UpdateManager.getInstance().detachUpdateListener();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CUR_SCALE_KEY, curScale.ordinal());
        outState.putInt(ADDED_TYPE_KEY, addedTypeIndex);
    }

    /**
     * Makes the first child of the profile current when none is. Returns true when the current
     * child changed.
     */
    private boolean setCurrentChildIfNeed() {
        // Returns setCurrentChild's own answer, so it can be false even when a child is set. With
        // no child in the profile it returns false.
        MyBabyApp app = MyBabyApp.getApplication();
        ArrayList<ChildData> childs = getProfile().childsData;
        if (app.getCurrentChild() == null && childs != null && childs.size() > 0)
            return app.setCurrentChild(childs.get(0));
        return false;
    }

    private void selectChild() {
        final ArrayList<ChildData> childs = getProfile().childsData;
        // With no children there is nothing to pick, so the profile screen opens instead.
        if (childs == null || childs.size() <= 0) {
            showProfileActivity(this, false, false);
            return;
        }
        String[] names = new String[childs.size()];
        // The names keep the profile's order, so the dialog's index `which` points at the same
        // child in childs.
        for (int i = 0; i < names.length; i++) names[i] = childs.get(i).getFIO();
        new AlertDialog.Builder(this).setTitle(R.string.l_main_select_child).setItems(names, (dialog, which) -> {
            // Events are reloaded only when the current child really changed. Picking the child
            // that is already current does nothing.
            if (MyBabyApp.getApplication().setCurrentChild(childs.get(which))) {
                requestEvents();
                refreshViews();
            }
        }).show();
    }

    /**
     * Loads the current child's events (each list once per child) and the feed items.
     */
    private void requestEvents() {
        MyBabyApp app = MyBabyApp.getApplication();
        String idChild = app.getCurrentChildID();
        // One listener serves all 14 requests below, so the screen redraws once for each response
        // that arrives, in whatever order they come.
        successGetEvents = result -> refreshViews();
        // The eleven per-child lists are asked for only when events may be received and a child is
        // current. The three feed requests always run.
        if (app.isEventsMayRecived() && idChild != null) {
            Requests.requestSleepEvents(idChild, this, successGetEvents);
            Requests.requestWalkEvents(idChild, this, successGetEvents);
            Requests.requestBreastFeedingEvents(idChild, this, successGetEvents);
            Requests.requestFeedingMilkEvents(idChild, this, successGetEvents);
            Requests.requestFeedEvents(idChild, this, successGetEvents);
            Requests.requestVaccinationEvents(idChild, this, successGetEvents);
            Requests.requestAnalysesEvents(idChild, this, successGetEvents);
            Requests.requestAllergyEvents(idChild, this, successGetEvents);
            Requests.requestDiseaseEvents(idChild, this, successGetEvents);
            Requests.requestTeethEvents(idChild, this, successGetEvents);
            Requests.requestWeightHeightEvents(idChild, this, successGetEvents);
        }
        // Feed items load without a login or a child too (an empty child id).
        String feedChildId = idChild == null ? "" : idChild;
        Requests.requestInvolveEvents(feedChildId, this, successGetEvents);
        Requests.requestVideoEvents(feedChildId, this, successGetEvents);
        Requests.requestArticleEvents(feedChildId, this, successGetEvents);
    }

    /** Reloads the user's chats; the timeline's chat items and the unread count follow. */
    public void request_ChatList() {
        // Without a server login no request is made. refreshViews then shows the chat button
        // without a count.
        if (!getProfile().isLoggedToServer()) return;
        successGetChatList = result -> refreshViews();
        Requests.requestChatList(false, false, false, this, successGetChatList);
    }

    /** New events for curChildID were stored (push message); a null id means the current child. */
    public void onReciveNewEvents(String curChildID) {
        // A null or empty id counts as the current child. Events for another child need no redraw,
        // since only the current child is shown.
        if (curChildID == null || curChildID.length() <= 0 || MyBabyApp.getApplication().isChildCurrent(curChildID))
            refreshViews();
    }

    private void refreshViews() {
        // Responses can arrive after the activity has started finishing, and then its views are
        // not redrawn.
        if (isFinishing()) return;
        ChildData child = MyBabyApp.getApplication().getCurrentChild();
        // With no current child, a logged-in user sees the "child absent" text and a user who is
        // not logged in sees the "not logged" text.
        setTextToTextView(R.id.main_child_name, child != null ? child.getFIO()
                : getString(getProfile().isLoggedToServer() ? R.string.l_main_child_absent : R.string.l_main_not_logged));
        int unread = 0;
        ArrayList<ChatData> chats = getProfile().getChatUserList();
        // Only positive counts are added, so the default -1 ("unknown") is skipped. For example,
        // chats with 2, -1 and 3 unread give a total of 5.
        if (chats != null) for (ChatData chat : chats) if (chat.numUnreadMessage > 0) unread += chat.numUnreadMessage;
        // For example, "Chats (5)". When the total is 0 the label stays without a suffix.
        setTextToTextView(R.id.main_chat_btn, getString(R.string.l_main_chats) + (unread > 0 ? " (" + unread + ")" : ""));
        showEventTypes();
        // The timeline redraws from the same stored data as the rows above.
        if (timelineFragment != null) timelineFragment.updateEvents();
    }

    /** One line per type shown on the main screen; types with nothing yet are left out when their rule says so. */
    private void showEventTypes() {
        ViewGroup list = findViewById(R.id.main_event_types_layout);
        // All rows are rebuilt on each call, which is how a scale change replaces the
        // descriptions.
        list.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < EventType.getCountEventType(); i++) {
            final EventType.TypeEvent type = EventType.TypeEvent.get(i);
            // Timeline-only types never get a row. Another type is hidden only when its rule
            // allows hiding, it has no events and none of its events is still running.
            if (EventType.isShowedOnTimelineOnly(type)) continue;
            boolean isUncompleted = EventType.isPresentUncompletedEvent(type);
            if (!EventType.isShowedOnMainScreenIfEmpty(type) && EventType.getEventTypeCount(type) <= 0 && !isUncompleted) continue;
            View row = inflater.inflate(R.layout.main_event_type_row, list, false);
            ((ImageView) row.findViewById(R.id.main_event_type_row_icon)).setImageResource(EventType.getTypeEventsIconID(type));
            setTextToTextView(row.findViewById(R.id.main_event_type_row_name), EventType.getTypeEventsName(type));
            TextView description = row.findViewById(R.id.main_event_type_row_description);
            setTextToTextView(description, EventType.getEventsBriefDescription(type, curScale));
            // Bold marks a type with an event still in progress, such as a running timer.
            description.setTypeface(null, isUncompleted ? Typeface.BOLD : Typeface.NORMAL);
            row.setOnClickListener(v -> showStatistic(type));
            list.addView(row);
        }
    }

    private void showStatistic(EventType.TypeEvent type) {
        // The type travels as its index, and StatisticDetailActivity reads it under
        // EVENT_TYPE_PARAM.
        startActivity(new Intent(this, StatisticDetailActivity.class)
                .putExtra(StatisticDetailActivity.EVENT_TYPE_PARAM, type.getIndex()));
    }

    private void showAddEventMenu() {
        MainMenuBottomSheetDialogFragment menu = MainMenuBottomSheetDialogFragment.newInstance();
        menu.setOnSelectActionListner(typeEvent -> {
            // When a type has no entry screen, the choice is ignored and addedTypeIndex keeps its
            // earlier value.
            Class<?> entryClass = StatisticDetailActivity.getClassByTypeEvent(typeEvent, true);
            if (entryClass == null) return;
            // Stored before the entry screen starts and saved with the instance state, so that
            // onActivityResult knows the type even after recreation.
            addedTypeIndex = typeEvent.getIndex();
            startActivityForResult(new Intent(this, entryClass)
                    .putExtra(StatisticDetailActivity.EVENT_TYPE_PARAM, typeEvent.getIndex()), FOR_RESULT_ENTER_EVENT);
        });
        menu.show(getSupportFragmentManager(), "main_menu");
    }

    private void showChatList() {
        // Without a login, a dialog offers sign-in or registration, and its answer is handled
        // under FOR_RESULT_NOT_LOGGED.
        if (getProfile().isLoggedToServer())
            startActivity(new Intent(this, ChatListActivity.class));
        else
            startActivityForResult(new Intent(this, NotLoggedYetDialog.class), FOR_RESULT_NOT_LOGGED);
    }

    private void openChat(int chatId) {
        startActivity(new Intent(this, ChatActivity.class).putExtra(ChatActivity.CHAT_ID_PARAM, chatId));
    }

    /** The article's chat, else its section's chat, else the chat list. */
    private void openArticleChat(final int articleId, final int sectionId) {
        final MyBabyApp app = MyBabyApp.getApplication();
        // The section step reads the chat id the app holds after the section request. A negative
        // id means the section has no chat.
        successGetChatIdForSection = result -> {
            int chatId = app.getChatIdForSection(sectionId);
            if (chatId >= 0) openChat(chatId);
            else startActivity(new Intent(this, ChatListActivity.class));
        };
        // The article step moves on to the section only when the article has no chat and a section
        // id was given. Otherwise it falls back to the chat list.
        successGetChatIdForArticle = result -> {
            int chatId = app.getChatIdForArticle(articleId);
            if (chatId >= 0) openChat(chatId);
            else if (sectionId >= 0) Requests.requestChatIdForSection(sectionId, this, successGetChatIdForSection);
            else startActivity(new Intent(this, ChatListActivity.class));
        };
        // Ids below 0 mean "not given". With neither id given, the chat list opens at once without
        // any request.
        if (articleId >= 0) Requests.requestChatIdForArticle(articleId, this, successGetChatIdForArticle);
        else if (sectionId >= 0) Requests.requestChatIdForSection(sectionId, this, successGetChatIdForSection);
        else startActivity(new Intent(this, ChatListActivity.class));
    }

    // TimelineFragment.OnListFragmentInteractionListener
    @Override
    public void onListFragmentClick(EventData item) {
        // Subtypes are tested before the generic branch because those items are not statistic
        // events. For a chat item the event id is the chat id.
        if (item == null) return;
        if (item instanceof ChatEventData) {
            openChat(item.getId());
        } else if (item instanceof ArticleData) {
            ArticleData article = (ArticleData) item;
            // Started for a result so that the discuss choice made in the article comes back under
            // FOR_RESULT_SHOW_ARTICLE.
            startActivityForResult(new Intent(this, ArticleWebViewActivity.class)
                    .putExtra(ArticleWebViewActivity.ARTICLE_LOAD_URL, article.getArticleUrl())
                    .putExtra(ArticleWebViewActivity.ARTICLE_LOAD_ID, article.getArticleID())
                    .putExtra(ArticleWebViewActivity.SECTION_LOAD_ID, article.getSectionID())
                    .putExtra(ArticleWebViewActivity.SECTION_LOAD_NAME, article.getSectionName()), FOR_RESULT_SHOW_ARTICLE);
        } else if (item instanceof VideoData) {
            String url = ((VideoData) item).getVideoUrl();
            // A video without a URL does nothing on click.
            if (url != null && url.length() > 0) showWebPage(url, R.string.app_name, true);
        } else if (item instanceof InvolveData) {
            InvolveData involve = (InvolveData) item;
            String url = involve.getLinkUrl();
            // Linked event types: 1 breast feeding, 2 walk, 3 sleep.
            if (url != null && url.length() > 0) showWebPage(url, R.string.app_name, true);
            else if (involve.getLinkEventType() == 1) showStatistic(EventType.TypeEvent.BREAST_MILK);
            else if (involve.getLinkEventType() == 2) showStatistic(EventType.TypeEvent.WALK);
            else if (involve.getLinkEventType() == 3) showStatistic(EventType.TypeEvent.SLEEP);
        } else {
            EventType.TypeEvent type = item.getTypeEvent();
            // Feeding subtypes open their combined screens: breast feeding opens BREAST_MILK, and
            // milk or bottle feeding opens FEEDING_ALL.
            if (type == EventType.TypeEvent.FEEDING_MILK_BREAST) type = EventType.TypeEvent.BREAST_MILK;
            else if (type == EventType.TypeEvent.FEEDING_MILK || type == EventType.TypeEvent.FEEDING_MILK_BOTTLE) type = EventType.TypeEvent.FEEDING_ALL;
            showStatistic(type);
        }
    }

    /** A feed item can be deleted, a child's event hidden from the feed. */
    @Override
    public void onListFragmentLongClick(final EventData item) {
        // Feed changes need a server login. Without one, a long click does nothing.
        if (item == null || !getProfile().isLoggedToServer()) return;
        final String idChild = MyBabyApp.getApplication().getCurrentChildID();
        successChangeTape = result -> refreshViews();
        // A feed item is deleted even when no child is current, with "" sent as the child id.
        // Hiding a child's event needs a current child, and chat, article and video items have no
        // long-click action.
        if (item instanceof InvolveData) {
            show_Dialog(getString(R.string.m_confirmation), getString(R.string.m_main_confirm_delete_involve),
                    getString(R.string.m_yes), v -> Requests.requestDeleteInvolveEvent(idChild == null ? "" : idChild,
                            item.getId(), this, successChangeTape),
                    getString(R.string.m_no), null);
        } else if (!(item instanceof ChatEventData || item instanceof ArticleData || item instanceof VideoData) && idChild != null) {
            show_Dialog(getString(R.string.m_confirmation), getString(R.string.m_main_confirm_hide_in_tape),
                    getString(R.string.m_yes), v -> Requests.requestSetEventShowInTape(false, item, idChild,
                            item.getId(), this, successChangeTape),
                    getString(R.string.m_no), null);
        }
    }

    // UpdateManager.UpdateListener
    @Override
    public void onShowInfoAfterUpdateDownload() {
        // The update is installed only when the user confirms. Cancel leaves the downloaded update
        // waiting.
        show_Dialog(getString(R.string.m_info), getString(R.string.m_main_update_downloaded),
                getString(R.string.l_main_update_install), v -> UpdateManager.getInstance().completeUpdate(),
                getString(R.string.m_cancel), null);
    }

    @Override
    public void onDownloading() {
        findViewById(R.id.main_update_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndDownloading() {
        findViewById(R.id.main_update_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returns here, so the base class never sees this result.
            case INAPP_UPDATE_REQUEST_CODE:
                // A declined update is asked again only a week later.
                if (resultCode != RESULT_OK) Settings.getSettings().saveLastCancelInAppUpdateQuestion();
                return;
            case FOR_RESULT_ENTER_EVENT:
                // Redraws even on cancel, because the entry screen may already have saved or
                // changed events.
                refreshViews();
                Bundle bundle = data == null ? null : data.getExtras();
                // Needs an OK result, the extras and a type recorded by showAddEventMenu. Without
                // these, no success screen is shown.
                if (resultCode != RESULT_OK || bundle == null || addedTypeIndex < 0) return;
                // A missing result extra is passed on as -1.
                EventData.EventActionResult actionResult = EventData.EventActionResult.get(bundle.getInt(BaseFinishActivity.EVENT_ACTION_RESULT, -1));
                // The key must match the one the entry screen uses when it stores the new event.
                EventData added = bundle.getParcelable("ADD_NEW_EVENT_DATA");
                // A timer still running is not an added event yet.
                if (actionResult == EventData.EventActionResult.ACTION_RESULT_EDIT_EVENT || (added != null && added.isNotCompletedEvent()))
                    return;
                // Shown only for a new event that is complete, and the type recorded in
                // addedTypeIndex tells the screen which info to show.
                startActivity(new Intent(this, SuccessEventAddInfoActivity.class)
                        .putExtra(SuccessEventAddInfoActivity.EVENT_TYPE_FOR_INFO_SUCCESS_ADD, addedTypeIndex)
                        .putExtra(SuccessEventAddInfoActivity.INFO_SUCCESS_ADD_IS_FROM_STATISTIC, false));
                return;
            case FOR_RESULT_NOT_LOGGED:
                // NEED_LOGIN defaults to true, so a dialog result without that extra opens the
                // sign-in form rather than registration.
                if (resultCode == RESULT_OK && data != null)
                    showLoginForm(false, data.getBooleanExtra(NotLoggedYetDialog.NEED_LOGIN, true)
                            ? LoginActivity.LOGIN_FOR_RESULT : LoginActivity.FOR_REGISTRATION);
                return;
            case FOR_RESULT_SHOW_ARTICLE:
                // Missing ids read as -1, and with both missing openArticleChat opens the chat
                // list.
                if (resultCode == RESULT_OK && data != null)
                    openArticleChat(data.getIntExtra(ArticleWebViewFragment.RESULT_SHOW_ARTICLE_DISCUSS_ARTICLE, -1),
                            data.getIntExtra(ArticleWebViewFragment.RESULT_SHOW_ARTICLE_DISCUSS_SECTION, -1));
                return;
            case FOR_RESULT_EXIT_PROFILE:
                // Logged out in the profile: back to the sign-in screen (the base class finishes this one).
                if (resultCode == RESULT_OK) startActivity(new Intent(this, LoginActivity.class));
                // break, not return, so this result also goes on to the base class.
                break;
        }
        // Codes not handled above go straight to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
