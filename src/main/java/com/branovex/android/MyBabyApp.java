/*
 * Keeps the in-memory state of the app for the signed-in user and the selected child. For each
 * kind of tracked event it holds a list, the child id the list was loaded for, and for sleep, walk
 * and breast feeding a single unfinished event kept apart from the list. The setAll...ForChild
 * methods fill a list only when the child and user are the current ones. getEvents routes each
 * event type to its list or builds a merged one, and the feed builders join the lists into one.
 * Changing the current child clears every event cache. The class also stores subscription state,
 * chat messages, public user data, lookup lists, banners and promocodes.
 */
package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDex;

import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.branovex.android.data.ArticleSectionData;
import com.branovex.android.data.BannerData;
import com.branovex.android.data.BaseListData;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.ChatEventData;
import com.branovex.android.data.ChatMessage;
import com.branovex.android.data.DishData;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.InvolveData;
import com.branovex.android.data.ListValueData;
import com.branovex.android.data.MeasureData;
import com.branovex.android.data.ProfileData;
import com.branovex.android.data.PromocodeData;
import com.branovex.android.data.Settings;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;
import com.branovex.android.net.BitmapLruCache;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.UserPublicData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A single shared instance is reached through getApplication(), which casts the inherited
 * appInstance to this class. So the caches below act as process-wide state.
 */
public class MyBabyApp extends LuckyChildCommonApp {
    /** Имя продукта подписки на полную функциональность */
    public static final String SUBS_SCU_NAME = "tracker_full_function_subsctiption_v0";

    /**
     * Both are created in onCreate and stay null until then. getImageLoader hands out the loader,
     * which is backed by the cache.
     */
    private static ImageLoader.ImageCache imageCache;
    private static ImageLoader imageLoader;

    /**
     * Assigned in onCreate. logAnalyticsEvent calls it directly, with no null check.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each marker holds the child id for which the matching list was last loaded by a
     * setAll...ForChild call, and null means not loaded. isEventsRecived compares a requested
     * child id with it. clearAllEvents resets them all to null.
     */
    private String eventsSleepRecivedForIDChild = null;
    private String eventsBreastFeedingRecivedForIDChild = null;
    private String eventsBreastFeedingMilkRecivedForIDChild = null;
    private String eventsWalkRecivedForIDChild = null;
    private String eventsFeedRecivedForIDChild = null;
    private String eventsDiseaseRecivedForIDChild = null;
    private String eventsVaccinationRecivedForIDChild = null;
    private String eventsAnalysesRecivedForIDChild = null;
    private String eventsAllergyRecivedForIDChild = null;
    private String eventsTeethRecivedForIDChild = null;
    private String eventsWeightHeightRecivedForIDChild = null;
    private String eventsInvolveRecivedForIDChild = null;
    private String eventsVideoRecivedForIDChild = null;
    private String eventsArticleRecivedForIDChild = null;

    /**
     * A null list means that type has not been loaded. setAll...ForChild fills each list and sorts
     * it with Collections.sort in natural order. addEvent and getEvents then treat that sorted
     * list as the live cache. eventsChat has no loaded-marker and is rebuilt from profile chats by
     * updateChatEvents.
     */
    private ArrayList<EventData> eventsSleep = null;
    private ArrayList<EventData> eventsBreastFeeding = null;
    private ArrayList<EventData> eventsMilkFeeding = null;
    private ArrayList<EventData> eventsWalk = null;
    private ArrayList<EventData> eventsFeedingEat = null;
    private ArrayList<EventData> eventsVaccination = null;
    private ArrayList<EventData> eventsAnalyses = null;
    private ArrayList<EventData> eventsAllergy = null;
    private ArrayList<EventData> eventsDisease = null;
    private ArrayList<EventData> eventsTeeth = null;
    private ArrayList<EventData> eventsWeightHeight = null;
    private ArrayList<EventData> eventsChat = null;
    private ArrayList<EventData> eventsInvolve = null;
    private ArrayList<EventData> eventsVideo = null;
    private ArrayList<EventData> eventsArticle = null;

    /**
     * One slot for an event created while the user was not logged in. Saving again overwrites it,
     * and getAndClearEventNewTypeForNotLoggedUser hands it out once.
     */
    private EventData savedEventNewTypeForNotLoggedUser = null;

    /**
     * At most one unfinished event per type, kept outside the matching completed list. These
     * fields are filled by setAll...ForChild and replaceUncompletedEvent. The feed builders add
     * them next to their lists.
     */
    WalkData uncompletedEventWalk = null;
    SleepData uncompletedEventSleep = null;
    EatMilkBreastData uncompletedEventEatMilkBreast = null;

    /**
     * Lookup lists keyed by tag. addListValues replaces the entry for a tag, and the getters near
     * the end read from it.
     */
    private HashMap<String, ListValueData> valueLists = new HashMap<>();
    private ArrayList<BaseListData> measuresData = null;
    /**
     * Four fixed banner slots. Banner id 1..4 maps to index 0..3, and any other id is ignored by
     * addBannerData and gives null from getBannerData.
     */
    private BannerData[] banners = new BannerData[4];
    private ArrayList<PromocodeData> promocodeData = null;

    /**
     * Starts as UNKNOWN and changes only through setSubscriptionState. All the subscription checks
     * below read it.
     */
    private SubscriptionState subscriptionState = SubscriptionState.UNKNOWN;
    /** Сообщение о состоянии подписки */
    private String subscriptionStateMessage = null;
    /**
     * Holds the renewal prompt text. getSubscriptionRenewQuestion falls back to a string resource
     * when this is null or empty.
     */
    private String subscriptionRenewQuestionMessage = null;

    /**
     * Messages per chat id. addOrReplaceChatMessagest expects each list to end with the highest
     * id, because getChatLastMessageID reads the last element as the newest.
     */
    private HashMap<Integer, ArrayList<ChatMessage>> chatMessagesList = new HashMap<>();
    //ID статьи -> ID чата
    SparseIntArray chatIdByArticleID = new SparseIntArray();
    /**
     * Section id to chat id. Filled by addChatIdForSection, and a missing key reads as -1.
     */
    SparseIntArray chatIdBySectionID = new SparseIntArray();
    /**
     * Public profiles of other users keyed by user id. Later data for the same id overwrites the
     * earlier entry.
     */
    private HashMap<String, UserPublicData> publicUserDataList = new HashMap<>();

    /**
     * This list object is never replaced. addArticleSectionData clears and refills it in place, so
     * references from getArticleSectionData see new contents.
     */
    private ArrayList<ArticleSectionData> articleSections = new ArrayList<>();

    /**
     * The dishes cache belongs to one child id at a time. getDishes returns the list only for the
     * id last passed to addDishes, and a null or empty query id always gets null.
     */
    private String idChildForDishes ="";
    private ArrayList<DishData> dishes = null;

    public String registrationEmail = null;

    /**
     * Plain holders set from outside. Nothing in this class reads them besides their getters.
     */
    private String luckyChildURL = null;
    private String subscriptionPageURL = null;
    public String getLuckyChildURL() {
        return luckyChildURL;
    }

    public void setLuckyChildURL(String luckyChildURL) {
        this.luckyChildURL = luckyChildURL;
    }

    public String getSubscriptionPageURL() {
        return subscriptionPageURL;
    }

    public void setSubscriptionPageURL(String subscriptionPageURL) {
        this.subscriptionPageURL = subscriptionPageURL;
    }


    private static final boolean USE_BUNDLED_EMOJI = true;

    /**
     * Cached current child, resolved lazily in getCurrentChild. It is reset by setCurrentChild and
     * clearUserData.
     */
    private ChildData currentChild = null;

    /**
     * Profile of the signed-in user. getProfile returns this one object, which clearUserData
     * clears in place rather than replacing.
     */
    ProfileData profile = new ProfileData();

    /**
     * Uses isChildsIDEqual, so an empty childId never matches even when addDishes stored an empty
     * id.
     */
    public ArrayList<DishData> getDishes(String childId) {
        if(isChildsIDEqual(childId, idChildForDishes)){
            return dishes;
        }
        return null;
    }
    /**
     * Replaces the whole cache and its owner id. The list itself is kept, not copied.
     */
    public void addDishes(String childId, ArrayList<DishData> dishData) {
        idChildForDishes = childId;
        dishes = dishData;
    }

    /**
     * Reads the last element of the type's sorted list as the most recent event, unless its id
     * equals idEvent. In that case it returns the one before, so the given event is skipped. For
     * example, with ids [3, 7, 9], idEvent 9 returns event 7 and idEvent 5 returns event 9. A
     * single-element list matching idEvent, an empty list or an unloaded list gives null.
     */
    public EventData getLastEventForType(EventType.TypeEvent byType, int idEvent) {
        ArrayList<EventData> curLastEvents = getEvents(byType);
        if(curLastEvents!=null && curLastEvents.size()>0){
            EventData lastEvent = curLastEvents.get(curLastEvents.size()-1);
            if(lastEvent!=null && lastEvent.getId()==idEvent){
                if(curLastEvents.size()>1)
                    return curLastEvents.get(curLastEvents.size()-2);
            }else
                return lastEvent;
        }
        return null;
    }

