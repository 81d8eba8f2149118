// Stands in for the device's calendar provider (CalendarContract, authority "com.android.calendar"), which Robolectric lacks.
package com.galberex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers queries on Calendars and Events from the rows put in with {@link #addCalendar} and
 * {@link #addEvent}, honouring the projection and a selection of clauses joined by AND, each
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

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        List<Map<String, Object>> rows = table.equals("calendars") ? calendars
                : table.equals("events") ? events : null;
        if (rows == null) throw new IllegalArgumentException("not served: " + uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            if (!matches(row, selection, selectionArgs)) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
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
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
