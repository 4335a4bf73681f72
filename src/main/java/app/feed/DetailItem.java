/*
 * Immutable value for one main-list row: every field is public final and set once, so a reload has
 * to build new instances.
 */
package app.feed;

import android.graphics.drawable.Drawable;

/**
 * One row of the main list: a section (id 6 to 15, the fragment type ids), its texts and icon,
 * the time of its last fetch and its count of unread events.
 */
public final class DetailItem {
    public final int id;
    public final String title;
    public final String subtitle;
    public final Drawable icon;
    /**
     * Milliseconds since the epoch; DetailSection.getNote treats zero or less as never fetched.
     */
    public final long accessTime;
    public final int unreadCount;

    public DetailItem(int id, String title, String subtitle, Drawable icon, long accessTime, int unreadCount) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.accessTime = accessTime;
        this.unreadCount = unreadCount;
    }
}