    /**
     * Adds nothing to the parent's initialisation.
     */
    @Override
    public void onAppInit() {
        super.onAppInit();
    }

    private void initEvents() {
        eventsSleep = null;
        eventsBreastFeeding = null;
        eventsMilkFeeding = null;
        eventsWalk = null;
        eventsFeedingEat = null;
        eventsVaccination = null;
        eventsAnalyses = null;
        eventsAllergy = null;
        eventsDisease = null;
        eventsTeeth = null;
        eventsWeightHeight = null;
        eventsChat = null;
        eventsInvolve = null;
        eventsVideo = null;
        eventsArticle = null;

        uncompletedEventWalk = null;
        uncompletedEventSleep = null;
        uncompletedEventEatMilkBreast = null;
    }

    /**
     * True only when both ids are non-null and equal. A list loaded for another child therefore
     * counts as not received.
     */
    private boolean isEventsRecived(String idChild, String eventsRecivedForIDChild) {
        if (idChild!=null && eventsRecivedForIDChild!=null && idChild.compareTo(eventsRecivedForIDChild)==0) {
            return true;
        } else {
            return false;
        }
    }

    //вызывай getEvents если этот метод выдал true
    public boolean isEventsRecived(EventType.TypeEvent type, String idChild) {
        try {
            switch (type) {
                case SLEEP:    return isEventsSleepRecived(idChild);
                case FEEDING_MILK: return isEventsBreastFeedingMilkRecived(idChild);
                case FEEDING_BREAST: return isEventsBreastFeedingRecived(idChild);
                case WALK:    return isEventsWalkRecived(idChild);
                case FEEDING_EAT:   return isEventsFeedRecived(idChild);
                case VACCINATION: return isEventsVaccinationRecived(idChild);
                case ANALYSES:    return isEventsAnalysesRecived(idChild);
                case ALLERGY: return isEventsAllergyRecived(idChild);
                case DISEASE: return isEventsDiseaseRecived(idChild);
                case TEETH: return isEventsTeetRecived(idChild);
                case WEIGHT_GROWTH: return isEventsWeightHeighRecived(idChild);
                case INVOLVED:    return isEventsInvolvedRecived(idChild);
                case VIDEO: return isEventsVideoRecived(idChild);
                case ARTICLE: return isEventsArticleRecived(idChild);
            }
        }catch (Exception ex){
            return false;
        }
        return false;
    }

    /**
     * Each per-type check below compares idChild with the marker that the matching
     * setAll...ForChild method sets.
     */
    public boolean isEventsSleepRecived(String idChild) {
        return isEventsRecived(idChild, eventsSleepRecivedForIDChild);
    }

    public boolean isEventsBreastFeedingRecived(String idChild) {
        return isEventsRecived(idChild, eventsBreastFeedingRecivedForIDChild);
    }

    /**
     * This marker is set by setAllMilkFeedingEventsForChild, so it reports the milk list, not the
     * breast-feeding list.
     */
    public boolean isEventsBreastFeedingMilkRecived(String idChild) {
        return isEventsRecived(idChild, eventsBreastFeedingMilkRecivedForIDChild);
    }

    public boolean isEventsWalkRecived(String idChild) {
        return isEventsRecived(idChild, eventsWalkRecivedForIDChild);
    }

    /**
     * This marker is set by setAllFeedingEatEventsForChild.
     */
    public boolean isEventsFeedRecived(String idChild) {
        return isEventsRecived(idChild, eventsFeedRecivedForIDChild);
    }

    public boolean isEventsDiseaseRecived(String idChild) {
        return isEventsRecived(idChild, eventsDiseaseRecivedForIDChild);
    }

    public boolean isEventsVaccinationRecived(String idChild) {
        return isEventsRecived(idChild, eventsVaccinationRecivedForIDChild);
    }

    public boolean isEventsAnalysesRecived(String idChild) {
        return isEventsRecived(idChild, eventsAnalysesRecivedForIDChild);
    }

    public boolean isEventsAllergyRecived(String idChild) {
        return isEventsRecived(idChild, eventsAllergyRecivedForIDChild);
    }

    public boolean isEventsTeetRecived(String idChild) {
        return isEventsRecived(idChild, eventsTeethRecivedForIDChild);
    }

    public boolean isEventsWeightHeighRecived(String idChild) {
        return isEventsRecived(idChild, eventsWeightHeightRecivedForIDChild);
    }

    public boolean isEventsInvolvedRecived(String idChild) {
        return isEventsRecived(idChild, eventsInvolveRecivedForIDChild);
    }

    public boolean isEventsVideoRecived(String idChild) {
        return isEventsRecived(idChild, eventsVideoRecivedForIDChild);
    }

    public boolean isEventsArticleRecived(String idChild) {
        return isEventsRecived(idChild, eventsArticleRecivedForIDChild);
    }

    /**
     * Events can be requested only when the profile reports both a server login and at least one
     * child.
     */
    public boolean isEventsMayRecived() {
        return getProfile().isLoggedToServer() && getProfile().isChildPresent();
    }

    /**
     * With a context it resolves the color through ContextCompat. Without one it uses the
     * inherited static getColorResource.
     */
    public static int getCurentMainColor(Context context) {
        if(context != null){
            return ContextCompat.getColor(context, R.color.mainColor);
        }else{
            return getColorResource(R.color.mainColor);
        }
    }

    /**
     * FEEDING_BREAST and BREAST_MILK share the breast-feeding slot. Every other type has no
     * unfinished slot and gets null.
     */
    public EventData getUncompletedEvent(EventType.TypeEvent typeEvent){
        switch (typeEvent) {
            case FEEDING_BREAST:
                return uncompletedEventEatMilkBreast;
            case BREAST_MILK:
                return uncompletedEventEatMilkBreast;
            case WALK:
                return uncompletedEventWalk;
            case SLEEP:
                return uncompletedEventSleep;
            default: return null;
        }
    }

    /**
     * Single types return the field itself, so callers such as addEvent change the cache through
     * it. FEEDING_MILK_BREAST, FEEDING_MILK_BOTTLE, BREAST_MILK and FEEDING_ALL build a new list
     * on each call, so adding to those results does not change the cache. Unlisted types, a null
     * type and any exception give null.
     */
    public ArrayList<EventData> getEvents(EventType.TypeEvent typeEvent) {
        try {
            switch (typeEvent) {
                case SLEEP:  return getEventsSleep();
                case FEEDING_BREAST: return getEventsBreastFeeding();
                case FEEDING_MILK: return getEventsMilkFeeding();
                case FEEDING_MILK_BREAST: return getEventsMilkFeeding(true);
                case FEEDING_MILK_BOTTLE: return getEventsMilkFeeding(false);
                case WALK:  return getEventsWalk();
                case FEEDING_EAT:   return getEventsFeedingEat();
                case DISEASE: return getEventsDisease();
                case VACCINATION: return getEventsVaccination();
                case ANALYSES:  return getEventsAnalyses();
                case ALLERGY: return getEventsAllergy();
                case TEETH: return getEventsTeeth();
                case WEIGHT_GROWTH: return getEventsWeightHeight();
                case INVOLVED:  return getEventsInvolve();
                case VIDEO: return getEventsVideo();
                case ARTICLE: return getEventsArticle();
                case CHAT: return getEventsChat();

                case BREAST_MILK: return getEventsBreastMilk();
                case FEEDING_ALL: return getEventsFeeding();
                default: return null;
            }
        }catch (Exception ex){}
        return null;
    }

