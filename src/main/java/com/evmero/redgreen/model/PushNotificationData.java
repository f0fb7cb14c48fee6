/*
 * Immutable once built: all three fields are final, so changing a notification means building a
 * new object.
 */
package com.evmero.redgreen.model;

/**
 * One received push message as the notifications table keeps it: its text, its arrival time in
 * epoch seconds as text (also the key the list uses to remove it), and its notification id.
 */
public class PushNotificationData {

    private final String desc;
    /**
     * Kept as text, so comparing two values as strings orders them correctly only while both have
     * the same number of digits.
     */
    private final String timestamp;
    private final int id;

    public PushNotificationData(String desc, String timestamp, int id) {
        this.desc = desc;
        this.timestamp = timestamp;
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }
}
