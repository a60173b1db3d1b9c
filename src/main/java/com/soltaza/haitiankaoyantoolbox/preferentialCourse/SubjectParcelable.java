/*
 * Carries a list of course rows between activities as a Parcelable: writeToParcel writes the list
 * with writeList and CREATOR reads it back with readArrayList into a new instance.
 */
package com.soltaza.haitiankaoyantoolbox.preferentialCourse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectParcelable implements Parcelable{
	public ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	
	public SubjectParcelable(ArrayList<HashMap<String, String>> arrayList2){
		setArrayList(arrayList2);
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(getArrayList());
	}
	
	public static final Parcelable.Creator<SubjectParcelable> CREATOR = new Creator<SubjectParcelable>(){

		public SubjectParcelable createFromParcel(Parcel source) {
			// The null passed here is replaced on the next line by the list read from the parcel.
			SubjectParcelable subjectParcelable = new SubjectParcelable(null);
			// The loader of ArrayList is the boot loader, which can load the HashMap and String
			// values read back.
			subjectParcelable.arrayList = source.readArrayList(ArrayList.class.getClassLoader());
			return subjectParcelable;
		}

		public SubjectParcelable[] newArray(int size) {
			return null;
		}

	};

	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
	
}
