package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.App;
import net.lordarel.helpers.DateUtil;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Versions;
import net.lordarel.models.DataRow;

import org.jsoup.Jsoup;

/**
 * Add tour events to the OS Calendar.
 */
public class CalendarHelper
{
    /** Log tag. */
    public static final String TAG = CalendarHelper.class.getName();

    /** Content resolver. */
    private final ContentResolver cr;

    /** Uri to the events path. */
    private final Uri uri;

    /**
     * Constructor.
     *
     * @param activity Context for content resolver.
     */
    public CalendarHelper(final Activity activity)
    {
        cr = activity.getContentResolver();
        // Every query, insert and delete in this class goes through this one events table of the
        // platform calendar provider.
        uri = Uri.parse("content://com.android.calendar/events");
    }

    /**
     * Add all events to calendar.
     *
     * @param items List of events.
     */
    public void addAll(final List<DataRow> items)
    {
        // Counts only rows that were actually inserted, so rows that are skipped as duplicates or
        // have no usable time are left out, and the toast can report 0.
        int count = 0;

        for (DataRow item: items)
        {
            if (insert(item))
            {
                count++;
            }
        }

        MoroToast.makeText(String.format(
            App.get().getString(R.string.added_to_calendar), count), 1);
    }

    /**
     * Add a single event to calendar.
     *
     * @param item Event data.
     */
    public void add(final DataRow item)
    {
        // The toast appears only when an event was inserted. A duplicate or a failed insert stays
        // silent.
        if (insert(item))
        {
            MoroToast.makeText(String.format(
                App.get().getString(R.string.added_to_calendar), "1"), 1);
        }
    }

    /**
     * Insert an event into the calendar.
     *
     * @param item Event data.
     *
     * @return TRUE/FALSE based on successful addition to calendar.
     */
    private boolean insert(final DataRow item)
    {
        try
        {
            // A null result means the timestamp gave no event time. Nothing is inserted and false
            // is returned.
            final Long startTime = DateUtil.getEventTime(
                item.getValue(R.string.K_TIMESTAMP));

            if (startTime != null)
            {
                final ContentValues eventValues = new ContentValues();
                final String eventTitle = Strings.build(new String[]
                {
                    item.getValue(R.string.K_CITY),
                    " ",
                    item.getValue(R.string.K_STATE)
                });
                // Events last two hours.
                final Long endDate = startTime + 7200000L;
                // Jsoup strips any HTML markup from the body, so the calendar description holds
                // plain text only.
                final String description = Jsoup.parse(
                    item.getValue(R.string.K_BODY)).text();

                eventValues.put("calendar_id", 1);
                eventValues.put("title", eventTitle);
                eventValues.put("description", description);
                eventValues.put(
                    "eventLocation",
                    Strings.build(new String[]
                    {
                        item.getValue(R.string.K_VENUE),
                        " ",
                        item.getValue(R.string.K_ADDRESS)
                    }));
                eventValues.put("dtstart", startTime);
                eventValues.put("dtend", endDate);
                eventValues.put("eventStatus", 1);
                eventValues.put("hasAlarm", 1);
                eventValues.put("hasAlarm", 1);
                eventValues.put("hasAlarm", 1);

                if (Versions.preICS())
                {
                    eventValues.put("visibility", 3);
                    eventValues.put("transparency", 0);
                }
                else
                {
                    eventValues.put("eventTimezone", "America/Los_Angeles");
                }

                // Filters on start time only. The title is compared in Java below, so a duplicate
                // needs both the same start and the same title.
                final Cursor eventCursor = cr.query(
                    uri,
                    new String[]
                    {
                        "title",
                        "dtstart"
                    },
                    "dtstart=" + startTime,
                    null,
                    "title ASC");

                if (eventCursor != null)
                {
                    // Skip the insert if an event with the same title already starts at this time.
                    while (eventCursor.moveToNext())
                    {
                        final String title = eventCursor.getString(0);

                        if (eventTitle.equals(title))
                        {
                            return false;
                        }
                    }

                    cr.insert(uri, eventValues);
                }
                else
                {
                    // With no cursor there is no duplicate check, and the event is inserted
                    // directly.
                    cr.insert(uri, eventValues);
                }

                return true;
            }
        }
        catch (Exception e)
        {
            // Any exception from parsing or from the provider is logged and turns into a false
            // result.
            Log.e(TAG, "", e);
        }

        return false;
    }

    /**
     * Remove an event from the calendar.
     *
     * @param item Event data.
     *
     * @return TRUE/FALSE based on successful removal from calendar.
     */
    public boolean delete(final DataRow item)
    {
        try
        {
            final Long startTime = DateUtil.getEventTime(
                item.getValue(R.string.K_TIMESTAMP));
            // Must build the title exactly as insert does, because deletion matches on start time
            // plus title.
            final String title = Strings.build(new String[]
            {
                item.getValue(R.string.K_CITY),
                " ",
                item.getValue(R.string.K_STATE)
            });

            // True when at least one row went. Every event with the same start and title is
            // removed.
            return cr.delete(
                uri,
                "dtstart=? AND title=?",
                new String[]
                {
                    String.valueOf(startTime),
                    title
                }) > 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }

        return false;
    }
}
