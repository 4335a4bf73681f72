/*
 * Immutable record of one notification: a read flag and the strings type, msgId, url, issueTime
 * and body, all fixed at construction.
 */
package app.notifications;

public final class NotificationItem {
    public final boolean read;
    public final String type;
    public final String msgId;
    public final String url;
    public final String issueTime;
    public final String body;

    public NotificationItem(final boolean read,String type,String msgId,String url, String issueTime,String body) {
        this.read=read;
        this.type=type;
        this.msgId=msgId;
        this.url=url;
        this.issueTime=issueTime;
        this.body=body;
    }
}
