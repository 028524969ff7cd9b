/*
 * Carries one answered question between activities as a Parcelable: lap, category, query, uri,
 * wiki, answer and points. A sender fills it through setters after the no-argument constructor.
 * writeToParcel flattens the fields, and CREATOR rebuilds an instance through the Parcel
 * constructor, which is how Result gets its list out of the Intent extras.
 */
package com.renralio.artgallery;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultData implements Parcelable {

    private String lap;
    private String category;
    private String query;
    private String uri;
    private String wiki;
    private String answer;
    /**
     * Points scored for this question; Result counts 10 possible points per entry when computing
     * the maximum.
     */
    private int points_p1;
        
    public String getLap() {
        return lap;
    }

    public String getCategory() {
        return category;
    }

    public String getQuery() {
        return query;
    }

    public String getUri() {
        return uri;
    }

	public String getWiki() {
        return wiki;
    }

	public String getAnswer() {
        return answer;
    }

    public void setLap(String lap) {
        this.lap=lap;
    }

    public void setCategory(String category) {
        this.category=category;
    }

    public void setQuery(String query) {
        this.query=query;
    }

    public void setUri(String uri) {
        this.uri=uri;
    }

	public void setWiki(String wiki) {
        this.wiki=wiki;
    }

	public void setAnswer(String answer) {
        this.answer=answer;
    }

	public int getPointsP1() {
        return points_p1;
    }


    public void setPointsP1(int points_p1) {
        this.points_p1=points_p1;
    }

	
	// Creating the Parcelable object from the Parcel
    public ResultData(Parcel source){
 
    	readFromParcel(source);
    }
    
    public ResultData(){
    }
 
    // Reading data back from the Parcel, in same order as written 
    // it uses the same constructor to create the object
    // the constructor is passing in the parcel
    private void readFromParcel(Parcel source){
    	
        lap = source.readString();
        category = source.readString();
        query = source.readString();
        uri = source.readString();
        wiki = source.readString();
        answer = source.readString();
        // The int comes last in both methods; moving a field in one method without the other
        // shifts every later read.
        points_p1 = source.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lap);
        dest.writeString(category);
        dest.writeString(query);
        dest.writeString(uri);
        dest.writeString(wiki);
        dest.writeString(answer);
        dest.writeInt(points_p1);
    }
    
    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }
    
	/**
	 * getParcelableArrayList finds this field by the name CREATOR and calls createFromParcel once
	 * for each element.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			
		public ResultData createFromParcel(Parcel in) {
			return new ResultData(in); 
		}
			
		// Lets the framework allocate typed arrays of this class.
		public ResultData[] newArray(int size) {
			return new ResultData[size];
		}
	};

}
