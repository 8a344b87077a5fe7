/*
 * An immutable event value carried by EventBus: a type string and a channel id, with the channel
 * id also handed out as the generic data.
 */
package com.ixnevo.flow.common.event;

/**
 * An event posted through {@link EventBus}. Its data is the channel id, so an event that already
 * names a channel is not forwarded again.
 */
public class BusEvent {
    private final String type;
    private final String channelId;
    private final Object data;
    private int position;

    public BusEvent(String type, String channelId) {
        this.type = type;
        this.channelId = channelId;
        this.data = channelId;
    }

    public String getType() {
        return type;
    }

    /** Same value as {@link #getType()}. */
    public String getAction() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public int getPosition() {
        return position;
    }
}
