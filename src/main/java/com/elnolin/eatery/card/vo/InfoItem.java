/*
 * Read-only message entry with a severity level (1 info, 2 warn, 3 error) and a text, stamped with
 * the time it was created.
 */
package com.elnolin.eatery.card.vo;

import com.elnolin.eatery.card.utils.DateUtils;

import java.util.Date;

public class InfoItem {
    public static final short LEVEL_INFO = 1;
    public static final short LEVEL_WARN = 2;
    public static final short LEVEL_ERROR = 3;

    private short level;
    private String time;
    private String message;

    public InfoItem(short level, String message) {
        this.level = level;
        // The time is captured once, formatted with DateUtils.SHORT_TIME_FORMAT, and never changes
        // because no setters exist.
        time = DateUtils.SHORT_TIME_FORMAT.format(new Date());
        this.message = message;
    }

    public short getLevel() {
        return level;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
