package app.notifications;

/**
 * Immutable holder for one notification row. All fields are final and may be null as passed.
 */
public final class NotificationItem {
    public final boolean important;
    public final String title;
    public final String body;
    public final String date;
    public final String category;
    public final String url;

    public NotificationItem(final boolean important,String title,String body,String date, String category,String url) {
        this.important=important;
        this.title=title;
        this.body=body;
        this.date=date;
        this.category=category;
        this.url=url;
    }
}
