/*
 * Stores, changes and reads calendar events in the SQLite table EVENT through Room, and is the
 * only code here that turns an EventEntity into SQL parameters and back. Every write goes through
 * a prebuilt adapter or a shared statement inside an explicit transaction, so a failed statement
 * leaves the table as it was. Every read binds dates through DBConverters as longs and times as
 * strings, runs one SELECT and rebuilds each row into an EventEntity with the same converter
 * instance. Four reads return LiveData that reruns its query whenever EVENT changes. The other
 * reads block the caller and return a new list.
 */
package com.galberex.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

/**
 * Each EventDAO method is backed by one fixed SQL text. The write adapters and the four shared
 * delete statements are built once in the constructor and reused for the life of this object. Read
 * queries take a pooled RoomSQLiteQuery for each call instead. The same fifteen columns are
 * written, updated and read in the same order in every path, so adding or renaming a column means
 * changing the insert text, the update text, both bind methods and every row-mapping block below.
 */
public final class EventDAO_Impl implements EventDAO {
  /**
   * A single converter instance is shared by all binds and all row mappings. Dates pass through
   * timestampFromLocalDate and localDateFromTimestamp as Long values, and times pass through
   * timestampFromLocalTime and localTimeFromTimestamp as String values. Reads and writes stay
   * symmetric only while both directions of each pair agree.
   */
  private final DBConverters __dBConverters = new DBConverters();

  /**
   * The database is held for the whole object lifetime. It supplies the transactions, the cursor
   * queries and the invalidation tracker that feeds the LiveData queries, and every adapter and
   * shared statement is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement. insert and insertAll both use it, so a row
   * that conflicts on a unique key is replaced rather than rejected.
   */
  private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;

  /**
   * Deletes one row, matched only on the event_id of the entity passed in. The entity's other
   * fields are ignored when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<EventEntity> __deletionAdapterOfEventEntity;

  /**
   * Rewrites all fifteen columns of the row whose event_id matches the entity. update and
   * updateAll share it.
   */
  private final EntityDeletionOrUpdateAdapter<EventEntity> __updateAdapterOfEventEntity;

