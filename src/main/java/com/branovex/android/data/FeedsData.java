/*
 * Represents one solid-food feeding event (FEEDING_EAT) as a dated list of FeedDataOne items. It
 * validates the list and joins item descriptions for the list and timeline views. It also builds
 * the request parameters for adding or editing the record, while getActionDelete and getDateTag
 * supply the delete action and the date tag name. Parcelling writes the EventData fields first,
 * then the item list.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.ArrayList;

public class FeedsData extends EventData
{
	private ArrayList<FeedDataOne> feedData = new ArrayList<FeedDataOne>();
	public FeedsData()
	{
		super(EventType.TypeEvent.FEEDING_EAT);
	}
	
	/**
	 * Reads the superclass fields before the list, matching writeToParcel. The list is created
	 * here because readList fills an existing list.
	 */
	private FeedsData(Parcel in)
	{
		super(in);
		feedData = new ArrayList<FeedDataOne>();
		in.readList(feedData, FeedDataOne.class.getClassLoader());
	}
	public FeedDataOne get(int ind)
	{
		FeedDataOne data = null;
		// Indices at or past the size return null instead of throwing.
		if(feedData != null && ind < feedData.size())
			data = feedData.get(ind);
		return data;
	}
	
	public void add(FeedDataOne data)
	{
		if(feedData != null)
			feedData.add(data);
	}
	
	private String getEatDescription()
	{
		StringBuilder descriptionString = new StringBuilder();
		
		// Items with an empty description are skipped, so no stray ", " appears. Example: "Apple
		// 50 g" and "Milk 100 ml" join as "Apple 50 g, Milk 100 ml".
		for(FeedDataOne feed : feedData)
		{
			String f = feed.getDescription();
			if(f != null && f.length() > 0)
			{
				if(descriptionString.length() > 0)
					descriptionString.append(", ");
				descriptionString.append(f);
			}
		}
		return descriptionString.toString();
	}
	
	public void deleteOneFeed(FeedDataOne data)
	{
		if(feedData != null)
			feedData.remove(data);
	}
	
	public int getFeedsCount()
	{
		return feedData == null ? 0 : feedData.size();
	}
	
	public boolean isDataCorrect()
	{
		boolean isDataCorrect = true;
		// A missing date or an empty list fails before any item is checked; otherwise every item
		// must pass FeedDataOne.isDataCorrect.
		if(getDate() == null || feedData == null || feedData.size() <= 0)
			isDataCorrect = false;
		if(isDataCorrect)
			for(FeedDataOne feedDataOne : feedData)
				if(!feedDataOne.isDataCorrect())
				{
					isDataCorrect = false;
					break;
				}
		return isDataCorrect;
	}

	public boolean isAnyFeedDataPresent()
	{
		boolean isFeadDataPresent = false;
		for(FeedDataOne feadData : feedData)
			if(feadData.isAnyDataPresent())
			{
				isFeadDataPresent = true;
				break;
			}
		return isFeadDataPresent;
	}
	
	public void clearAllData()
	{
		// Replaces the list rather than clearing it, so any list handed out earlier is not
		// emptied. The date returns to null, after which isDataCorrect is false.
		feedData = new ArrayList<FeedDataOne>();
		setDate(null);
	}

	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeList(feedData);
	}

	@Override
	public String getActionDelete()
	{
		return "delweaning";
	}

	@Override
	public String getDateTag()
	{
		return "eatDateTime";
	}

	@Override
	public String getStringForSave(boolean isNewData)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(Requests.encodeParam("action", isNewData ? "addweaning" : "editweaning"));
		// The id is sent only when editing an existing record.
		if(!isNewData)
			stringBuilder.append(Requests.encodeParam("id", String.valueOf(getId())));
		stringBuilder.append(Requests.encodeParam("date", BaseUtils.getStringFromDateDDMMYYYYHM(getDate())));
		// Items are numbered from 1 in the parameter names. Example: the item at position 0 with
		// idEat 7, value 50 and text measure "g" yields food[1]=7, quantity[1]=50 and
		// mesuretitle[1]=g, each passed through Requests.encodeParam.
		for(int i = 0; i < feedData.size(); i++)
		{
			FeedDataOne data = feedData.get(i);
			if(data.idEat >= 0)
				stringBuilder.append(Requests.encodeParam("food[" + (i + 1) + "]", String.valueOf(data.idEat)));
			else
				stringBuilder.append(Requests.encodeParam("title[" + (i + 1) + "]", data.name));
			stringBuilder.append(Requests.encodeParam("quantity[" + (i + 1) + "]", String.valueOf(data.value)));
			if(data.idMeasure >= 0)
				stringBuilder.append(Requests.encodeParam("mesure[" + (i + 1) + "]", String.valueOf(data.idMeasure)));
			else
				stringBuilder.append(Requests.encodeParam("mesuretitle[" + (i + 1) + "]", String.valueOf(data.eatMeasure)));
		}
		
		return stringBuilder.toString();
	}

	@Override
	public int getIconID()
	{
		return R.drawable.ic_feed_list;
	}

	@Override
	public String getMainCaption()
	{
		return MyBabyApp.getApplication().getString(R.string.l_statistic_list_feed_caption);
	}

	@Override
	public String getMainSubCaption()
	{
		return getEventCaption1ForTimelineStr();
	}

	@Override
	public String getDescription()
	{
		return getEatDescription();
	}
	
	@Override
	public boolean isShowMoreArrow()
	{
		return true;
	}

	@Override
	public String getSubDescription()
	{
		return null;
	}
	
	private FeedDataOne getFirstDish()
	{
		FeedDataOne data = null;
		if(feedData != null && feedData.size() > 0)
			data = feedData.get(0);
		return data;
	}
	
	@Override
	public String getEventCaption1ForTimelineStr()
	{
		return BaseUtils.getStringFromDateDDMMYYYYHM(getDate());
	}

	@Override
	public String getEventCaption2ForTimelineStr()
	{
		return MyBabyApp.getApplication().getString(R.string.l_timeline_feeding_eat_caption2);
	}

	@Override
	public String getEventDescriptionForTimelineStr()
	{
		return getEatDescription();
	}

	@Override
	public int getEventTypeIconImageResourceId()
	{
		return R.drawable.ic_action_food;
	}
	
	public static final Parcelable.Creator<FeedsData> CREATOR = new Parcelable.Creator<FeedsData>()
	{
		public FeedsData createFromParcel(Parcel in)
		{
			return new FeedsData(in);
		}

		public FeedsData[] newArray(int size)
		{
			return new FeedsData[size];
		}
	};
}
