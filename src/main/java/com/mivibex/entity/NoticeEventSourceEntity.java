package com.mivibex.entity;

import com.mivibex.adapter.BVCU_Event_Source;

import java.io.Serializable;

/**
 * One event-source notice: the device that raised it, its name, when it came (HH:mm:ss) and the
 * event itself. Passed between screens as an intent extra.
 */
public class NoticeEventSourceEntity implements Serializable {
    private String id;
    private String name;
    private String time;
    private BVCU_Event_Source source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public BVCU_Event_Source getSource() {
        return source;
    }

    public void setSource(BVCU_Event_Source source) {
        this.source = source;
    }
}
