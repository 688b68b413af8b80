/*
 * Carries a chat message as seven strings. writeToParcel writes them in a fixed order and the
 * Parcel constructor reads them back in that same order, so a new field must go into the same
 * place in both methods. CREATOR is the static factory Android looks up to rebuild instances.
 */
package com.obtavan.gamesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message handed to the push service in a Bundle, so Parcelable. fname and c are the sender's
 * name and the text, pname the game package, ext the topic to bind.
 */
public class PushMsgModel implements Parcelable {

	String fname = "";
	String c = "";
	String toid = "";
	String fromid = "";
	String time = "";
	String pname = "";
	String ext = "";

	/**
	 * The public constructor leaves every field as "". The Parcel one replaces all seven, setting
	 * any field to null if null was written.
	 */
	public PushMsgModel() {
	}

	PushMsgModel(Parcel in) {
		fname = in.readString();
		c = in.readString();
		toid = in.readString();
		fromid = in.readString();
		time = in.readString();
		pname = in.readString();
		ext = in.readString();
	}

	public String getFname() {
		return fname;
	}
	public String getC() {
		return c;
	}
	public String getToid() {
		return toid;
	}
	public String getFromid() {
		return fromid;
	}
	public String getTime() {
		return time;
	}
	public String getPname() {
		return pname;
	}
	public String getExt() {
		return ext;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written, so there are no special contents to
		// report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fname);
		dest.writeString(c);
		dest.writeString(toid);
		dest.writeString(fromid);
		dest.writeString(time);
		dest.writeString(pname);
		dest.writeString(ext);
	}

	public static final Parcelable.Creator<PushMsgModel> CREATOR = new Parcelable.Creator<PushMsgModel>() {
		@Override
		public PushMsgModel createFromParcel(Parcel in) {
			return new PushMsgModel(in);
		}
		@Override
		public PushMsgModel[] newArray(int size) {
			// Only allocates the array; every slot stays null until it is filled.
			return new PushMsgModel[size];
		}
	};
}
