/*
 * Manages titled reminder events in the device calendar through the CalendarContract provider.
 * calendarId looks up the app's local calendar by account name and creates it as a sync adapter
 * when it is absent. insertEvent deletes any event with the same title before inserting the new
 * event and its alert reminder, so each title has at most one event as long as only this class
 * writes them. queryEventTime and deleteEvent match on the title alone, across all calendars.
 */
package utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sign-in reminders in the device calendar, one event per title, on a local calendar of the app.
 */
public class CalendarUtils {
    /**
     * Serves as the calendar's name, account name, display name and owner, and as the key used to
     * find it again.
     */
    private static final String ACCOUNT = "ydcy";

    private static long calendarId(Context context) {
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT}, null)) {
            // An existing calendar for this account is reused, so repeated inserts never create
            // more calendars.
            if (c != null && c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.NAME, ACCOUNT);
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        v.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may create a calendar, so the URI marks the caller as one and names
        // the local account it writes for.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        Uri created = context.getContentResolver().insert(uri, v);
        // -1 signals a failed insert, and insertEvent then does nothing.
        return created == null ? -1 : ContentUris.parseId(created);
    }

    public static void deleteEvent(Context context, String title) {
        // Deletes every event with this title on any calendar, not only on this app's calendar.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE + "=?", new String[]{title});
    }

    /** The start of the event with this title, or 0 when there is none. */
    public static long queryEventTime(Context context, String title) {
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART}, CalendarContract.Events.TITLE + "=?", new String[]{title}, null)) {
            // With several matches the first row returned wins; 0 covers both no match and a null
            // cursor.
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Puts the event with this title at the given time (replacing one already there), with a
     * reminder previousDate days ahead; repeating daily until endDate when isRepeat is 1.
     */
    public static void insertEvent(Context context, String title, String description, long reminderTime, long endDate, int previousDate, int isRepeat) {
        long calendar = calendarId(context);
        // When no calendar can be had, nothing is deleted, so an old event survives the failed
        // call.
        if (calendar < 0) return;
        // Removing the old event first keeps one event per title when the time changes.
        deleteEvent(context, title);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DESCRIPTION, description);
        v.put(CalendarContract.Events.DTSTART, reminderTime);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        v.put(CalendarContract.Events.HAS_ALARM, 1);
        if (isRepeat == 1) {
            // A repeating event must give DURATION instead of DTEND; ten minutes matches the
            // length of the one-off case.
            v.put(CalendarContract.Events.DURATION, "PT10M");
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // UNTIL must be a UTC date-time in this basic format, hence the UTC formatter; endDate
            // is in epoch milliseconds.
            v.put(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=" + utc.format(endDate));
        } else {
            // 10 * 60 * 1000 is ten minutes in milliseconds.
            v.put(CalendarContract.Events.DTEND, reminderTime + 10 * 60 * 1000);
        }
        Uri event = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        if (event == null) return;
        ContentValues r = new ContentValues();
        r.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(event));
        // The reminder fires this many minutes before the start: previousDate 1 gives 1440, and 0
        // alerts at the start time.
        r.put(CalendarContract.Reminders.MINUTES, previousDate * 24 * 60);
        r.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, r);
    }
}
