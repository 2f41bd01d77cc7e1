/*
 * A plain holder for one topic. participate and gather are Strings, so a caller that sums or
 * compares them must parse them first. Every setter stores its value unchecked.
 */
package com.zalvolio.wyh.model.post;

/**
 * A post topic with its participant and post counts.
 */
public class PostTopic {
    private String id;
    private String name;
    private String participate;
    private String gather;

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

    public String getParticipate() {
        return participate;
    }

    public void setParticipate(String participate) {
        this.participate = participate;
    }

    public String getGather() {
        return gather;
    }

    public void setGather(String gather) {
        this.gather = gather;
    }
}