    /**
     * Compares whole days through Utils.getUniqueDayDate on each event's chart date. It stops at
     * the first event whose day number is greater, which assumes the day numbers do not decrease
     * along the list. For example, with days [10, 11, 11, 12] and a target of 11, it collects two
     * events and returns at 12. It returns null when the list is not loaded or an exception is
     * thrown.
     */
    public ArrayList<EventData> getEventsByChartDate(EventType.TypeEvent typeEvent, Date byChartDate) {
        try {
            ArrayList<EventData> events = getEvents(typeEvent);
            if(events != null){
                ArrayList<EventData> eventsCurDay = new ArrayList<EventData>();
                int numDayByDate = Utils.getUniqueDayDate(byChartDate);
                for (int i = 0; i < events.size(); i++) {
                    EventData curEvent = events.get(i);
                    int curEvenNumDeyByDate = Utils.getUniqueDayDate(curEvent.getChartDate());
                    if(curEvenNumDeyByDate==numDayByDate) eventsCurDay.add(curEvent);
                    else if(curEvenNumDeyByDate > numDayByDate) return eventsCurDay;
                }
                return eventsCurDay;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The bound is inclusive, so an event dated exactly minDate is kept. A null minDate keeps
     * every event that has a date. Events with no date are always dropped. It returns null when
     * the list is not loaded or on an exception, otherwise a new list that may be empty.
     */
    public ArrayList<EventData> getEventsAfterDate(EventType.TypeEvent typeEvent, Date minDate) {
        ArrayList<EventData> eventsAfterDate = new ArrayList<EventData>();
        try {
            ArrayList<EventData> events = getEvents(typeEvent);
            if(events == null) return null;
            for (int i = 0; i < events.size(); i++) {
                EventData curEvent = events.get(i);
                Date eventDate = curEvent.getDate();
                if(eventDate!=null && (minDate == null || eventDate.compareTo(minDate)>=0))
                    eventsAfterDate.add(curEvent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        return eventsAfterDate;
    }

    /** filterVisibleEvents: 0 - статьи; 1 - чат; 2 - события ребенка. Если не 3 элемента, то показываем все */
    private boolean isNeedShowChildEvent(boolean[] filterVisibleEvents) {
        return filterVisibleEvents == null || filterVisibleEvents.length<3 || filterVisibleEvents[2];
    }

    /**
     * Index 1 of the filter controls chat entries. A null or short array shows them.
     */
    private boolean isNeedShowChatEvent(boolean[] filterVisibleEvents) {
        return filterVisibleEvents == null || filterVisibleEvents.length<3 || filterVisibleEvents[1];
    }

    /**
     * Index 0 of the filter controls article entries.
     */
    private boolean isNeedShowArticleEvent(boolean[] filterVisibleEvents) {
        return filterVisibleEvents == null || filterVisibleEvents.length<3 || filterVisibleEvents[0];
    }

    /**
     * Joins the cached lists by type, keeping only events whose isShowInTape is true. Each
     * unfinished sleep, breast-feeding or walk event follows its list. Involve and video entries
     * are added whatever the filter says. With needSort the result is sorted in reverse natural
     * order. Otherwise it stays grouped by type in the order above.
     */
    public ArrayList<EventData> getAllEventsForTape(boolean needSort, boolean[] filterVisibleEvents) {
        boolean isNeedShowChildEvents = isNeedShowChildEvent(filterVisibleEvents);
        boolean isNeedShowChatEvents = isNeedShowChatEvent(filterVisibleEvents);
        boolean isNeedShowArticleEvents = isNeedShowArticleEvent(filterVisibleEvents);

        ArrayList<EventData> allEvents = new ArrayList<EventData>();
        if(isNeedShowChildEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, eventsSleep);
            if(uncompletedEventSleep!=null && uncompletedEventSleep.isShowInTape()) allEvents.add(uncompletedEventSleep);
            addAllIfNotNullIfShowedInTape(allEvents, eventsBreastFeeding);
            if(uncompletedEventEatMilkBreast!=null && uncompletedEventEatMilkBreast.isShowInTape()) allEvents.add(uncompletedEventEatMilkBreast);
            addAllIfNotNullIfShowedInTape(allEvents, eventsMilkFeeding);
            addAllIfNotNullIfShowedInTape(allEvents, eventsWalk);
            if(uncompletedEventWalk!=null && uncompletedEventWalk.isShowInTape()) allEvents.add(uncompletedEventWalk);
            addAllIfNotNullIfShowedInTape(allEvents, eventsFeedingEat);
            addAllIfNotNullIfShowedInTape(allEvents, eventsVaccination);
            addAllIfNotNullIfShowedInTape(allEvents, eventsAnalyses);
            addAllIfNotNullIfShowedInTape(allEvents, eventsAllergy);
            addAllIfNotNullIfShowedInTape(allEvents, eventsDisease);
            addAllIfNotNullIfShowedInTape(allEvents, eventsTeeth);
            addAllIfNotNullIfShowedInTape(allEvents, eventsWeightHeight);
        }
        if (isNeedShowChatEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, eventsChat);
        }
        addAllIfNotNullIfShowedInTape(allEvents, eventsInvolve);
        addAllIfNotNullIfShowedInTape(allEvents,eventsVideo);
        if(isNeedShowArticleEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, eventsArticle);
        }
        if(needSort) Collections.sort(allEvents, Collections.reverseOrder());
        return allEvents;
    }
    /**
     * A null collection adds nothing.
     */
    public static <E> void addAllIfNotNull(List<E> list, Collection<? extends E> c) {
        if (c != null) {
            list.addAll(c);
        }
    }
    /**
     * Copies only events whose isShowInTape is true, and skips a null collection.
     */
    public static void addAllIfNotNullIfShowedInTape(List<EventData> list, Collection<EventData> c) {
        if (c != null) {
            for (EventData event : c) {
                if(event.isShowInTape())
                    list.add(event);
            }
        }
    }

    /**
     * Builds the same feed as getAllEventsForTape, but each list first passes through
     * getEventsAfterDate with the same inclusive minDate. An unfinished event joins only when its
     * own date is non-null and not before minDate. Lists that are not loaded add nothing, because
     * getEventsAfterDate returns null for them.
     */
    public ArrayList<EventData> getAllEventsAfterDateForTape(Date minDate, boolean needSort, boolean[] filterVisibleEvents) {
        boolean isNeedShowChildEvents = isNeedShowChildEvent(filterVisibleEvents);
        boolean isNeedShowChatEvents = isNeedShowChatEvent(filterVisibleEvents);
        boolean isNeedShowArticleEvents = isNeedShowArticleEvent(filterVisibleEvents);

        ArrayList<EventData> allEvents = new ArrayList<EventData>();
        if(isNeedShowChildEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.SLEEP, minDate));
            if(uncompletedEventSleep!=null && uncompletedEventSleep.getDate()!=null && uncompletedEventSleep.getDate().compareTo(minDate)>=0 && uncompletedEventSleep.isShowInTape()) allEvents.add(uncompletedEventSleep);
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.FEEDING_MILK, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.FEEDING_BREAST, minDate));
            if(uncompletedEventEatMilkBreast!=null && uncompletedEventEatMilkBreast.getDate()!=null && uncompletedEventEatMilkBreast.getDate().compareTo(minDate)>=0 && uncompletedEventEatMilkBreast.isShowInTape()) allEvents.add(uncompletedEventEatMilkBreast);
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.WALK, minDate));
            if(uncompletedEventWalk!=null && uncompletedEventWalk.getDate()!=null && uncompletedEventWalk.getDate().compareTo(minDate)>=0 && uncompletedEventWalk.isShowInTape()) allEvents.add(uncompletedEventWalk);
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.FEEDING_EAT, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.VACCINATION, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.ANALYSES, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.ALLERGY, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.DISEASE, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.TEETH, minDate));
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.WEIGHT_GROWTH, minDate));
        }
        if (isNeedShowChatEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.CHAT, minDate));
        }
        addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.INVOLVED, minDate));
        addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.VIDEO, minDate));
        if(isNeedShowArticleEvents) {
            addAllIfNotNullIfShowedInTape(allEvents, getEventsAfterDate(EventType.TypeEvent.ARTICLE, minDate));
        }
        if(needSort) Collections.sort(allEvents, Collections.reverseOrder());
        return allEvents;
    }

    /**
     * Delegates to BaseUtils so every caller shares one source of the current time.
     */
    public static Date getCurrentDate(){
        return BaseUtils.getCurrentDate();
    }

    /**
     * An unfinished event goes to its single slot through replaceUncompletedEvent and never enters
     * a list. Otherwise getEventTypeForAdd picks the target list, and the event inserts itself
     * with addThisEventToEventsArray. It returns false, storing nothing, when the event has no
     * target type or the target list is not loaded.
     */
    private boolean addEvent(EventData eventData, boolean needSort) {
        if(eventData == null) return false;
        if(eventData.isNotCompletedEvent()) return replaceUncompletedEvent(eventData);
        ArrayList<EventData> curLastEvents = null;
        if(eventData.getEventTypeForAdd() != null) {
            curLastEvents = getEvents(eventData.getEventTypeForAdd());
        }
        if(curLastEvents != null){
            eventData.addThisEventToEventsArray(curLastEvents);
            if(needSort) Collections.sort(curLastEvents);
            return true;
        }
        return false;
    }

    /**
     * Linear scan by id that gives the position, or -1 when the list is null, the id is negative
     * or nothing matches.
     */
    private static int getIdxEventById(ArrayList<EventData> eventsInTape, int idEvent) {
        if(eventsInTape != null && idEvent >= 0) {
            for (int i = 0; i < eventsInTape.size(); i++) {
                if(eventsInTape.get(i).getId() == idEvent) return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getIdxEventById, but it returns the element itself or null.
     */
    private EventData getEventById(ArrayList<EventData> events, int idEvent) {
        if(events != null && idEvent >= 0) {
            for (int i = 0; i < events.size(); i++) {
                if(events.get(i).getId() == idEvent) return events.get(i);
            }
        }
        return null;
    }

    /**
     * Searches only the completed involve list and casts the match to InvolveData.
     */
    public InvolveData getInvolveEventById(int idEvent){ return (InvolveData) getEventById(eventsInvolve, idEvent);}

    /**
     * The unfinished slot is checked first, so an id held there wins over a list entry.
     */
    public EatMilkBreastData getEatMilkBreastEventById(int idEvent) {
        if(uncompletedEventEatMilkBreast != null && uncompletedEventEatMilkBreast.getId() == idEvent) return uncompletedEventEatMilkBreast;
        return (EatMilkBreastData) getEventById(eventsBreastFeeding, idEvent);
    }

    /**
     * The unfinished sleep slot is checked before the completed list.
     */
    public SleepData getSleepEventById(int idEvent) {
        if(uncompletedEventSleep != null && uncompletedEventSleep.getId() == idEvent) return uncompletedEventSleep;
        return (SleepData) getEventById(eventsSleep, idEvent);
    }

    /**
     * The unfinished walk slot is checked before the completed list.
     */
    public WalkData getWalkEventById(int idEvent) {
        if(uncompletedEventWalk != null && uncompletedEventWalk.getId() == idEvent) return uncompletedEventWalk;
        return (WalkData) getEventById(eventsWalk, idEvent);
    }

    /** Удаляет событие из списков событий в приложении.
     * @return true, если событие найдено и удалено, false в противном случае*/
    public boolean deleteEvent(int idEvent, EventType.TypeEvent typeEvent) {
        ArrayList<EventData> curLastEvents = null;
        // For sleep, breast feeding and walk, a match in the unfinished slot is cleared and
        // reported as deleted without touching the list. FEEDING_MILK has no such slot. In the
        // default branch, types at ordinal 0 or 2 are searched in the milk list. Any other
        // unlisted type, or a list that is not loaded, gives false.
        switch (typeEvent){
            case SLEEP:
                if(uncompletedEventSleep != null && idEvent == uncompletedEventSleep.getId()) {
                    uncompletedEventSleep = null;
                    return true;
                }
                curLastEvents = eventsSleep;
                break;
            case FEEDING_BREAST:
                if(uncompletedEventEatMilkBreast != null && idEvent == uncompletedEventEatMilkBreast.getId()) {
                    uncompletedEventEatMilkBreast = null;
                    return true;
                }
                 curLastEvents = eventsBreastFeeding;
                break;
            case FEEDING_MILK:
                 curLastEvents = eventsMilkFeeding;
                break;
            case WALK:
                if(uncompletedEventWalk != null && idEvent == uncompletedEventWalk.getId()) {
                    uncompletedEventWalk = null;
                    return true;
                }
                curLastEvents = eventsWalk;
                break;
            case FEEDING_EAT:   curLastEvents = eventsFeedingEat; break;
            case DISEASE: curLastEvents = eventsDisease; break;
            case VACCINATION: curLastEvents = eventsVaccination; break;
            case ANALYSES:    curLastEvents = eventsAnalyses; break;
            case ALLERGY: curLastEvents = eventsAllergy; break;
            case TEETH: curLastEvents = eventsTeeth; break;
            case WEIGHT_GROWTH: curLastEvents = eventsWeightHeight; break;
            case INVOLVED:    curLastEvents = eventsInvolve; break;
            case VIDEO: curLastEvents = eventsVideo; break;
            case ARTICLE: curLastEvents = eventsArticle; break;
            default:
                //ещё один тип кормления хранится в списке кормлений молоком
                if(typeEvent.ordinal() == 0 || typeEvent.ordinal() == 2) curLastEvents = eventsMilkFeeding;
                break;
        }
        if(curLastEvents != null) {
            int idx = getIdxEventById(curLastEvents, idEvent);
            if(idx>=0){
                curLastEvents.remove(idx);
                return true;
            }else return false;
        }
        return false;
    }

    /**
     * Routes by getTypeEvent. addEvent routes by getEventTypeForAdd instead.
     */
    public boolean deleteEvent(EventData eventData) {
        if(eventData == null) return false;
        return deleteEvent(eventData.getId(), eventData.getTypeEvent());
    }

    /**
     * Returns null when the weight and height list is not loaded or has no such id.
     */
    public EventData getWeightHeightEventsByID(int idEvent){
        return getEventById(getEventsWeightHeight(), idEvent);
    }

    /**
     * Deletes first and then re-adds the event with sorting, so its position follows any changed
     * fields. The result reports only whether the deletion succeeded. If the event was not found,
     * it is not added.
     */
    public boolean editEvent(EventData eventData) {
        if(eventData == null) return false;
        if(deleteEvent(eventData)){
            addEvent(eventData, true);
            return true;
        }
        return false;
    }

    /**
     * Only sleep, breast feeding and walk have an unfinished slot, and it is overwritten without
     * comparing ids. Unfinished events of any other type return false and are not stored.
     */
    public boolean replaceUncompletedEvent(EventData newUncompletedEvent) {
        switch (newUncompletedEvent.getTypeEvent()) {
            case SLEEP:
                uncompletedEventSleep = (SleepData) newUncompletedEvent;
                return true;
            case FEEDING_BREAST:
                uncompletedEventEatMilkBreast = (EatMilkBreastData) newUncompletedEvent;
                return true;
            case WALK:
                uncompletedEventWalk = (WalkData) newUncompletedEvent;
                return true;
                default: return false;
        }
    }

    /**
     * Types without an unfinished slot are ignored.
     */
    public void deleteUncompletedEventByType(EventType.TypeEvent typeUncompletedEvent) {
        switch (typeUncompletedEvent) {
            case SLEEP:
                uncompletedEventSleep = null;
                break;
            case FEEDING_BREAST:
                uncompletedEventEatMilkBreast = null;
                break;
            case WALK:
                uncompletedEventWalk = null;
                break;
        }
    }

    /**
     * Always re-sorts the target list after insertion.
     */
    public boolean addEvent(EventData eventData) {
        return addEvent(eventData, true);
    }

    public void saveEventNewTypeForNotLoggedUser(EventData eventData) {
        savedEventNewTypeForNotLoggedUser = eventData;
    }

    /**
     * Hands out the saved event once and empties the slot, so a second call returns null.
     */
    public EventData getAndClearEventNewTypeForNotLoggedUser() {
        EventData eventData = savedEventNewTypeForNotLoggedUser;
        savedEventNewTypeForNotLoggedUser = null;
        return eventData;
    }

    public EventData getEventNewTypeForNotLoggedUser() {
        return savedEventNewTypeForNotLoggedUser;
    }

    public void clearEventNewTypeForNotLoggedUser() {
        savedEventNewTypeForNotLoggedUser = null;
    }

    /**
     * Data for another child or user is ignored, so late responses cannot overwrite the current
     * child's cache. A fresh list is built, and the caller's list is not kept. If several
     * unfinished events arrive, the last one wins the slot. The marker is set only after sorting.
     */
    public void setAllSleepEventsForChild(ArrayList<EventData> sleepList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsSleep = new ArrayList<EventData>();
        uncompletedEventSleep=null;
        for(EventData event: sleepList){
            SleepData curEvent =  (SleepData) event;
            if(curEvent.isNotCompletedEvent()) uncompletedEventSleep = curEvent;
            else eventsSleep.add(event);
        }
        Collections.sort(eventsSleep);
        eventsSleepRecivedForIDChild = idChild;
    }

    /**
     * Applies only once the sleep list has been loaded for the current child and user. Each edited
     * event removes any old event with the same id, whether in the slot or the list, and is then
     * added again through addEvent. That moves it between slot and list if its finished state
     * changed. Unknown ids are simply added.
     */
    public void changeOrAddSleepEventsForChild(ArrayList<EventData> editedEvents, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID) || eventsSleep==null) return;
        if(editedEvents==null || editedEvents.size()<=0) return;
        for (EventData editedEvent: editedEvents) {
            SleepData oldEvent = getSleepEventById(editedEvent.getId());
            if(oldEvent!=null) deleteEvent(oldEvent);
            addEvent(editedEvent);
        }
    }

    /**
     * Same replace-then-add flow as for sleep, using the walk slot and list.
     */
    public void changeOrAddWalkEventsForChild(ArrayList<EventData> editedEvents, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID) || eventsWalk==null) return;
        if(editedEvents==null || editedEvents.size()<=0) return;
        for (EventData editedEvent: editedEvents) {
            WalkData oldEvent = getWalkEventById(editedEvent.getId());
            if(oldEvent!=null) deleteEvent(oldEvent);
            addEvent(editedEvent);
        }
    }

    /**
     * Same split as setAllSleepEventsForChild: unfinished walk to the slot, the rest to a new
     * sorted list.
     */
    public void setAllWalkEventsForChild(ArrayList<EventData> walkList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsWalk = new ArrayList<EventData>();
        uncompletedEventWalk=null;
        for(EventData event: walkList){
            WalkData curEvent = (WalkData) event;
            if(curEvent.isNotCompletedEvent()) uncompletedEventWalk = curEvent;
            else eventsWalk.add(event);
        }
        Collections.sort(eventsWalk);
        eventsWalkRecivedForIDChild = idChild;
    }


    /**
     * Same replace-then-add flow as for sleep, using the breast-feeding slot and list.
     */
    public void changeOrAddBreastFeedingEventsForChild(ArrayList<EventData> editedEvents, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID) || eventsBreastFeeding==null) return;
        if(editedEvents==null || editedEvents.size()<=0) return;
        for (EventData editedEvent: editedEvents) {
            EatMilkBreastData oldEvent = getEatMilkBreastEventById(editedEvent.getId());
            if(oldEvent!=null) deleteEvent(oldEvent);
            addEvent(editedEvent);
        }
    }

    /**
     * Rebuilds the breast-feeding cache, keeping the last unfinished event in the slot.
     */
    public void setAllBreastFeedingEventsForChild(ArrayList<EventData> breastFeedingList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsBreastFeeding = new ArrayList<EventData>();
        uncompletedEventEatMilkBreast = null;
        for(EventData event: breastFeedingList){
            EatMilkBreastData curEvent = (EatMilkBreastData) event;
            if(curEvent.isNotCompletedEvent()) uncompletedEventEatMilkBreast = curEvent;
            else eventsBreastFeeding.add(event);
        }
        Collections.sort(eventsBreastFeeding);
        eventsBreastFeedingRecivedForIDChild = idChild;
    }

    /**
     * Unlike sleep, walk and breast feeding, this type and those below keep the caller's list
     * object as the cache and sort it in place. So later changes through either reference affect
     * both.
     */
    public void setAllVaccinationEventsForChild(ArrayList<EventData> vaccinationList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsVaccination = vaccinationList;
        Collections.sort(eventsVaccination);
        eventsVaccinationRecivedForIDChild = idChild;
    }
    public void setAllAnalysesEventsForChild(ArrayList<EventData> analysesList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsAnalyses = analysesList;
        Collections.sort(eventsAnalyses);
        eventsAnalysesRecivedForIDChild = idChild;
    }
    public void setAllAllergyEventsForChild(ArrayList<EventData> allergyList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsAllergy = allergyList;
        Collections.sort(eventsAllergy);
        eventsAllergyRecivedForIDChild = idChild;
    }
    public void setAllDiseaseEventsForChild(ArrayList<EventData> diseaseList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsDisease = diseaseList;
        Collections.sort(eventsDisease);
        eventsDiseaseRecivedForIDChild = idChild;
    }
    public void setAllTeethEventsForChild(ArrayList<EventData> teethList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsTeeth = teethList;
        Collections.sort(eventsTeeth);
        eventsTeethRecivedForIDChild = idChild;
    }
    public void setAllWeightHeightEventsForChild(ArrayList<EventData> weightHeightList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsWeightHeight = weightHeightList;
        Collections.sort(eventsWeightHeight);
        eventsWeightHeightRecivedForIDChild = idChild;
    }

    /**
     * Accepted when userID is null, when idChild is an empty string, or when both child and user
     * are current. A null idChild with a non-null userID is rejected. The marker takes idChild as
     * given, even when it is empty or null.
     */
    public void setAllInvolveEventsForChild(ArrayList<EventData> involveList, String idChild, String userID) {
        if(userID == null || (idChild!=null && idChild.length() == 0) || (isChildCurrent(idChild) && isCurrentUser(userID))) {
            Log.e("involve", "setAllInvolveEventsForChild. Count: " + involveList.size());
            eventsInvolve = involveList;
            Collections.sort(eventsInvolve);
            eventsInvolveRecivedForIDChild = idChild;
        }
    }

    /**
     * Same acceptance rule as for involve events. The caller's list becomes the cache.
     */
    public void setAllVideoEventsForChild(ArrayList<EventData> videoList, String idChild, String userID) {
        if(userID == null || (idChild!=null && idChild.length() == 0) || (isChildCurrent(idChild) && isCurrentUser(userID))) {
            eventsVideo = videoList;
            Collections.sort(eventsVideo);
            eventsVideoRecivedForIDChild = idChild;
        }
    }

    /**
     * Same acceptance rule as for involve events, applied to article events.
     */
    public void setAllArticleEventsForChild(ArrayList<EventData> articleList, String idChild, String userID) {
        if(userID == null || (idChild!=null && idChild.length() == 0) || (isChildCurrent(idChild) && isCurrentUser(userID))) {
            eventsArticle = articleList;
            Collections.sort(eventsArticle);
            eventsArticleRecivedForIDChild = idChild;
        }
    }
    /**
     * The loaded-list requirement applies only in the current-child branch. When userID is null or
     * idChild is empty and the involve list is not loaded, addEvent finds no target list and
     * completed events are dropped.
     */
    public void changeOrAddInvolveEventsForChild(ArrayList<EventData> editedEvents, String idChild, String userID) {
        if(userID == null || ((idChild!=null && idChild.length() == 0) || (isChildCurrent(idChild) && isCurrentUser(userID) && eventsInvolve!=null))) {
            if(editedEvents==null || editedEvents.size()<=0) return;
            for (EventData editedEvent: editedEvents) {
                InvolveData oldEvent = getInvolveEventById(editedEvent.getId());
                if(oldEvent!=null) deleteEvent(oldEvent);
                addEvent(editedEvent);
            }
        }
    }
    /**
     * Sets the marker read by isEventsBreastFeedingMilkRecived and FEEDING_MILK in
     * isEventsRecived.
     */
    public void setAllMilkFeedingEventsForChild(ArrayList<EventData> milkFeedingList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsMilkFeeding = milkFeedingList;
        Collections.sort(eventsMilkFeeding);
        eventsBreastFeedingMilkRecivedForIDChild = idChild;
    }
    /**
     * Sets the marker read by isEventsFeedRecived and FEEDING_EAT in isEventsRecived.
     */
    public void setAllFeedingEatEventsForChild(ArrayList<EventData> feedingEatList, String idChild, String userID) {
        if(!isChildCurrent(idChild) || !isCurrentUser(userID)) return;
        eventsFeedingEat = feedingEatList;
        Collections.sort(eventsFeedingEat);
        eventsFeedRecivedForIDChild = idChild;
    }

    /**
     * These getters return the live cached lists, or null when a type is not loaded.
     */
    public ArrayList<EventData> getEventsSleep() { return eventsSleep; }
    public ArrayList<EventData> getEventsWalk() {
        return eventsWalk;
    }
    public ArrayList<EventData> getEventsVaccination() { return eventsVaccination; }
    public ArrayList<EventData> getEventsAnalyses() {  return eventsAnalyses; }
    public ArrayList<EventData> getEventsAllergy() { return eventsAllergy; }
    public ArrayList<EventData> getEventsDisease() { return eventsDisease; }
    public ArrayList<EventData> getEventsTeeth() { return eventsTeeth; }
    public ArrayList<EventData> getEventsWeightHeight() {   return eventsWeightHeight;  }
    public ArrayList<EventData> getEventsChat() {   return eventsChat;  }
    public ArrayList<EventData> getEventsBreastFeeding() { return eventsBreastFeeding; }
    public ArrayList<EventData> getEventsInvolve() { return eventsInvolve; }
    public ArrayList<EventData> getEventsVideo() { return eventsVideo; }
    public ArrayList<EventData> getEventsArticle() { return eventsArticle; }
    /**
     * Joins completed breast-feeding events with milk events whose isMilk() is true into a new
     * sorted list. It returns null only when both sources are unloaded, and the unfinished
     * breast-feeding event is not included.
     */
    public ArrayList<EventData> getEventsBreastMilk() {
        ArrayList<EventData> breastEvents = getEventsBreastFeeding();
        ArrayList<EventData> milkEvents = getEventsMilkFeeding(true);
        if(breastEvents == null && milkEvents == null) return null;
        ArrayList<EventData> events = new ArrayList<EventData>();
        addAllIfNotNull(events, breastEvents);
        addAllIfNotNull(events, milkEvents);
        Collections.sort(events);
        return  events;
    }
    public ArrayList<EventData> getEventsMilkFeeding() { return eventsMilkFeeding; }

    /**
     * Each milk event is cast to EatMilkMillilitersData and kept when isMilk() equals the flag. So
     * true gives one part of the milk list and false the other, as a new list.
     */
    public ArrayList<EventData> getEventsMilkFeeding(boolean isInMilkBodle) {
        ArrayList<EventData> milkFeedingEvents = getEventsMilkFeeding();
        if(milkFeedingEvents == null) return null;
        ArrayList<EventData> eventsInMilkBodle = new ArrayList<EventData>();
        for (EventData mf:milkFeedingEvents) {
            EatMilkMillilitersData curData = (EatMilkMillilitersData) mf;
            if(curData.isMilk() == isInMilkBodle){
                eventsInMilkBodle.add(mf);
            }
        }
        return eventsInMilkBodle;
    }

    public ArrayList<EventData> getEventsFeedingEat() { return eventsFeedingEat; }

    /**
     * Joins solid-food events with milk events whose isMilk() is false into a new sorted list. It
     * returns null only when both sources are unloaded.
     */
    public ArrayList<EventData> getEventsFeeding() {
        ArrayList<EventData> feedingEatEvents = getEventsFeedingEat();
        ArrayList<EventData> milkBottleEvents = getEventsMilkFeeding(false);
        if(feedingEatEvents == null && milkBottleEvents == null) return null;
        ArrayList<EventData> events = new ArrayList<EventData>();
        addAllIfNotNull(events, feedingEatEvents);
        addAllIfNotNull(events, milkBottleEvents);
        Collections.sort(events);
        return  events;
    }

    /**
     * Refreshes existing chat feed entries in place, matching each by its id as a chat id in the
     * profile. When there are unread messages, the count is appended after five spaces. For
     * example, 3 unread gives the caption followed by five spaces and 3. Dates may change here,
     * but the list is not re-sorted.
     */
    public void updateInfoChatEvents() {
        ArrayList<EventData> chatList = getEventsChat();
        if(chatList!=null){
            for (EventData ev: chatList) {
                int idchat = ev.getId();
                ChatData chat = getProfile().getUsersChatByID(idchat);
                if(chat!=null){
                    ChatEventData chatEvent = (ChatEventData) ev;
                    chatEvent.chatDescription = chat.getUserNameAndTextLastMessage();
                    chatEvent.isBoldTextDescription = chat.numUnreadMessage>0;
                    Date lastDate = chat.getDateLastMessage();
                    if(lastDate!=null) chatEvent.setDate(lastDate);
                    chatEvent.chatCaption = chat.isPrivateChat()?chat.getUserNameForPrivateChat():chat.getChatName();
                    if(chat.numUnreadMessage>0) chatEvent.chatCaption += "     " + chat.numUnreadMessage;
                }
            }
        }
    }

    /**
     * Rebuilds the chat feed from the profile's chat list, skipping chats not marked for the feed
     * and chats with no last message. The event id is set to the chat id so updateInfoChatEvents
     * can find the chat later. The field is assigned only after the loop, so an exception leaves
     * the previous list in place.
     */
    public void updateChatEvents(boolean needSort) {
        try {
            ArrayList<EventData> chatEvents = new ArrayList<EventData>();
            ArrayList<ChatData> chatuserdata = getProfile().getChatUserList();
            if(chatuserdata!=null)
                for(ChatData chat:chatuserdata) {
                    if(!chat.isNotifyInTape) continue;
                    Date lastMessageDate = chat.getDateLastMessage();
                    if(lastMessageDate==null) continue;
                    ChatEventData chatEvent = new ChatEventData();
                    chatEvent.setId(chat.getChatID());
                    chatEvent.setDate(lastMessageDate);
                    chatEvent.chatCaption = chat.isPrivateChat()?chat.getUserNameForPrivateChat():chat.getChatName();
                    chatEvent.chatDescription = chat.getUserNameAndTextLastMessage();
                    chatEvent.isBoldTextDescription = chat.numUnreadMessage>0;
                    if(chat.numUnreadMessage>0) chatEvent.chatCaption += "     " + chat.numUnreadMessage;
                    chatEvents.add(chatEvent);
                }
            eventsChat = chatEvents;
            if(needSort) Collections.sort(eventsChat);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Ignores the call unless userID is the signed-in user.
     */
    public void updateChatEvents(String userID, boolean needSort) {
        if(!isCurrentUser(userID)) return;

        updateChatEvents(needSort);
    }

    /**
     * Also resets every loaded-marker, so isEventsRecived reports false for all types afterwards.
     * The saved event of a not-logged-in user, chat messages, dishes and lookup data are left
     * untouched.
     */
    public void clearAllEvents() {
        Log.e("SleepEvents", "clearAllEvents");
        eventsSleep = null;
        eventsBreastFeeding = null;
        eventsMilkFeeding = null;
        eventsWalk = null;
        eventsFeedingEat = null;
        eventsVaccination = null;
        eventsAnalyses = null;
        eventsAllergy = null;
        eventsDisease = null;
        eventsTeeth = null;
        eventsWeightHeight = null;
        eventsChat = null;
        eventsInvolve = null;
        eventsVideo = null;
        eventsArticle = null;

        eventsSleepRecivedForIDChild = null;
        eventsBreastFeedingRecivedForIDChild = null;
        eventsBreastFeedingMilkRecivedForIDChild = null;
        eventsWalkRecivedForIDChild = null;
        eventsFeedRecivedForIDChild = null;
        eventsDiseaseRecivedForIDChild = null;
        eventsVaccinationRecivedForIDChild = null;
        eventsAnalysesRecivedForIDChild = null;
        eventsAllergyRecivedForIDChild = null;
        eventsTeethRecivedForIDChild = null;
        eventsWeightHeightRecivedForIDChild = null;
        eventsInvolveRecivedForIDChild = null;
        eventsVideoRecivedForIDChild = null;
        eventsArticleRecivedForIDChild = null;

        uncompletedEventWalk = null;
        uncompletedEventSleep = null;
        uncompletedEventEatMilkBreast = null;
    }

    /**
     * Clears the profile in place, drops all event caches, the cached current child and the
     * promocodes. The child id kept by Settings is not changed here.
     */
    public void clearUserData() {
        Log.e("SleepEvents", "clearUserData");
        getProfile().clearProfile();
        clearAllEvents();
        currentChild = null;
        promocodeData = null;
    }

    /**
     * Delegates to the profile, which holds the signed-in user.
     */
    public boolean isCurrentUser(String userID) {
        return getProfile().isCurrentUser(userID);
    }

    /**
     * Calls MultiDex.install right after super.attachBaseContext, as the multidex library requires
     * for the secondary dex files to load before other app code runs.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * Resolves lazily by matching the child id saved in Settings against the profile's children
     * with compareTo. The result is cached once found. While no match exists it stays null and the
     * search repeats on every call.
     */
    public ChildData getCurrentChild() {
        if(currentChild == null){
            ArrayList<ChildData> childsData = getProfile().childsData;
            String curIdChild = Settings.getSettings().getCurrentChildID();
            if(curIdChild != null && childsData != null)
                for (int i = 0; i < childsData.size(); i++) {
                    if (curIdChild.compareTo(childsData.get(i).getId()) == 0) {
                        currentChild = childsData.get(i);
                        break;
                    }
                }
        }
        return currentChild;
    }

    /**
     * Null when no current child can be resolved.
     */
    public String getCurrentChildID() {
        ChildData child = getCurrentChild();
        if(child==null) return null;
        return child.getId();
    }

    /**
     * Null, empty or unequal ids are all treated as not current, so data tagged with an empty id
     * never passes this check.
     */
    public boolean isChildCurrent(String idChild) {
        return idChild!=null && idChild.length()>0 && idChild.equals(getCurrentChildID());
    }

    /**
     * The first id must be non-empty and the second non-null. Equality uses compareTo.
     */
    public boolean isChildsIDEqual(String idChild1, String idChild2) {
        return idChild1!=null && idChild1.length()>0 && idChild2!=null && idChild1.compareTo(idChild2) == 0;
    }

    /**
     * True only when a current child resolves and has a non-empty id.
     */
    public boolean isSetCurrentChild() {
        String ccid = getCurrentChildID();
        return ccid!=null && ccid.length()>0;
    }

    /**
     * The child counts as changed when one side is null and the other is not, or when the ids
     * differ. For example, current id a and new id b gives a non-zero compareTo, so all event
     * caches are cleared and true is returned. Setting the same child again keeps the caches. The
     * id is saved to Settings only after currentChild is assigned.
     */
    public boolean setCurrentChild(ChildData newCurrentChild) {
        boolean isOtherChild = false;
        if((currentChild == null && newCurrentChild!=null) ||
                (currentChild != null && newCurrentChild==null) ||
                (currentChild != null &&
                 currentChild.getId().compareTo(newCurrentChild.getId()) != 0)
        ) {
            isOtherChild = true;
        }
        if(isOtherChild){
            Log.e("SleepEvents", "setCurrentChild");
            clearAllEvents();
        }
        currentChild = newCurrentChild;
        Settings.getSettings().saveCurrentChildID();
        return isOtherChild;
    }

    /**
     * super.onCreate runs first. The image cache is built before the ImageLoader that wraps it
     * together with the request queue. EmojiCompat is initialised with the font bundled in the
     * app.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        imageCache = new BitmapLruCache();
        imageLoader = new ImageLoader(this.getRequestQueue(), imageCache);
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
    }

    /**
     * Forwards straight to the analytics instance set in onCreate.
     */
    public void logAnalyticsEvent(String eventName, Bundle bundle){
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Returns the static loader built in onCreate.
     */
    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Cast of the inherited appInstance. It works only because the running application is this
     * class.
     */
    public static MyBabyApp getApplication() { return (MyBabyApp) appInstance; }

    @Override
    public ProfileData getProfile() {
        return profile;
    }

    /**
     * An existing entry with the same tag is replaced.
     */
    public void addListValues(String tag, ListValueData listValues) {
        valueLists.put(tag, listValues);
    }

    public void addMeasures(ArrayList<BaseListData> measures) {
        measuresData = measures;
    }

    /**
     * For example, id 4 stores into banners[3], while id 0 or 5 is ignored.
     */
    public void addBannerData(int id, BannerData aBannerData) { if(id>0 && id<=banners.length) banners[id-1]=aBannerData;  }

    /**
     * Replaces the whole list. clearUserData later sets it back to null.
     */
    public void addPromocodes(ArrayList<PromocodeData> promocodes) {
        promocodeData = promocodes;
    }

    /**
     * Removes only the first entry whose code equals the argument. It returns false for a null
     * list, a null or empty code, or no match.
     */
    public boolean deletePromocode(String promocode) {
        if(promocodeData!=null && promocode!=null && promocode.length()>0)
            for (int i = 0; i < promocodeData.size(); i++) {
                if(promocode.compareTo(promocodeData.get(i).code)==0){
                    promocodeData.remove(i);
                    return true;
                }
            }
        return false;
    }

    /**
     * The index of each constant matches the value that get maps back to it. UNKNOWN carries -1
     * and is also the result for any value outside 0..5.
     */
    public enum SubscriptionState {
        UNKNOWN(-1),
        INITIAL(0),
        ACTIVE(1),
        TRIAL(2),
        INACTIVE(3),
        EXPIRE(4),
        ABSENT_NOT_AVAILABLE_ERROR(5);

        private final int index;
        SubscriptionState(int index) {this.index = index;}
        public int getIndex() {return index;}

        /**
         * Any value other than 0..5, including -1, maps to UNKNOWN.
         */
        public static SubscriptionState get(int value) {
            switch (value){
                case 0: return INITIAL;
                case 1: return ACTIVE;
                case 2: return TRIAL;
                case 3: return INACTIVE;
                case 4: return EXPIRE;
                case 5: return ABSENT_NOT_AVAILABLE_ERROR;
            }
            return UNKNOWN;
        }

        /**
         * Only ACTIVE counts as purchased, and TRIAL does not.
         */
        public static boolean isSubscriptionPurchased(SubscriptionState subscriptionState) {
            return (subscriptionState == SubscriptionState.ACTIVE);
        }
    }

    public void checkPurchaseOld() {
    }

    /**
     * Replaces the state and both messages together. A null message later falls back to a string
     * resource.
     */
    public void setSubscriptionState(SubscriptionState subscriptionState, String subscriptionMessage, String subscriptionRenewQuestion) {
        this.subscriptionState = subscriptionState;
        subscriptionStateMessage = subscriptionMessage;
        subscriptionRenewQuestionMessage = subscriptionRenewQuestion;
    }

    /**
     * Converts the text to an int with BaseUtils.getCorrectInt and maps it with
     * SubscriptionState.get. A value outside 0..5 therefore becomes UNKNOWN.
     */
    public void setSubscriptionState(String subscriptionState, String subscriptionMessage, String subscriptionRenewQuestion) {
        this.subscriptionState = SubscriptionState.get(BaseUtils.getCorrectInt(subscriptionState, 10, 0));
        subscriptionStateMessage = subscriptionMessage;
        subscriptionRenewQuestionMessage = subscriptionRenewQuestion;
    }

    /**
     * Full functionality is allowed when the subscription is ACTIVE or still INITIAL. TRIAL and
     * the other states are excluded.
     */
    public boolean isFullModeWork() {
        return SubscriptionState.isSubscriptionPurchased(subscriptionState) || subscriptionState == SubscriptionState.INITIAL;
    }

    public boolean isSubscriptionPurchased() {
        return SubscriptionState.isSubscriptionPurchased(subscriptionState);
    }

    public boolean isSubscriptionStateUnknown() {
        return subscriptionState == SubscriptionState.UNKNOWN;
    }

    public boolean isTrialSubscription() {
        return subscriptionState == SubscriptionState.TRIAL;
    }

    /**
     * TRIAL, INACTIVE and EXPIRE call for an offer. UNKNOWN and ABSENT_NOT_AVAILABLE_ERROR never
     * do.
     */
    public boolean isNeedOfferBuySubscription() {
        return (subscriptionState == SubscriptionState.INACTIVE || subscriptionState == SubscriptionState.EXPIRE || subscriptionState == SubscriptionState.TRIAL);
    }

    /**
     * The same set as isNeedOfferBuySubscription plus INITIAL.
     */
    public boolean isMayOfferBuySubscription() {
        return (subscriptionState == SubscriptionState.INACTIVE || subscriptionState == SubscriptionState.INITIAL || subscriptionState == SubscriptionState.EXPIRE || subscriptionState == SubscriptionState.TRIAL);
    }

    /**
     * A non-empty stored message wins. Otherwise UNKNOWN gets its own resource text and every
     * other state gets the default one.
     */
    public String getSubscriptionMessage() {
        return (subscriptionStateMessage!=null && subscriptionStateMessage.length()>0)?subscriptionStateMessage:getString(subscriptionState==SubscriptionState.UNKNOWN?R.string.m_subcription_unknown_text:R.string.m_subcription_absent_default_text);
    }

    /**
     * The stored renewal text wins when non-empty, otherwise the default resource text is used.
     */
    public String getSubscriptionRenewQuestion() {
        return (subscriptionRenewQuestionMessage!=null && subscriptionRenewQuestionMessage.length()>0)?subscriptionRenewQuestionMessage:getString(R.string.m_subcription_renew_default_text);
    }

    /**
     * Reads slot id-1 for ids 1..4 and gives null for any other id.
     */
    public BannerData getBannerData(int id) {
        if(id>0 && id<=banners.length) return banners[id-1]; else return null;
    }

    /**
     * Negative ids are ignored. SparseIntArray.append also handles keys that are not ascending,
     * and a repeated article id overwrites the old chat id.
     */
    public void addChatIdForArticle(int articleId, int chatID) {
        if(articleId>=0 && chatID>=0) chatIdByArticleID.append(articleId, chatID);
    }

    /**
     * Returns -1 when no chat is known for the article.
     */
    public int getChatIdForArticle(int articleId) {
        return chatIdByArticleID.get(articleId, -1);
    }

    /**
     * Same rules as for articles: negative ids are skipped, and a missing key later reads as -1.
     */
    public void addChatIdForSection(int sectionId, int chatID) {
        if(sectionId>=0 && chatID>=0) chatIdBySectionID.append(sectionId, chatID);
    }

    /**
     * Returns -1 when no chat is known for the section.
     */
    public int getChatIdForSection(int sectionId) {
        return chatIdBySectionID.get(sectionId, -1);
    }

    public ArrayList<BaseListData> getMeasuresData() {
        return measuresData;
    }

    /**
     * Linear scan by id over the measures list, returning the match cast to MeasureData. A
     * negative id or an unloaded list gives null.
     */
    public MeasureData getMeasureById(int idMeasure) {
        if(idMeasure<0 || measuresData==null) return null;
        for (BaseListData md:measuresData) {
            if(md.id == idMeasure) return (MeasureData) md;
        }
        return null;
    }

    public ArrayList<PromocodeData> getPromocodes() {
        return promocodeData;
    }

    /**
     * Counts ACTIVE promocodes and adds up their summ fields. For example, two active codes of 100
     * and 50 give a count of 2 and a sum of 150 for the format string. With no active codes the
     * plain text is returned.
     */
    public String getPromocodesDescription(){
        int activeCount = 0;
        int summ = 0;
        for (PromocodeData p:promocodeData) {
            if(p.getStatus() == PromocodeData.PromocodeStatusType.ACTIVE) {
                activeCount++;
                summ += p.summ;
            }
        }
        return activeCount>0?
                String.format(getStringResource(R.string.l_profile_promocodes_btn_text_addon_present), activeCount, summ):
                getStringResource(R.string.l_profile_promocodes_btn_text_addon_absent);
    }

    /**
     * Returns a new array copied from the tag's values, or null when the tag or its values are
     * missing.
     */
    public String[] getValuesOfListValues(String tag){
        ListValueData listValueData = valueLists.get(tag);
        if(listValueData==null || listValueData.values==null) return null;
        return listValueData.values.toArray(new String[0]);
    }

    /**
     * With no incoming messages it only makes sure an empty list exists, so getChatMessages
     * returns non-null, and reports no change. A chat seen for the first time stores the passed
     * list itself. Otherwise the last known id is read once. Higher ids are appended in the given
     * order, and lower ids replace the same id, searching from the end. For example, existing [5,
     * 6, 7] with incoming [6, 8, 9] gives [5, 6 replaced, 7, 8, 9] and true. An older id with no
     * match is dropped.
     */
    public boolean addOrReplaceChatMessagest(int idChat, ArrayList<ChatMessage> messages) {
        Log.e("chat_update", "addChatMessages: " + (messages==null?0:messages.size()));
        boolean isWasChange = false;
        ArrayList<ChatMessage> chatMessages = chatMessagesList.get(idChat);
        if(messages==null || messages.size()<=0) {
            if(chatMessages==null)
                chatMessagesList.put(idChat, new ArrayList<ChatMessage>());
            return isWasChange;
        }
        if(chatMessages==null){
            chatMessagesList.put(idChat, messages);
            isWasChange = true;
        }else{
            //Новые сообщения добавляем, уже известные заменяем
            int lastMessageID = getChatLastMessageID(idChat);
            for (ChatMessage newCM: messages) {
                if(newCM.getId()>lastMessageID){
                    chatMessages.add(newCM);
                    isWasChange = true;
                }else
                    for (int i = chatMessages.size()-1; i >=0 ; i--) {
                        ChatMessage oldCM = chatMessages.get(i);
                        if(newCM.getId() == oldCM.getId()){
                            chatMessages.set(i, newCM);
                            isWasChange = true;
                            break;
                        }
                    }
            }
            Log.e("chat_update", "addChatMessages. isWasChange: "+isWasChange + ". " + "all count: " + messages.size());
        }
        return isWasChange;
    }

    /**
     * Null when the chat has never been stored. The returned list is the stored one.
     */
    public ArrayList<ChatMessage> getChatMessages(int idChat) { return chatMessagesList.get(idChat);}

    /**
     * After removal, getChatLastMessageID returns -1 for the chat until messages are stored again.
     */
    public void removeChatMessages(int idChat) {  chatMessagesList.remove(idChat); }

    /**
     * Returns -1 for a non-positive chat id or a missing or empty list. Otherwise it returns the
     * id of the last element, which addOrReplaceChatMessagest treats as the newest.
     */
    public int getChatLastMessageID(int idChat) {
        if(idChat<=0) return -1;
        ArrayList<ChatMessage> messages = getApplication().getChatMessages(idChat);
        if(messages==null || messages.size()<1) return -1;
        return messages.get(messages.size() - 1).getId();
    }

    /**
     * Same guards as getChatLastMessageID, but it returns the message itself or null.
     */
    public ChatMessage getChatLastMessage(int idChat) {
        if(idChat<=0) return null;
        ArrayList<ChatMessage> messages = getApplication().getChatMessages(idChat);
        if(messages==null || messages.size()<1) return null;
        return messages.get(messages.size() - 1);
    }

    /**
     * Removes the first message with the given id and returns it. It returns null for non-positive
     * ids, a missing chat or no match.
     */
    public ChatMessage deleteChatMessage(int idChat, int idDelMessage) {
        if(idChat<=0 || idDelMessage<=0) return null;
        ArrayList<ChatMessage> messages = getApplication().getChatMessages(idChat);
        if(messages==null || messages.size()<1) return null;
        int posDelElement = -1;
        ChatMessage retCM = null;
        for (int i = 0; i < messages.size(); i++) {
            if(messages.get(i).getId() == idDelMessage){posDelElement = i; break;}
        }
        if(posDelElement>=0) retCM = messages.remove(posDelElement);
        return retCM;
    }

    /**
     * Non-positive ids, a missing chat or no match give null.
     */
    public String getChatMessageText(int idChat, int idMessage) {
        if(idChat<=0 || idMessage<=0) return null;
        ArrayList<ChatMessage> messages = getApplication().getChatMessages(idChat);
        if(messages==null || messages.size()<1) return null;
        for (ChatMessage message : messages) {
            if(message.getId() == idMessage) return message.getMessageText();
        }
        return null;
    }

    /**
     * Same lookup as getChatMessageText, returning the whole message.
     */
    public ChatMessage getChatMessage(int idChat, int idMessage) {
        if(idChat<=0 || idMessage<=0) return null;
        ArrayList<ChatMessage> messages = getApplication().getChatMessages(idChat);
        if(messages==null || messages.size()<1) return null;
        for (ChatMessage message : messages) {
            if(message.getId() == idMessage) return message;
        }
        return null;
    }

    /**
     * Only checks that the id is a key in the map, not the contents of the entry.
     */
    public boolean isRecivedUserData(String userId) {
        return publicUserDataList.containsKey(userId);
    }

    /**
     * Stores each profile by its id, overwriting older copies. It then refreshes the chat feed
     * entries so their captions and descriptions are recomputed.
     */
    public void addUsersPublicData(ArrayList<UserPublicData> newUsersData) {
        for (UserPublicData data : newUsersData) {
            addUsersPublicData(data);
        }
        updateInfoChatEvents();
    }
    private void addUsersPublicData(UserPublicData data) {
        publicUserDataList.put(data.id, data);
    }

    /**
     * Clears and refills the existing list instead of replacing it, so holders of the old
     * reference see the new sections.
     */
    public void addArticleSectionData(ArrayList<ArticleSectionData> articleSectionList) {
        articleSections.clear();
        articleSections.addAll(articleSectionList);
    }

    public ArrayList<ArticleSectionData> getArticleSectionData() {
        return articleSections;
    }

    /**
     * Null for a null id or an unknown user.
     */
    public UserPublicData getPublicUserData(String userID) {
        if(userID==null) return null;
        return publicUserDataList.get(userID);
    }

    /**
     * Each of these public-user accessors returns null for a null id or when no data is stored for
     * that user.
     */
    public String getPublicUserName(String userID) {
        if(userID==null) return null;
        UserPublicData data = publicUserDataList.get(userID);
        return data != null ? data.getName() : null;
    }

    public ArrayList<String> getPublicUserArrayKidsAge(String userID) {
        if(userID==null) return null;
        UserPublicData data = publicUserDataList.get(userID);
        return data != null ? data.getKidsAgeStr() : null;
    }

    public ArrayList<Boolean> getPublicUserArrayKidsSex(String userID) {
        if(userID==null) return null;
        UserPublicData data = publicUserDataList.get(userID);
        return data != null ? data.kidsSex : null;
    }

    public String getPublicUserAvatarURL(String userID) {
        if(userID==null) return null;
        UserPublicData data = publicUserDataList.get(userID);
        return data != null ? data.getAvatarURL() : null;
    }

    /**
     * A negative pregnancy duration is treated as absent and gives null. Otherwise the number is
     * turned into a week string by Utils.getWeekWord.
     */
    public String getPublicUserPregnancyDurationStr(String userID){
        if(userID==null) return null;
        UserPublicData data = publicUserDataList.get(userID);
        if(data == null)
            return null;
        if(data.pregnancy_duration >= 0){
            return Utils.getWeekWord(data.pregnancy_duration);
        }
        return null;
    }

    /**
     * Returns the stored values list itself, not a copy. It is null when the tag is unknown or the
     * list has no values.
     */
    public List<String> getListValuesOfListValues(String tag) {
        ListValueData listValueData = valueLists.get(tag);
        if(listValueData==null) return null;
        return listValueData.values;
    }

    public ListValueData getListValuesDataByTag(String tag) {
        return valueLists.get(tag);
    }

    /**
     * Returns -1 when the tag or its values are missing, and 0 when the value is absent or no id
     * exists at its position. For example, values [x, y] with ids [10, 20] and the value y give
     * index 1 and the result 20.
     */
    public int getIdValueOfListValues(String tag, String value) {
        ListValueData listValueData = valueLists.get(tag);
        if(listValueData==null || listValueData.values==null)
            return -1;
        int index = listValueData.values.indexOf(value);
        if(index<0)
            return 0;
        return listValueData.id != null && index < listValueData.id.length?listValueData.id[index]:0;
    }

    /**
     * Fixed constant returned as is. No configuration or data is consulted.
     */
    public int getMaxHeight() {
        return 1990;
    }
    /**
     * Fixed constant returned as is, like getMaxHeight.
     */
    public int getMaxWeight() {
        return 100999;
    }
}
