/*
 * Holds the seven text fields of one message, fixed at construction and never changed.
 */
package com.valvato.app.sammydress.mode;

/**
 * A message of the user's message list.
 */
public class MessageBean {
    private final String picture;
    private final String content;
    private final String id;
    private final String title;
    private final String addTime;
    private final String issueTime;
    private final String isView;

    /**
     * id, addTime and isView are stored but have no getter, so callers can read back only picture,
     * content, title and issueTime.
     */
    public MessageBean(String picture, String content, String id, String title, String addTime, String issueTime, String isView) {
        this.picture = picture;
        this.content = content;
        this.id = id;
        this.title = title;
        this.addTime = addTime;
        this.issueTime = issueTime;
        this.isView = isView;
    }

    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getIssueTime() {
        return issueTime;
    }
}