  /**
   * Shared statements compile once and are handed out through acquire and release. A delete method
   * must release its statement in finally, or later calls cannot reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAdminEvents;

  /**
   * This is the only shared delete statement with a parameter, so the repeat id is rebound on
   * every acquire before it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecurringEventsBy;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGoogleCalendarEvents;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGoogleBirthdayEvents;

  /**
   * Builds the three entity adapters and the four shared delete statements up front. No SQL runs
   * here: each createQuery text is compiled only when its statement is first used.
   */
  public EventDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind below. Placeholder 1 is
        // event_id and placeholder 15 is is_user_event. Inserting a column in the middle shifts
        // every later index.
        return "INSERT OR REPLACE INTO `EVENT` (`event_id`,`title`,`start_date`,`end_date`,`admin_event`,`event_time`,`alarm_time`,`alarm_repeat_position`,`google_event_id`,`google_reminder_id`,`birthday_event_id`,`birthday_reminder_id`,`is_original_event`,`repeat_event_id`,`is_user_event`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // A null id is bound as SQL NULL rather than a number. What the table then stores depends
        // on how event_id is declared in the schema, not on this code.
        if (value.getEvent_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEvent_id());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // The start date is stored as whatever Long the converter returns. A null result is
        // written as NULL, which later makes every date comparison in the read queries false for
        // that row.
        final Long _tmp;
        _tmp = __dBConverters.timestampFromLocalDate(value.getStart_date());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dBConverters.timestampFromLocalDate(value.getEnd_date());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0. The read paths treat any non-zero value as true, and the
        // SQL filters test for exactly 1, for example admin_event = 1.
        _tmp_2 = value.getAdmin_event() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final String _tmp_3;
        // Times are stored as text from the converter, not as numbers. Comparisons such as
        // alarm_time > ? and ORDER BY event_time in the queries below are therefore text
        // comparisons on that string form.
        _tmp_3 = __dBConverters.timestampFromLocalTime(value.getEvent_time());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __dBConverters.timestampFromLocalTime(value.getAlarm_time());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        // alarm_repeat_position is a primitive int, so it is always written as a number and never
        // as NULL. getRemindEvents relies on that when it tests for 0 or for a value greater than
        // 0.
        stmt.bindLong(8, value.getAlarm_repeat_position());
        // The four external id columns, starting with this one, are nullable and written as longs.
        // They are read back with getInt into Integer values, so they keep their value only while
        // it fits in an int.
        if (value.getGoogle_event_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getGoogle_event_id());
        }
        if (value.getGoogle_reminder_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getGoogle_reminder_id());
        }
        if (value.getBirthday_event_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getBirthday_event_id());
        }
        if (value.getBirthday_reminder_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getBirthday_reminder_id());
        }
        final int _tmp_5;
        _tmp_5 = value.is_original_event() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        // repeat_event_id is the only id written as text. deleteAllRecurringEventsBy and
        // getAllRecurringEventsBy match it as a string.
        if (value.getRepeat_event_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRepeat_event_id());
        }
        final int _tmp_6;
        _tmp_6 = value.is_user_event() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
      }
    };
    this.__deletionAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion keys only on event_id, so an entity passed in with a stale title or dates still
        // deletes the row that has its id.
        return "DELETE FROM `EVENT` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // With a null id the WHERE clause becomes event_id = NULL. That is never true in SQL, so
        // nothing is deleted.
        if (value.getEvent_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEvent_id());
        }
      }
    };
    this.__updateAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops on a constraint violation and throws. The update methods below
        // then skip setTransactionSuccessful, so the whole transaction rolls back.
        return "UPDATE OR ABORT `EVENT` SET `event_id` = ?,`title` = ?,`start_date` = ?,`end_date` = ?,`admin_event` = ?,`event_time` = ?,`alarm_time` = ?,`alarm_repeat_position` = ?,`google_event_id` = ?,`google_reminder_id` = ?,`birthday_event_id` = ?,`birthday_reminder_id` = ?,`is_original_event` = ?,`repeat_event_id` = ?,`is_user_event` = ? WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        // event_id is set to its own value, because placeholders 1 and 16 are bound from the same
        // getter. An update therefore never moves a row to another key, and an entity whose id
        // matches no row changes nothing without any error.
        if (value.getEvent_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEvent_id());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final Long _tmp;
        _tmp = __dBConverters.timestampFromLocalDate(value.getStart_date());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dBConverters.timestampFromLocalDate(value.getEnd_date());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getAdmin_event() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __dBConverters.timestampFromLocalTime(value.getEvent_time());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __dBConverters.timestampFromLocalTime(value.getAlarm_time());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        stmt.bindLong(8, value.getAlarm_repeat_position());
        if (value.getGoogle_event_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getGoogle_event_id());
        }
        if (value.getGoogle_reminder_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getGoogle_reminder_id());
        }
        if (value.getBirthday_event_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getBirthday_event_id());
        }
        if (value.getBirthday_reminder_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getBirthday_reminder_id());
        }
        final int _tmp_5;
        _tmp_5 = value.is_original_event() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        if (value.getRepeat_event_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRepeat_event_id());
        }
        final int _tmp_6;
        _tmp_6 = value.is_user_event() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        // Placeholder 16 is the WHERE key. If the id is null it binds NULL, the WHERE never
        // matches, and the update affects no row.
        if (value.getEvent_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getEvent_id());
        }
      }
    };
    this.__preparedStmtOfDeleteAllAdminEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Admin rows are matched by exactly 1, the value the bind methods write for true.
        final String _query = "DELETE FROM EVENT WHERE admin_event = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRecurringEventsBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null repeat id binds NULL, and repeat_event_id = NULL matches no row, so that call
        // deletes nothing.
        final String _query = "DELETE FROM EVENT WHERE repeat_event_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllGoogleCalendarEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose google_event_id is NULL are kept, because NULL != 0 is NULL and not true.
        // Only rows holding a non-zero value are removed. For example, the values 0, NULL and 42
        // leave only the 42 row deleted.
        final String _query = "DELETE FROM EVENT WHERE google_event_id != 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllGoogleBirthdayEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same NULL rule applies as for the Google calendar delete: a row with
        // birthday_event_id NULL or 0 stays, and a row with any other value is deleted.
        final String _query = "DELETE FROM EVENT WHERE birthday_event_id != 0";
        return _query;
      }
    };
  }

  @Override
  public long insert(final EventEntity eventEntity) {
    // Room throws here if the call is made from inside a coroutine-based transaction, where a
    // blocking call like this one could deadlock.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction, so on a throw endTransaction rolls it back instead
    // of leaving a partial write.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite assigns to the new row. When REPLACE removes a conflicting row,
      // the returned id belongs to the row just inserted.
      long _result = __insertionAdapterOfEventEntity.insertAndReturnId(eventEntity);
      // This must come after the insert and before endTransaction. Without it, endTransaction
      // rolls the insert back even though no error was thrown.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs in finally so the database is never left inside an open transaction,
      // whether the insert succeeded or threw.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<EventEntity> eventsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity in the list is inserted inside one transaction. If any insert throws, all
      // earlier inserts in the list are rolled back as well. An empty list commits a transaction
      // with no changes.
      __insertionAdapterOfEventEntity.insert(eventsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingleEvent(final EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is ignored, so a caller cannot tell whether a
      // matching row existed.
      __deletionAdapterOfEventEntity.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EventEntity event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the count of affected rows is dropped. Updating an entity that is not in
      // the table returns normally and changes nothing.
      __updateAdapterOfEventEntity.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<EventEntity> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All updates share one transaction, so a constraint failure on any entity aborts and rolls
      // back the whole list, including updates already applied.
      __updateAdapterOfEventEntity.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllAdminEvents() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after it
    // ends. The slot is therefore returned whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAdminEvents.acquire();
    __db.beginTransaction();
    try {
      // Runs DELETE FROM EVENT WHERE admin_event = 1 and discards the count of deleted rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the compiled statement can be reused by the next
      // call. Skipping it would make the next acquire build a new statement.
      __preparedStmtOfDeleteAllAdminEvents.release(_stmt);
    }
  }

  @Override
  public void deleteAllRecurringEventsBy(final String repeatEventId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecurringEventsBy.acquire();
    // The parameter is bound before the transaction begins. A null id leaves the statement
    // matching nothing, as described for its SQL text in the constructor.
    if (repeatEventId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, repeatEventId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecurringEventsBy.release(_stmt);
    }
  }

  @Override
  public void deleteAllGoogleCalendarEvents() {
    __db.assertNotSuspendingTransaction();
    // Removes every row with a non-zero google_event_id. It follows the same acquire, transaction
    // and release order as deleteAllAdminEvents.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGoogleCalendarEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGoogleCalendarEvents.release(_stmt);
    }
  }

  @Override
  public void deleteAllGoogleBirthdayEvents() {
    __db.assertNotSuspendingTransaction();
    // Removes every row with a non-zero birthday_event_id, in the same order of steps as the other
    // shared deletes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGoogleBirthdayEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGoogleBirthdayEvents.release(_stmt);
    }
  }

  @Override
  public LiveData<List<EventEntity>> getAll() {
    // Rows are ordered by start date, then by the event_time text. In SQLite ascending order rows
    // with a NULL start_date come first.
    final String _sql = "SELECT * FROM EVENT ORDER BY start_date ASC, event_time ASC";
    // No arguments are bound, so the pooled query can be reused unchanged each time the LiveData
    // reruns its callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on Room's query executor while the LiveData has active observers. It runs
    // again each time the invalidation tracker reports a write to EVENT, so every insert, update
    // or delete through this object delivers a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"EVENT"}, false, new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        // Passing false for copying means the cursor reads the database directly. The null
        // argument means the query cannot be cancelled from here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than once per row. A
          // missing column throws at this point instead of yielding wrong values later.
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
          final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
          final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
          final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
          final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
          final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
          final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
          final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
          final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
          final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
          final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
          // The list is sized to the row count in advance. An empty result returns an empty list,
          // never null.
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EventEntity _item;
            final Long _tmpEvent_id;
            // isNull is checked before getLong so that a NULL id becomes a null Long rather than a
            // number. Dates and the Integer ids are handled the same way below.
            if (_cursor.isNull(_cursorIndexOfEventId)) {
              _tmpEvent_id = null;
            } else {
              _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final LocalDate _tmpStart_date;
            // The stored Long, or null, is turned back into a LocalDate by the converter that
            // wrote it. The date comparisons in other queries use the same Long form.
            _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final LocalDate _tmpEnd_date;
            _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_1);
            final boolean _tmpAdmin_event;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAdminEvent);
            // Any non-zero stored value reads as true. For example, 1 gives true and 0 gives
            // false.
            _tmpAdmin_event = _tmp_2 != 0;
            final LocalTime _tmpEvent_time;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfEventTime);
            // The time text goes through the converter without a null check here. Whatever the
            // converter returns for a NULL column, including null, becomes the entity's
            // event_time.
            _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_3);
            final LocalTime _tmpAlarm_time;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTime);
            _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
            final int _tmpAlarm_repeat_position;
            // The repeat position is read with getInt and no null check, matching the write side,
            // which always stores a number for this column.
            _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
            final Integer _tmpGoogle_event_id;
            // The Google and birthday ids are read with getInt into Integer, which matches the
            // Integer fields of the entity. They are written with bindLong only because that is
            // the binding call for whole numbers.
            if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
              _tmpGoogle_event_id = null;
            } else {
              _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
            }
            final Integer _tmpGoogle_reminder_id;
            if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
              _tmpGoogle_reminder_id = null;
            } else {
              _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
            }
            final Integer _tmpBirthday_event_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
              _tmpBirthday_event_id = null;
            } else {
              _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
            }
            final Integer _tmpBirthday_reminder_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
              _tmpBirthday_reminder_id = null;
            } else {
              _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
            }
            final boolean _tmpIs_original_event;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
            _tmpIs_original_event = _tmp_5 != 0;
            final String _tmpRepeat_event_id;
            _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
            final boolean _tmpIs_user_event;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsUserEvent);
            _tmpIs_user_event = _tmp_6 != 0;
            // The argument order must match the entity constructor exactly, because several
            // neighbouring arguments share a type. Swapping, for example, google_event_id with
            // google_reminder_id would still compile.
            _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every pass, including one that throws while mapping rows. The
          // pooled query is not released here because later reruns still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to the pool only when this callable is garbage-collected. It
        // is held as long as the LiveData lives, so that every rerun can use it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<EventEntity>> getAllForPeriod(final LocalDate from, final LocalDate to) {
    // This finds events that overlap the range from inclusive to to exclusive. With from 1 March
    // and to 1 April, an event from 28 February to 2 March is included, one from 1 to 3 April is
    // excluded because its start is not before 1 April, and one ending 28 February is excluded.
    final String _sql = "SELECT * FROM EVENT WHERE start_date < ? AND end_date >= ? ORDER BY start_date ASC, end_date ASC, event_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholder 1 is start_date < ?, so it takes the end of the range, to. Placeholder 2 takes
    // from. The order is the reverse of the parameter list.
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(to);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(from);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // Both dates are bound once, before the LiveData exists. Every rerun therefore uses the same
    // range, and seeing a different range needs a new call to this method.
    return __db.getInvalidationTracker().createLiveData(new String[]{"EVENT"}, false, new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
          final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
          final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
          final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
          final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
          final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
          final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
          final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
          final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
          final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
          final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EventEntity _item;
            final Long _tmpEvent_id;
            if (_cursor.isNull(_cursorIndexOfEventId)) {
              _tmpEvent_id = null;
            } else {
              _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final LocalDate _tmpStart_date;
            _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final LocalDate _tmpEnd_date;
            _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_2);
            final boolean _tmpAdmin_event;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAdminEvent);
            _tmpAdmin_event = _tmp_3 != 0;
            final LocalTime _tmpEvent_time;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfEventTime);
            _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
            final LocalTime _tmpAlarm_time;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfAlarmTime);
            _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
            final int _tmpAlarm_repeat_position;
            _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
            final Integer _tmpGoogle_event_id;
            if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
              _tmpGoogle_event_id = null;
            } else {
              _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
            }
            final Integer _tmpGoogle_reminder_id;
            if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
              _tmpGoogle_reminder_id = null;
            } else {
              _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
            }
            final Integer _tmpBirthday_event_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
              _tmpBirthday_event_id = null;
            } else {
              _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
            }
            final Integer _tmpBirthday_reminder_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
              _tmpBirthday_reminder_id = null;
            } else {
              _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
            }
            final boolean _tmpIs_original_event;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
            _tmpIs_original_event = _tmp_6 != 0;
            final String _tmpRepeat_event_id;
            _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
            final boolean _tmpIs_user_event;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsUserEvent);
            _tmpIs_user_event = _tmp_7 != 0;
            // The mapping matches getAll, except that the temporary names are shifted because _tmp
            // and _tmp_1 were already used for the bound dates.
            _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<EventEntity> getAllForTodaySync(final LocalDate today) {
    // The four OR branches together are equivalent to start_date <= today AND end_date >= today.
    // For today = 10 May, the ranges 10–10, 10–12, 8–10 and 8–12 May all match, while 11–12 May
    // does not. Rows are ordered by alarm_time before event_time.
    final String _sql = "SELECT * FROM EVENT WHERE (start_date = ? and end_date = ?) OR (start_date = ? and end_date > ?) OR (start_date < ? and end_date = ?) OR (start_date < ? and end_date > ?) ORDER BY start_date ASC, alarm_time ASC, event_time ASC";
    // The query has eight placeholders, and each of them is bound to the same converted value of
    // today.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    // today is converted eight separate times, once for each placeholder. A null today binds NULL
    // everywhere, every comparison fails, and the method returns an empty list.
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final Long _tmp_2;
    _tmp_2 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 4;
    final Long _tmp_3;
    _tmp_3 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 5;
    final Long _tmp_4;
    _tmp_4 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_4 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_4);
    }
    _argIndex = 6;
    final Long _tmp_5;
    _tmp_5 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_5);
    }
    _argIndex = 7;
    final Long _tmp_6;
    _tmp_6 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_6 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_6);
    }
    _argIndex = 8;
    final Long _tmp_7;
    _tmp_7 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_7 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_7);
    }
    // The transaction check comes after binding and before the cursor opens. The query runs on the
    // calling thread and blocks it until the rows are read.
    __db.assertNotSuspendingTransaction();
    // This query is blocking: rows are read right away into a list the caller owns, and later
    // table changes do not update that list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      // The row count sizes the list here as well. No matching events gives an empty list, not
      // null.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_8;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_8);
        final Long _tmp_9;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_9);
        final boolean _tmpAdmin_event;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_10 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_11;
        _tmp_11 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_11);
        final LocalTime _tmpAlarm_time;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_12);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_13 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_14 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData queries, this method releases its pooled query right after the cursor
      // closes, because the query is never run again.
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getAllForPeriodSync(final LocalDate from, final LocalDate to) {
    // This finds events lying wholly inside the range from inclusive to to exclusive, which is
    // stricter than the overlap test in getAllForPeriod. With from 1 March and to 1 April, an
    // event from 5 to 6 March is included, one from 28 February to 2 March is excluded, and one
    // from 31 March to 1 April is excluded because its end is not before 1 April.
    final String _sql = "SELECT * FROM EVENT WHERE start_date >= ? AND end_date < ? ORDER BY start_date ASC, alarm_time ASC, event_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(from);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(to);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // Here the placeholders follow the parameter order: 1 is from, tested with start_date >= ?,
    // and 2 is to, tested with end_date < ?.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final boolean _tmpAdmin_event;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_4 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final LocalTime _tmpAlarm_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_7 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_8 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<EventEntity>> getUserEvent() {
    // Without an ORDER BY, LIMIT 1 returns whichever user event SQLite scans first, so the list
    // holds no row or a single row. It still reruns on every change to EVENT.
    final String _sql = "SELECT * FROM EVENT WHERE is_user_event = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"EVENT"}, false, new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
          final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
          final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
          final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
          final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
          final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
          final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
          final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
          final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
          final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
          final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
          // The LIMIT clause caps this list at one element, so callers take the first item only
          // after checking that the list is not empty.
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EventEntity _item;
            final Long _tmpEvent_id;
            if (_cursor.isNull(_cursorIndexOfEventId)) {
              _tmpEvent_id = null;
            } else {
              _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
            }
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfStartDate);
            }
            final LocalDate _tmpStart_date;
            _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final LocalDate _tmpEnd_date;
            _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_1);
            final boolean _tmpAdmin_event;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAdminEvent);
            _tmpAdmin_event = _tmp_2 != 0;
            final LocalTime _tmpEvent_time;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfEventTime);
            _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_3);
            final LocalTime _tmpAlarm_time;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTime);
            _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
            final int _tmpAlarm_repeat_position;
            _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
            final Integer _tmpGoogle_event_id;
            if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
              _tmpGoogle_event_id = null;
            } else {
              _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
            }
            final Integer _tmpGoogle_reminder_id;
            if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
              _tmpGoogle_reminder_id = null;
            } else {
              _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
            }
            final Integer _tmpBirthday_event_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
              _tmpBirthday_event_id = null;
            } else {
              _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
            }
            final Integer _tmpBirthday_reminder_id;
            if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
              _tmpBirthday_reminder_id = null;
            } else {
              _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
            }
            final boolean _tmpIs_original_event;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
            _tmpIs_original_event = _tmp_5 != 0;
            final String _tmpRepeat_event_id;
            _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
            final boolean _tmpIs_user_event;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsUserEvent);
            _tmpIs_user_event = _tmp_6 != 0;
            _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<EventEntity> getNearestEvent(final LocalTime nowTime, final LocalDate today) {
    // Only rows with an alarm are considered. A row qualifies if it is a one-day event today with
    // an alarm later than now, starts after today, started earlier and ends today with an alarm
    // later than now, starts today and ends later, or spans today. The branch that starts today
    // and ends later has no alarm-time test, so it matches even after its alarm has passed. At
    // most 30 rows are returned.
    final String _sql = "SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND ((start_date = ? AND end_date = ? AND alarm_time > ?) OR (start_date > ?) OR (start_date < ? AND end_date = ? AND alarm_time > ?) OR (start_date = ? AND end_date > ?) OR (start_date < ? AND end_date > ?)) ORDER BY start_date ASC, end_date ASC, alarm_time ASC LIMIT 30";
    // There are eleven placeholders. Only 3 and 7 are the current time, as text. The rest are
    // today as a Long.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 11);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // Placeholder 3 belongs to the one-day branch, alarm_time > ?. Comparing alarm text with now
    // text orders times correctly only if the converter writes them in a form that sorts like a
    // clock.
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = __dBConverters.timestampFromLocalTime(nowTime);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 4;
    final Long _tmp_3;
    _tmp_3 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 5;
    final Long _tmp_4;
    _tmp_4 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_4 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_4);
    }
    _argIndex = 6;
    final Long _tmp_5;
    _tmp_5 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_5);
    }
    // Placeholder 7 belongs to the branch for events that started earlier and end today. It is the
    // second and last place where nowTime is bound.
    _argIndex = 7;
    final String _tmp_6;
    _tmp_6 = __dBConverters.timestampFromLocalTime(nowTime);
    if (_tmp_6 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_6);
    }
    _argIndex = 8;
    final Long _tmp_7;
    _tmp_7 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_7 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_7);
    }
    _argIndex = 9;
    final Long _tmp_8;
    _tmp_8 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_8 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_8);
    }
    _argIndex = 10;
    final Long _tmp_9;
    _tmp_9 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_9 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_9);
    }
    _argIndex = 11;
    final Long _tmp_10;
    _tmp_10 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_10 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_10);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      // The rows arrive sorted by start date, then end date, then alarm text, so the first element
      // is the nearest alarm under that order.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_11;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_11);
        final Long _tmp_12;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_12);
        final boolean _tmpAdmin_event;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_13 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_14;
        _tmp_14 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_14);
        final LocalTime _tmpAlarm_time;
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_15);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_16 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_17 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getNearestAlarmEvents(final LocalDate today) {
    // This finds alarmed events that cover today, with start_date <= today and end_date >= today.
    // For today = 10 May, an event from 9 to 11 May matches and one from 11 to 12 May does not.
    // There is no time-of-day filter and no limit.
    final String _sql = "SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND (start_date <= ? AND end_date >= ?) ORDER BY start_date ASC, end_date ASC, alarm_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final boolean _tmpAdmin_event;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_4 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final LocalTime _tmpAlarm_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_7 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_8 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getNextNearestEvent(final LocalDate today) {
    // Matches alarmed events that start today or later, or end today or later. An event from 1 to
    // 20 May is included on 10 May even though it started earlier. There is no limit, so every
    // such future row is read.
    final String _sql = "SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND (start_date >= ? OR end_date >= ?) ORDER BY start_date ASC, end_date ASC, alarm_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final boolean _tmpAdmin_event;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_4 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final LocalTime _tmpAlarm_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_7 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_8 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getAllUserEvents() {
    // This is the blocking form of the user-event query. It has no LIMIT, so every user event is
    // returned, sorted by start date and then by event_time text.
    final String _sql = "SELECT * FROM EVENT WHERE is_user_event = 1 ORDER BY start_date ASC, event_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_1);
        final boolean _tmpAdmin_event;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_2 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_3);
        final LocalTime _tmpAlarm_time;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_5 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_6 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getAllRecurringEventsBy(final String repeatEventId) {
    // There is no ORDER BY, so the rows of one recurring series come back in whatever order SQLite
    // reads them. Callers that need date order must sort the list themselves.
    final String _sql = "SELECT * FROM EVENT WHERE repeat_event_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null repeatEventId binds NULL, and repeat_event_id = NULL matches no row, so the result is
    // an empty list.
    if (repeatEventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, repeatEventId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_1);
        final boolean _tmpAdmin_event;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_2 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_3);
        final LocalTime _tmpAlarm_time;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_5 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_6 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getSameHolidayFor(final LocalDate startDate, final LocalDate endDate,
      final LocalTime eventTime) {
    // Looks for admin rows with exactly the same start date, end date and event time. Only rows
    // with admin_event = 1 are returned, whatever the other three fields hold.
    final String _sql = "SELECT * FROM EVENT WHERE start_date = ? AND end_date = ? AND event_time = ? AND admin_event = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2;
    // If eventTime is null or converts to null, event_time = NULL is never true. Admin rows stored
    // without a time then never count as the same holiday.
    _tmp_2 = __dBConverters.timestampFromLocalTime(eventTime);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_4);
        final boolean _tmpAdmin_event;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_5 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final LocalTime _tmpAlarm_time;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_7);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_8 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_9 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getEventById(final long id) {
    // Looks up a single row by event_id and returns it as a list holding one element or none, not
    // as a nullable entity.
    final String _sql = "SELECT * FROM EVENT WHERE event_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so it is always bound as a number and there is no null case to
    // handle.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      // An unknown id leaves this list empty, so callers must check its size before reading the
      // first element.
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_1);
        final boolean _tmpAdmin_event;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_2 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_3);
        final LocalTime _tmpAlarm_time;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_5 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_6 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getRemindEvents(final LocalDate today) {
    // Returns rows starting today or later that are recurring with a repeat position above 0, are
    // admin rows, or are one-off rows with position 0. For example, a recurring row with position
    // 0 is left out unless it is an admin row, and a one-off row with position 2 is left out as
    // well. Rows are ordered by start date only.
    final String _sql = "SELECT * FROM EVENT WHERE start_date >= ? AND ((repeat_event_id is NOT NULL AND alarm_repeat_position > 0) OR admin_event = 1 OR (repeat_event_id is NULL AND alarm_repeat_position = 0)) ORDER BY start_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    // Only one placeholder exists. A null today makes start_date >= NULL never true, so the result
    // is empty.
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final boolean _tmpAdmin_event;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_3 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_4);
        final LocalTime _tmpAlarm_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_6 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_7 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getEventBy(final LocalDate today, final LocalTime nowTime) {
    // Matches alarmed events that start today and whose alarm text equals now exactly. A now that
    // differs from the stored form, for example by carrying seconds, matches nothing. All matches
    // share one start date and one alarm time, so end_date is in effect the only sort key.
    final String _sql = "SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND start_date = ? AND alarm_time = ? ORDER BY start_date ASC, end_date ASC, alarm_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    // nowTime goes through the same time converter used when writing alarm_time, so the equality
    // depends on both sides producing the same string.
    _tmp_1 = __dBConverters.timestampFromLocalTime(nowTime);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final boolean _tmpAdmin_event;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_4 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final LocalTime _tmpAlarm_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_7 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_8 != 0;
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventEntity> getNearestNoAlarmEvents(final LocalDate today) {
    // This is the counterpart of getNearestAlarmEvents for rows without an alarm: it covers today
    // in the same way but requires alarm_time to be NULL. Because those rows have no alarm text,
    // they are sorted by event_time instead.
    final String _sql = "SELECT * FROM EVENT WHERE alarm_time IS NULL AND (start_date <= ? AND end_date >= ?) ORDER BY start_date ASC, end_date ASC, event_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = __dBConverters.timestampFromLocalDate(today);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __dBConverters.timestampFromLocalDate(today);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfAdminEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "admin_event");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfAlarmTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_time");
      final int _cursorIndexOfAlarmRepeatPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_repeat_position");
      final int _cursorIndexOfGoogleEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_event_id");
      final int _cursorIndexOfGoogleReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_reminder_id");
      final int _cursorIndexOfBirthdayEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_event_id");
      final int _cursorIndexOfBirthdayReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday_reminder_id");
      final int _cursorIndexOfIsOriginalEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_original_event");
      final int _cursorIndexOfRepeatEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_event_id");
      final int _cursorIndexOfIsUserEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_event");
      final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventEntity _item;
        final Long _tmpEvent_id;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEvent_id = null;
        } else {
          _tmpEvent_id = _cursor.getLong(_cursorIndexOfEventId);
        }
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        final LocalDate _tmpStart_date;
        _tmpStart_date = __dBConverters.localDateFromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        final LocalDate _tmpEnd_date;
        _tmpEnd_date = __dBConverters.localDateFromTimestamp(_tmp_3);
        final boolean _tmpAdmin_event;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAdminEvent);
        _tmpAdmin_event = _tmp_4 != 0;
        final LocalTime _tmpEvent_time;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfEventTime);
        _tmpEvent_time = __dBConverters.localTimeFromTimestamp(_tmp_5);
        final LocalTime _tmpAlarm_time;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlarmTime);
        _tmpAlarm_time = __dBConverters.localTimeFromTimestamp(_tmp_6);
        final int _tmpAlarm_repeat_position;
        _tmpAlarm_repeat_position = _cursor.getInt(_cursorIndexOfAlarmRepeatPosition);
        final Integer _tmpGoogle_event_id;
        if (_cursor.isNull(_cursorIndexOfGoogleEventId)) {
          _tmpGoogle_event_id = null;
        } else {
          _tmpGoogle_event_id = _cursor.getInt(_cursorIndexOfGoogleEventId);
        }
        final Integer _tmpGoogle_reminder_id;
        if (_cursor.isNull(_cursorIndexOfGoogleReminderId)) {
          _tmpGoogle_reminder_id = null;
        } else {
          _tmpGoogle_reminder_id = _cursor.getInt(_cursorIndexOfGoogleReminderId);
        }
        final Integer _tmpBirthday_event_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayEventId)) {
          _tmpBirthday_event_id = null;
        } else {
          _tmpBirthday_event_id = _cursor.getInt(_cursorIndexOfBirthdayEventId);
        }
        final Integer _tmpBirthday_reminder_id;
        if (_cursor.isNull(_cursorIndexOfBirthdayReminderId)) {
          _tmpBirthday_reminder_id = null;
        } else {
          _tmpBirthday_reminder_id = _cursor.getInt(_cursorIndexOfBirthdayReminderId);
        }
        final boolean _tmpIs_original_event;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsOriginalEvent);
        _tmpIs_original_event = _tmp_7 != 0;
        final String _tmpRepeat_event_id;
        _tmpRepeat_event_id = _cursor.getString(_cursorIndexOfRepeatEventId);
        final boolean _tmpIs_user_event;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUserEvent);
        _tmpIs_user_event = _tmp_8 != 0;
        // The row is rebuilt with the same constructor order as in every other read here, so
        // events without an alarm come back with a null alarm time or whatever the converter
        // returns for NULL.
        _item = new EventEntity(_tmpEvent_id,_tmpTitle,_tmpStart_date,_tmpEnd_date,_tmpAdmin_event,_tmpEvent_time,_tmpAlarm_time,_tmpAlarm_repeat_position,_tmpGoogle_event_id,_tmpGoogle_reminder_id,_tmpBirthday_event_id,_tmpBirthday_reminder_id,_tmpIs_original_event,_tmpRepeat_event_id,_tmpIs_user_event);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing the query returns it to the shared pool once the rows are copied out. After
      // that, the list is the caller's only copy of the data.
      _statement.release();
    }
  }
}
