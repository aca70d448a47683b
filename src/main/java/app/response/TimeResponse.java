/*
 * Gson-mapped reply with one time value kept as an unparsed string.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

public class TimeResponse{

	@SerializedName("time")
	private String time;

	public String getTime(){
		return time;
	}
	public void setTime(String time){
		this.time = time;
	}
	@Override
	public String toString(){
		return 
				"ClassPojo [time = "+time+"]";
	}

}
