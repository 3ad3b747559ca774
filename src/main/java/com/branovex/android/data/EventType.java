/*
 * Catalogues the kinds of baby-log events and derives display data for each kind. The nested
 * TypeEvent enum maps fixed integer indices to kinds. The static helpers use those indices to pick
 * names from a string-array resource and icons from a drawable table, and to apply visibility
 * rules. They also build a one-line main-screen summary by asking the application object for
 * uncompleted, recent and all events of a kind. Instances carry ordering and caption data and sort
 * by orderNum, then id.
 */
package com.branovex.android.data;

import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventType implements Comparable<EventType>
{
	/**
	 * Each constant has a fixed index used by get and by the name and icon tables. Indices 0 to 18
	 * equal ordinal(), but 19 is not assigned and UNKNOWN uses 20 while its ordinal is 19.
	 */
	public enum TypeEvent
	{
		BREAST_MILK(0), TEETH(1), FEEDING_ALL(2), VACCINATION(3),
		WALK(4), DISEASE(5), SLEEP(6), ALLERGY(7), WEIGHT_GROWTH(8), ANALYSES(9), VIDEO(10),
		FEEDING_BREAST(11), FEEDING_MILK_BREAST(12), FEEDING_MILK(13), FEEDING_EAT(14), FEEDING_MILK_BOTTLE(15),
		CHAT(16), ARTICLE(17), INVOLVED(18), UNKNOWN(20);

		private final int index;

		private TypeEvent(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return this.index;
		}

		/**
		 * Reverses getIndex for 0 to 18. Any other value, including 19, 20 and negatives, keeps
		 * the initial UNKNOWN, so get(UNKNOWN.getIndex()) still returns UNKNOWN.
		 */
		public static TypeEvent get(int i)
		{
			TypeEvent eventType = UNKNOWN; // return "unknown event"
			switch(i)
			{
			case 0:
				eventType = BREAST_MILK;
				break;

			case 1:
				eventType = TEETH;
				break;

			case 2:
				eventType = FEEDING_ALL;
				break;

			case 3:
				eventType = VACCINATION;
				break;

			case 4:
				eventType = WALK;
				break;

			case 5:
				eventType = DISEASE;
				break;

			case 6:
				eventType = SLEEP;
				break;

			case 7:
				eventType = ALLERGY;
				break;

			case 8:
				eventType = WEIGHT_GROWTH;
				break;

			case 9:
				eventType = ANALYSES;
				break;

			case 10:
				eventType = VIDEO;
				break;

			case 11:
				eventType = FEEDING_BREAST;
				break;

			case 12:
				eventType = FEEDING_MILK_BREAST;
				break;

			case 13:
				eventType = FEEDING_MILK;
				break;

			case 14:
				eventType = FEEDING_EAT;
				break;

			case 15:
				eventType = FEEDING_MILK_BOTTLE;
				break;

			case 16:
				eventType = CHAT;
				break;

			case 17:
				eventType = ARTICLE;
				break;

			case 18:
				eventType = INVOLVED;
				break;

			}
			return eventType;
		}

		/**
		 * Switches on index and returns the constant's own name as text. UNKNOWN's index 20 has no
		 * case and keeps the initial "UNKNOWN".
		 */
		public String getStringDescription()
		{
			String s = "UNKNOWN";

			switch(index)
			{
			case 0:
				s = "BREAST_MILK";
				break;

			case 1:
				s = "TEETH";
				break;

			case 2:
				s = "FEEDING_ALL";
				break;

			case 3:
				s = "VACCINATION";
				break;

			case 4:
				s = "WALK";
				break;

			case 5:
				s = "DISEASE";
				break;

			case 6:
				s = "SLEEP";
				break;

			case 7:
				s = "ALLERGY";
				break;

			case 8:
				s = "WEIGHT_GROWTH";
				break;

			case 9:
				s = "ANALYSES";
				break;

			case 10:
				s = "VIDEO";
				break;

			case 11:
				s = "FEEDING_BREAST";
				break;

			case 12:
				s = "FEEDING_MILK_BREAST";
				break;

			case 13:
				s = "FEEDING_MILK";
				break;

			case 14:
				s = "FEEDING_EAT";
				break;

			case 15:
				s = "FEEDING_MILK_BOTTLE";
				break;

			case 16:
				s = "CHAT";
				break;

			case 17:
				s = "ARTICLE";
				break;

			case 18:
				s = "INVOLVED";
				break;
			}

			return s;
		}
	}
	public enum ActionType
	{
		SHOW_DETAILED_STATISTIC, SHOW_CHAT, SHOW_ARTICLE, SHOW_INVOLVEMENT
	}

	/**
	 * -1 marks an id that has not been set; compareTo uses id as the tie-breaker after orderNum.
	 */
	private int id = -1;
	private int orderNum = 0;
	private String name = "";
	private String description = "";
	private String detailStatisticCaption = "";
	private int imageResourceId = -1;
	private String chartsSelectorCaption = "";
	private boolean isShowedOnMainScreenIfEmpty = true;
	private boolean isShowedOnTimelineOnly = false;
	private ChartDescription chartDescriptions[] = null;

	/**
	 * Indexed by TypeEvent index. Its ten entries cover only BREAST_MILK (0) through ANALYSES (9).
	 */
	private static int EVENT_TYPES_ICON_ID[] = {R.drawable.ic_action_breast, R.drawable.ic_action_teeth,
			R.drawable.ic_action_food, R.drawable.ic_action_vaccination, R.drawable.ic_action_walk,
			R.drawable.ic_action_disease, R.drawable.ic_action_sleep, R.drawable.ic_action_allergy,
			R.drawable.ic_action_wh, R.drawable.ic_action_analyses};

	/**
	 * Loaded once when the class is initialised, so application resources must be reachable
	 * through MyBabyApp before EventType is first used.
	 */
	private static String[] EVENT_TYPES_NAME = MyBabyApp.getResource().getStringArray(R.array.eventTypeName);

	public static String getTypeEventsName(TypeEvent eventType)
	{
		return getTypeEventsName(eventType.getIndex());
	}

	public static String getTypeEventsName(int eventTypeIndex)
	{
		String eventDescription = "";
		// Indices outside the resource array return an empty string instead of throwing.
		if(eventTypeIndex >= 0 && eventTypeIndex < EVENT_TYPES_NAME.length)
			eventDescription = EVENT_TYPES_NAME[eventTypeIndex];
		return eventDescription;
	}

	public static int getCountEventType()
	{
		// values() holds 20 constants, so this returns 19, which excludes UNKNOWN.
		return TypeEvent.values().length - 1; // last is unknown
	}

	public static int getTypeEventsIconID(TypeEvent eventType)
	{
		return getTypeEventsIconID(eventType.getIndex());
	}

	public static int getTypeEventsIconID(int eventTypeIndex)
	{
		int eventIconID = -1;
		// With ten icons, index 10 and up (VIDEO onward, and UNKNOWN's 20) returns -1 rather than
		// a drawable id.
		if(eventTypeIndex >= 0 && eventTypeIndex < EVENT_TYPES_ICON_ID.length)
			eventIconID = EVENT_TYPES_ICON_ID[eventTypeIndex];
		return eventIconID;
	}

	public static boolean isShowedOnTimelineOnly(TypeEvent eventType)
	{
		boolean isShowedOnTimelineOnly = false;
		// Nine kinds qualify: VIDEO, the five specific feeding kinds, CHAT, ARTICLE and INVOLVED.
		// FEEDING_ALL is not among them.
		if(eventType == TypeEvent.VIDEO || eventType == TypeEvent.FEEDING_BREAST
			|| eventType == TypeEvent.FEEDING_MILK_BREAST || eventType == TypeEvent.FEEDING_MILK || eventType == TypeEvent.FEEDING_EAT || eventType == TypeEvent.FEEDING_MILK_BOTTLE
			|| eventType == TypeEvent.CHAT || eventType == TypeEvent.ARTICLE || eventType == TypeEvent.INVOLVED)
			isShowedOnTimelineOnly = true;
		return isShowedOnTimelineOnly;
	}

	public static boolean isShowedOnMainScreenIfEmpty(TypeEvent eventType)
	{
		boolean isShowed = true;
		// Six kinds are hidden when they have no events; every other kind, including UNKNOWN, is
		// shown.
		if(eventType == TypeEvent.ALLERGY || eventType == TypeEvent.DISEASE
				|| eventType == TypeEvent.VACCINATION || eventType == TypeEvent.TEETH
				|| eventType == TypeEvent.VIDEO || eventType == TypeEvent.ANALYSES)
			isShowed = false;
		return isShowed;
	}

	public static int getEventTypeCount(TypeEvent eventType)
	{
		ArrayList<EventData> events;
		events = MyBabyApp.getApplication().getEvents(eventType);
		return getEventTypeCount(events);
	}
	
	public static boolean isPresentUncompletedEvent(TypeEvent eventType)
	{
		UncompletedEventData eventData = MyBabyApp.getApplication().getUncompletedEvent(eventType);
		return eventData != null;
	}

	public static int getEventTypeCount(ArrayList<EventData> events)
	{
		// A null list counts as zero.
		return events == null ? 0 : events.size();
	}

	/**
	 * Returns events of the kind dated after a start point one day, seven days or one calendar
	 * month before MyBabyApp's current date. Any other scale falls through the switch and leaves
	 * the start at the current date. Example: 31 March with MONTH gives Calendar's clamped 28 or
	 * 29 February.
	 */
	private static ArrayList<EventData> getEventsTypeForScale(TypeEvent eventType, MainActivity.StatisticScale scale)
	{
		ArrayList<EventData> events;
		Date currentDate = MyBabyApp.getCurrentDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		switch(scale)
		{
			case DAY:
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case WEEK:
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				break;
			case MONTH:
				calendar.add(Calendar.MONTH, -1);
				break;
		}
		Date scaleStartDate = calendar.getTime();
		events = MyBabyApp.getApplication().getEventsAfterDate(eventType, scaleStartDate);
		return events;
	}

	/**
	 * Builds the summary in priority order. An uncompleted WALK, SLEEP or BREAST_MILK event wins
	 * outright. Next come events within the scale, giving a count word plus the caption of the
	 * list's final element. After that, the caption of the final element among all events is used.
	 * If that list is null the result is the query-data text; if it is empty, the no-events text.
	 */
	private static String getNewEventsDescription(TypeEvent eventType, MainActivity.StatisticScale scale)
	{
		String eventDescriptionStr = "";
		// get uncompleted event
		UncompletedEventData uncompletedEventData = MyBabyApp.getApplication().getUncompletedEvent(eventType);
		// Other kinds with an uncompleted event reach default and fall through to the period
		// summary.
		if(uncompletedEventData != null)
		{
			switch(eventType)
			{
				case WALK:
					return MyBabyApp.getApplication().getString(R.string.l_walk_uncompleted);

				case SLEEP:
					return MyBabyApp.getApplication().getString(R.string.l_sleep_uncompleted);

				case BREAST_MILK:
					return MyBabyApp.getApplication().getString(R.string.l_breast_milk_uncompleted);

				default:
					break;
			}
		}
		// current period
		ArrayList<EventData> eventsCurrentScalePeriod = getEventsTypeForScale(eventType, scale);
		int lastEventsDescriptionCount = 0;
		if(eventsCurrentScalePeriod != null)
		{
			lastEventsDescriptionCount = eventsCurrentScalePeriod.size();
		}
		if(lastEventsDescriptionCount > 0)
		{
			// Takes the element at the end of the list, so the summary follows whatever order
			// getEventsAfterDate returns. Example: three events in the week give getCountWord(3) +
			// ". " + that element's timeline caption.
			EventData eventData = eventsCurrentScalePeriod.get(eventsCurrentScalePeriod.size() - 1);
			eventDescriptionStr = Utils.getCountWord(lastEventsDescriptionCount) + ". " + eventData.getEventCaption1ForTimelineStr();
		}
		else // get last from all
		{
			ArrayList<EventData> events = MyBabyApp.getApplication().getEvents(eventType);
			// Null and empty are handled differently: null shows the query-data message, an empty
			// list shows the no-events message.
			if(events == null)
				eventDescriptionStr = MyBabyApp.getApplication().getString(R.string.statistic_query_data);
			else
				if(events.size() <= 0)
					eventDescriptionStr = MyBabyApp.getApplication().getString(R.string.l_events_not_present);
				else // show last
				{
					EventData eventData = events.get(events.size() - 1);
					eventDescriptionStr = eventData.getEventCaption1ForTimelineStr();
				}
		}
		return eventDescriptionStr;
	}

	public static String getEventsBriefDescription(TypeEvent eventType, MainActivity.StatisticScale scale)
	{
		return getNewEventsDescription(eventType, scale);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public int getId()
	{
		return id;
	}

	public String getDetailStatisticCaption()
	{
		return detailStatisticCaption;
	}

	public String getChartsSelectorCaption()
	{
		return chartsSelectorCaption;
	}

	public ChartDescription[] getChartDescriptions()
	{
		return chartDescriptions;
	}

	public void setChartDescriptions(ChartDescription[] chartDescriptions)
	{
		this.chartDescriptions = chartDescriptions;
	}

	public void setChartsSelectorCaption(String chartsSelectorCaption)
	{
		this.chartsSelectorCaption = chartsSelectorCaption;
	}

	/**
	 * Orders by orderNum ascending, then by id ascending, and returns 0 only when both match.
	 * Example: (orderNum 1, id 5) sorts after (1, 3) and before (2, 0).
	 */
	@Override
	public int compareTo(EventType eventType)
	{
		if(orderNum > eventType.orderNum || (orderNum == eventType.orderNum && id > eventType.id))
			return 1;
		else
			if(orderNum < eventType.orderNum || (orderNum == eventType.orderNum && id < eventType.id))
				return -1;
		return 0;
	}
}
