/*
 * Base class for a logged event. It adds an integer id to BaseEventData and supplies default
 * answers for every timeline, statistic-list, chart and save hook, which subclasses override as
 * they need. Parcelling writes the base fields first and the id after them, and subclasses append
 * their own fields after that. It also provides enums that turn stored ints back into screen
 * actions and results. Helper methods turn nested visit, treatment and photo lists into indexed
 * request parameters, either as encoded string pieces or as entries in a map.
 */
package com.branovex.android.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.eventsgui.ListStatisticEventItem;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class EventData extends BaseEventData implements ListStatisticEventItem, UncompletedEventData  {

	public EventData(Parcel pc) {
		super(pc);
		// The id is read after the base fields, to match writeToParcel, which writes it last.
		id = pc.readInt();		
	}
	
	public EventData(EventType.TypeEvent typeEven) {
		super(typeEven);
	}
	
	public EventType.TypeEvent getEventTypeForAdd() {
		// By default an event is added under its own current type; subclasses can return a
		// different type.
		return typeEvent;
	}

	public void addThisEventToEventsArray(ArrayList<EventData> evsArr) {
		evsArr.add(this);
	}	

	/**
	 * Stays -1 until setId sets it or the Parcel constructor restores it.
	 */
	private int id = -1;

	public int getId() {
		return id;
	}
	
	public void setId(int val) {
		id = val;
	}
	
	public Date getDate() {
		return super.getDate();
	}
	
	public int getEventColorCaption() {
		return MyBabyApp.getColorResource(R.color.defaultEventCaptionColor);
	}
	
	public int getEventColorDescription() {
		return MyBabyApp.getColorResource(R.color.defaultEventDescriptionColor);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(id);
	}

    public static final Parcelable.Creator<EventData> CREATOR = new Parcelable.Creator<EventData>() {

        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        public EventData[] newArray(int size) {
            return new EventData[size];
        }

    };

	public Map<String, String> getPostParamsForSave(boolean isNew) {
		// A null result here means no POST parameters by default; isSavedByPost also defaults to
		// false.
		return null;
	}	

	public String getEventCaption1ForTimelineStr() {
		return "";
	}
	
	public String getEventCaption2ForTimelineStr() {
		return "";
	}
	
	public String getEventDescriptionForTimelineStr() {
		return "";
	}
	
	public boolean isBoldTextDescription() {
		return false;
	}
	
	public int getEventTypeIconImageResourceId() {
		return -1;
	}
	
	public int getIconID() {
		return R.drawable.icon;
	}
	
	public String getEventTypeAddonImageURI() {
		return null;
	}

	public boolean isShowVideoPlayButton() {
		return false;
	}
	
	public String getEventTypeIconImageURI() {
		return null;
	}
	
    public String getStringForSave(boolean isNew) {
		return "";
	}
	
    @Override
    public String getStringForSave() {
        // The no-argument form always saves as a new event.
        return getStringForSave(true);
    }
	
    public Map<String, String> getPostParamsForSave() {
        return getPostParamsForSave(true);
    }
    
    public boolean isSavedByPost() {
    	return false;
    }
    
    public String getMainCaption() {
    	return null;
    }

    public String getMainSubCaption() {
    	return null;
    }

    public String getDescription() {
    	return null;
    }

    public String getSubDescription() {
    	return null;
    }
    
    public boolean isShowMoreArrow() {
    	return false;
    }
    
	public String getDateTag() {
		return "";
	}
	
    public boolean isNotCompletedEvent() {
    	return false;
    }
    
    String getChatBarDescription() {
    	return null;
    }

    public int getChatIntValue() {   
    	// Integer.MIN_VALUE marks that an event has no integer chart value.
    	return Integer.MIN_VALUE; 
    }

    double getChatDoubleValue() {
        // NaN marks that an event has no decimal chart value.
        return Double.NaN;
    }
 
    String getChatPodpValue() {
        return Utils.getHMString(getDate());
    }
    
	public Date getChartDate() {
		return getDate();
	}   

	public int describeContents() {
        return 0;
	}
	
	public enum EventAction {
		ACTION_ADD_NEW_EVENT(0),
		ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE(1),
		ACTION_VIEW_EVENT_ONLY_(2),
		ACTION_EDIT_EVENT_(3);
		
		private final int index;

		EventAction(int i_i) {
			index = i_i;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Maps 1, 2 and 3 to their actions; 0 and any other int fall back to ACTION_ADD_NEW_EVENT.
		 */
		public static EventAction get(int i) {
			switch(i) {
			    case 1:
				    return ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE;
			    case 2:
				    return ACTION_VIEW_EVENT_ONLY_;
			    case 3:
				    return ACTION_EDIT_EVENT_;
			    default:
			    	return ACTION_ADD_NEW_EVENT;
			}
		}
	};  
	
	public enum EventActionResult {
		ACTION_RESULT_ADD_NEW_EVENT(0),
		ACTION_RESULT_EDIT_EVENT(1),
		ACTION_RESULT_DELETE_EVENT(2),
		ACTION_RESULT_REQUEST_EDIT_EVENT(3),
		ACTION_RESULT_NEED_ADD_NEW_EVENT(4),
		ACTION_RESULT_UNKNOWN(5);
		
		private final int index;

		EventActionResult(int i_i) {
			index = i_i;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Maps 0 to 4 to their results; any other int gives ACTION_RESULT_UNKNOWN.
		 */
		public static EventActionResult get(int i) {
			switch(i) {
			    case 0:
				    return ACTION_RESULT_ADD_NEW_EVENT;
			    case 1:
				    return ACTION_RESULT_EDIT_EVENT;
			    case 2:
				    return ACTION_RESULT_DELETE_EVENT;
			    case 3:
				    return ACTION_RESULT_REQUEST_EDIT_EVENT;
			    case 4:
				    return ACTION_RESULT_NEED_ADD_NEW_EVENT;
			    default:
			    	return ACTION_RESULT_UNKNOWN;
			}
		}
	};  
	
	public String getIdFieldDelete() {
		return "id";
	}
	
	public String getActionDelete() {
		return null;
	}
	
	/**
	 * Writes each visit under keys indexed by its list position, such as doctorfio[0] and
	 * visitdate[0]. A null list adds nothing.
	 */
	void appendVisitsToDoctor(StringBuilder stb, ArrayList<VisitToDoctorData> visitsArray) {
		if (visitsArray != null) 
			for (int i = 0; i < visitsArray.size(); i++) {
				stb.append(Requests.encodeParam("doctorfio[" + i + "]", visitsArray.get(i).fio)); 
				// A speciality id of zero or more is sent as doctortype; a negative id sends the
				// free-text speciality as doctortypetitle.
				if (visitsArray.get(i).idSpeciality >= 0)
					stb.append(Requests.encodeParam("doctortype[" + i + "]", String.valueOf(visitsArray.get(i).idSpeciality)));
				else
					stb.append(Requests.encodeParam("doctortypetitle[" + i + "]", visitsArray.get(i).speciality)); 
				stb.append(Requests.encodeParam("visitdate[" + i + "]", visitsArray.get(i).getDateTimeForSaveString())); 
			}
	}
	
	/**
	 * Builds the same keys as the StringBuilder overload, but as map entries.
	 */
	void appendVisitsToDoctor(Map<String, String> params, ArrayList<VisitToDoctorData> visitsArray) {
		if (visitsArray != null) 
			for (int i = 0; i < visitsArray.size(); i++) {
				params.put("doctorfio[" + i + "]", visitsArray.get(i).fio); 
				if (visitsArray.get(i).idSpeciality >= 0)
					params.put("doctortype[" + i + "]", String.valueOf(visitsArray.get(i).idSpeciality));
				else
					params.put("doctortypetitle[" + i + "]", visitsArray.get(i).speciality); 
				params.put("visitdate[" + i + "]", visitsArray.get(i).getDateTimeForSaveString()); 
			}
	}
	
	/**
	 * Only title and type are written here; treatment photos are added only by the map overload.
	 */
	void appendHealings(StringBuilder stb, ArrayList<HealingData> healings) {
		if (healings != null)
			for (int i = 0; i < healings.size(); i++) {
				stb.append(Requests.encodeParam("treatmenttitle[" + i + "]", healings.get(i).drugName)); 
				stb.append(Requests.encodeParam("treatmenttype[" + i + "]", healings.get(i).typeUse));
			}
	}
	
	void appendHealings(Map<String, String> params, ArrayList<HealingData> healings) {
		int photoCnt = 0;
		
		if (healings != null)
			for (int i = 0; i < healings.size(); i++) {
				params.put("treatmenttitle[" + i + "]", healings.get(i).drugName); 
				params.put("treatmenttype[" + i + "]", healings.get(i).typeUse);
				
				// The photo counter restarts for each treatment and goes up only when a photo is
				// added. For treatment 1 with three photos where the second cannot be loaded, the
				// keys are treatment_photo0[1] and treatment_photo1[1].
				if ((healings.get(i).photosURI != null) && (healings.get(i).photosURI.length > 0)) {
                    photoCnt = 0;
                    for (PhotoURI currURI : healings.get(i).photosURI) {
                        if (appendOnePhoto("treatment_photo" + photoCnt + "[" + i + "]", params, currURI))
                           photoCnt++;
                    }
                }    
			}
	}
	
    private boolean appendOnePhoto(String keyStr, Map<String, String> params, Uri currURI) {
        boolean addedFlag = false;
        // The photo is skipped, and false is returned, when no bitmap can be loaded from the URI.
        Bitmap bitm = BaseMyBabyActivity.getBitmapFromUri(currURI, MyBabyApp.getApplication().getApplicationContext());
        if (bitm != null) {
            params.put(keyStr, BaseUtils.getStringImage(bitm));
            addedFlag = true;
        }
        
        return addedFlag;
    }
    
    public void appendPhotos(Map<String, String> params, Uri[] photosURI) {
        int photoCount = 0;
        
        // Keys are numbered only over photos that load, so photo[0], photo[1] and onward stay
        // contiguous.
        if ((photosURI != null) && (photosURI.length > 0))
            for (Uri currURI : photosURI)
                if (appendOnePhoto("photo[" + photoCount + "]", params, currURI))
                    photoCount++;
    }

    private boolean appendOnePhoto(String keyStr, Map<String, String> params, PhotoURI pictureURI) {
        boolean addedFlag = false;
        
        Bitmap bitm = null;
        // A local URI takes priority. If it is set but gives no bitmap, loadedBitmap is not tried
        // and the photo is skipped.
        if (pictureURI.localURI != null)
            bitm = BaseMyBabyActivity.getBitmapFromUri(pictureURI.localURI, MyBabyApp.getApplication().getApplicationContext());
        else 
        	bitm = pictureURI.loadedBitmap;
        
        if (bitm != null) {
            params.put(keyStr, BaseUtils.getStringImage(bitm));
            addedFlag = true;
        }
        
        return addedFlag;
    }
    
    void appendPhotos(Map<String, String> params, PhotoURI[] photosURI) {
        int photoCount = 0;
        
        // Numbers keys the same way as the Uri overload, counting only PhotoURI entries that give
        // a bitmap.
        if ((photosURI != null) && (photosURI.length > 0))
            for (PhotoURI currURI : photosURI)
                if (appendOnePhoto("photo[" + photoCount + "]", params, currURI))
                    photoCount++;
    }
	
}
