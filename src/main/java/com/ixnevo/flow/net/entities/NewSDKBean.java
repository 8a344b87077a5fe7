/*
 * Feed article model filled by Gson from the server's JSON. It also has three transient fields,
 * which Gson skips and the app sets itself: the formatted display time, the read flag and the
 * last-read marker.
 */
package com.ixnevo.flow.net.entities;

import java.util.List;

/**
 * One article of the feed, or the "last read" marker row when lastReadItem is set.
 */
public class NewSDKBean {
    private String id;
    private int sid;
    private int atype;
    private String title;
    private String url;
    /**
     * When GsonTypeAdapter is registered, a JSON null here arrives as an empty list.
     */
    private List<Cover> covers;
    private Author author;
    private int commentCount;
    /** Epoch milliseconds. */
    private long publishTime;
    /**
     * Not read from JSON, so it is null after parsing until set, for instance from
     * TimeUtils.formatDisplayTime(getPublishTime()).
     */
    private transient String displayTime;
    /**
     * False on every newly parsed object; this class keeps no read state across fetches.
     */
    private transient boolean read;
    private transient boolean lastReadItem;

    public String getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public int getAtype() {
        return atype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<Cover> getCovers() {
        return covers;
    }

    public Author getAuthor() {
        return author;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isLastReadItem() {
        return lastReadItem;
    }

    public void setLastReadItem(boolean lastReadItem) {
        this.lastReadItem = lastReadItem;
    }

    /**
     * Only a cover's image URL is read; Gson ignores the other JSON fields.
     */
    public static class Cover {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Author {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
