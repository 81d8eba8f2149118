// Stands in for the device's calendar provider (CalendarContract, authority "com.android.calendar"), which Robolectric lacks.
package com.galberex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers queries on Calendars, Events and Instances (the occurrences of the events, yearly ones
 * repeated, in the range the URI ends with) from the rows put in with {@link #addCalendar},
 * {@link #addEvent} and {@link #addYearlyEvent}, honouring the projection and a selection of clauses joined by AND, each
 * "column >= ?", "column <= ?", "column = ?" or "column NOT IN (?,...)", optionally in parentheses.
 * Only tests register it:
 * {@code Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar")}.
 */
public class CalendarProviderStub extends ContentProvider {
    private static final Pattern CLAUSE =
            Pattern.compile("\\(?\\s*(\\w+)\\s*(>=|<=|=|NOT IN)\\s*(\\(?[?,\\s]*\\)?)\\s*\\)?", Pattern.CASE_INSENSITIVE);

    private final List<Map<String, Object>> calendars = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();

    public void addCalendar(long id, String accountName, String displayName, String ownerAccount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(Calendars._ID, id);
        row.put(Calendars.ACCOUNT_NAME, accountName);
        row.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        row.put(Calendars.OWNER_ACCOUNT, ownerAccount);
        calendars.add(row);
    }

    public void addEvent(long id, long calendarId, String title, long dtstart, long dtend, boolean allDay, boolean hasAlarm) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(Events._ID, id);
        row.put(Events.CALENDAR_ID, calendarId);
        row.put(Events.TITLE, title);
        row.put(Events.DTSTART, dtstart);
        row.put(Events.DTEND, dtend);
        row.put(Events.ALL_DAY, allDay ? 1 : 0);
        row.put(Events.HAS_ALARM, hasAlarm ? 1 : 0);
        events.add(row);
    }

    /** A yearly event as the contacts calendar keeps a birthday: its first date, no DTEND, a DURATION and an RRULE. */
    public void addYearlyEvent(long id, long calendarId, String title, long dtstart, boolean allDay) {
        addEvent(id, calendarId, title, dtstart, 0, allDay, false);
        Map<String, Object> row = events.get(events.size() - 1);
        row.put(Events.DTEND, null);
        row.put(Events.DURATION, "P1D");
        row.put(Events.RRULE, "FREQ=YEARLY");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder is ignored, so rows come back in the order they were added, while the real
        // calendar provider applies the ORDER BY.
        String table = uri.getPathSegments().get(0);
        List<Map<String, Object>> rows = table.equals("calendars") ? calendars
                : table.equals("events") ? events : table.equals("instances") ? instances(uri) : null;
        if (rows == null) throw new IllegalArgumentException("not served: " + uri);
        // A null projection fails here, while the real provider answers a null projection with all
        // columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            if (!matches(row, selection, selectionArgs)) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    // instances/when/<begin>/<end>: each occurrence that overlaps the range, with its BEGIN, END and EVENT_ID
    private List<Map<String, Object>> instances(Uri uri) {
        List<String> path = uri.getPathSegments();
        long begin = Long.parseLong(path.get(2)), end = Long.parseLong(path.get(3));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> event : events) {
            Object rule = event.get(Events.RRULE);
            // Any RRULE other than exactly FREQ=YEARLY is refused, while the real provider expands
            // recurrence rules in general.
            if (rule != null && !rule.equals("FREQ=YEARLY")) throw new IllegalArgumentException("not served: " + rule);
            ZonedDateTime first = Instant.ofEpochMilli((Long) event.get(Events.DTSTART)).atZone(ZoneOffset.UTC);
            long length = rule == null ? (Long) event.get(Events.DTEND) - (Long) event.get(Events.DTSTART)
                    : Duration.parse((String) event.get(Events.DURATION)).toMillis();
            for (int year = 0; ; year++) {
                long start = first.plusYears(year).toInstant().toEpochMilli();
                if (start > end) break;
                if (start + length >= begin) {
                    Map<String, Object> row = new LinkedHashMap<>(event);
                    row.put(Instances.BEGIN, start);
                    row.put(Instances.END, start + length);
                    row.put(Instances.EVENT_ID, event.get(Events._ID));
                    rows.add(row);
                }
                if (rule == null) break;
            }
        }
        return rows;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null) return true;
        int arg = 0;
        for (String clause : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) throw new IllegalArgumentException("not served: " + clause);
            Object value = row.get(m.group(1));
            String op = m.group(2).toUpperCase();
            if (op.equals("NOT IN")) {
                int n = m.group(3).replaceAll("[^?]", "").length();
                if (Arrays.asList(args).subList(arg, arg + n).contains(String.valueOf(value))) return false;
                arg += n;
                continue;
            }
            long have = ((Number) value).longValue();
            long want = Long.parseLong(args[arg++]);
            if (op.equals(">=") ? have < want : op.equals("<=") ? have > want : have != want) return false;
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, while the real provider reports the MIME type of its
        // tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update all throw here, while the real provider writes calendar rows
        // through them.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
