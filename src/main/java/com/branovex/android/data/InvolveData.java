/*
 * Represents an INVOLVED timeline item holding an image URL, a caption and a text, each text field
 * with its own colour. It also holds a link URL and four integer action and link fields. Its
 * timeline overrides show the date without time as caption 1, the caption as caption 2, the text
 * as the description, and the image URL as the icon source. It is parcelled after the EventData
 * fields in a fixed order.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

public class InvolveData extends EventData
{
	private String imageUrl;
	private String caption;
	/**
	 * The public constructor starts both colours from resource defaults; the Parcel constructor
	 * overwrites them with the stored values.
	 */
	private int captionColorInv = MyBabyApp.getColorResource(R.color.defaultEventCaptionColor);
	private String text;
	private int textColorInv = MyBabyApp.getColorResource(R.color.defaultEventDescriptionColor);
	private String linkUrl;
	/**
	 * -1 marks each of these as unset; this class only stores and returns them.
	 */
	private int action = -1, lent_action = -1, link_event_type = -1, link_event_id = -1;
	
	public InvolveData()
	{
		super(EventType.TypeEvent.INVOLVED);
	}
	/**
	 * Reads fields after the superclass fields, in the same order writeToParcel writes them; the
	 * two methods must change together.
	 */
	private InvolveData(Parcel in)
	{
		super(in);
		imageUrl = in.readString();
		caption = in.readString();
		captionColorInv = in.readInt();
		text = in.readString();
		textColorInv = in.readInt();
		linkUrl = in.readString();
		action = in.readInt();
		lent_action = in.readInt();
		link_event_type = in.readInt();
		link_event_id = in.readInt();
	}
	
	/**
	 * A null caption or text is shown as an empty string, while getLinkUrl and getImageUrl pass
	 * null through.
	 */
	private String getCaption()
	{
		return caption == null ? "" : caption;
	}
	
	public String getText()
	{
		return text == null ? "" : text;
	}
	
	public String getLinkUrl()
	{
		return linkUrl;
	}
	
	private String getImageUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
	
	public void setCaptionColor(int captionColorInv)
	{
		this.captionColorInv = captionColorInv;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTextColor(int textColorInv)
	{
		this.textColorInv = textColorInv;
	}
	
	public void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(imageUrl);
		dest.writeString(caption);
		dest.writeInt(captionColorInv);
		dest.writeString(text);
		dest.writeInt(textColorInv);
		dest.writeString(linkUrl);
		dest.writeInt(action);
		dest.writeInt(lent_action);
		dest.writeInt(link_event_type);
		dest.writeInt(link_event_id);
	}
	
	@Override
	public String getEventCaption1ForTimelineStr()
	{
		// Uses the date-only format, unlike FeedsData, whose caption also includes hours and
		// minutes.
		return BaseUtils.getStringFromDateDDMMYYYY(getDate());
	}
	
	@Override
	public String getEventCaption2ForTimelineStr()
	{
		return getCaption();
	}
	
	@Override
	public String getEventDescriptionForTimelineStr()
	{
		return getText();
	}
	
	@Override
	public String getEventTypeIconImageURI()
	{
		return getImageUrl();
	}
    
	@Override
	public int getEventColorCaption()
	{
		return captionColorInv;
	}
	
	@Override
	public int getEventColorDescription()
	{
		return textColorInv;
	}

	@Override
	public int getEventTypeIconImageResourceId()
	{
		// A fixed drawable, separate from the image URL returned by getEventTypeIconImageURI.
		return R.mipmap.icon_main_round;
	}
	
	public int getInvolveAction()
	{
		return action;
	}

	public void setInvolveAction(int action)
	{
		this.action = action;
	}

	public int getLentAction()
	{
		return lent_action;
	}

	public void setLentAction(int lent_action)
	{
		this.lent_action = lent_action;
	}

	public int getLinkEventType()
	{
		return link_event_type;
	}

	public void setLinkEventType(int link_event_type)
	{
		this.link_event_type = link_event_type;
	}

	public int getLinkEventID()
	{
		return link_event_id;
	}

	public void setLinkEventID(int link_event_id)
	{
		this.link_event_id = link_event_id;
	}

	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<InvolveData> CREATOR = new Parcelable.Creator<InvolveData>()
	{
		public InvolveData createFromParcel(Parcel in)
		{
			return new InvolveData(in);
		}

		public InvolveData[] newArray(int size)
		{
			return new InvolveData[size];
		}
	};
}
