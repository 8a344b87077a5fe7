/*
 * Holds one feed channel's id and tab title and carries it across Android parcels, so lists of
 * channels can travel in intent extras and fragment arguments. The constructors turn a null id or
 * title into an empty string, while the setters store whatever they are given, null included.
 */
package com.ixnevo.flow.rozfeed;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedChannelTab implements Parcelable {

    private String channelId;
    private String title;

    public FeedChannelTab() {
        this(null, null);
    }

    public FeedChannelTab(String channelId) {
        this(channelId, null);
    }

    public FeedChannelTab(String channelId, String title) {
        this.channelId = channelId == null ? "" : channelId;
        this.title = title == null ? "" : title;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The read side must take the two strings in this same order: id first, then title.
        parcel.writeString(channelId);
        parcel.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected FeedChannelTab(Parcel parcel) {
        this.channelId = parcel.readString();
        this.title = parcel.readString();
    }

    public static final Parcelable.Creator<FeedChannelTab> CREATOR = new Creator<FeedChannelTab>() {
        @Override
        public FeedChannelTab createFromParcel(Parcel parcel) {
            // Builds through the no-argument constructor and then the setters, so a null string
            // read from the parcel stays null here instead of becoming empty.
            FeedChannelTab channelTab = new FeedChannelTab();
            channelTab.setChannelId(parcel.readString());
            channelTab.setTitle(parcel.readString());
            return channelTab;
        }

        @Override
        public FeedChannelTab[] newArray(int size) {
            return new FeedChannelTab[size];
        }
    };

}
