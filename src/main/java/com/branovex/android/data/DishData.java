/*
 * Holds one dish: its id, its name and the id of its unit of measure, with -1 marking an unset id.
 * The measure name is looked up through the application by that id, and the object is passed as a
 * Parcelable.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;

public class DishData implements Parcelable {
	public int id;
	public String name;
	public int idMeasure;
	public DishData(){
		id = -1;
		name = null;
		idMeasure = -1;
	}	
	public DishData(int id, String name, int idMeasure){
		this.id = id;
		this.name = name;
		this.idMeasure = idMeasure;
	}
	public String getNameString(){
		return name == null ? "" : name;
	}
	/**
	 * Returns an empty string when the application has no measure for idMeasure or that measure
	 * has no name.
	 */
	public String getMeasureNameString(){
		MeasureData measure = MyBabyApp.getApplication().getMeasureById(idMeasure);
		return measure == null || measure.name == null ? "" : measure.name;
	}	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeInt(idMeasure);
	}
	public static final Parcelable.Creator<DishData> CREATOR = new Parcelable.Creator<DishData>() {
		public DishData createFromParcel(Parcel in) {
			return new DishData(in);
		}

		public DishData[] newArray(int size) {
			return new DishData[size];
		}
		
	};
	/**
	 * Reads id, name and idMeasure in the same order writeToParcel writes them.
	 */
	public DishData(Parcel in){
		id = -1;
		name = null;
		idMeasure = -1;
		id = in.readInt();
        name = in.readString();
        idMeasure = in.readInt();
	}
}
