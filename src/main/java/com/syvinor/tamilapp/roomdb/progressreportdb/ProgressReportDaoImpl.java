/*
 * Implements the ProgressReportDao interface over a Room database for four tables: ProgressReport,
 * TrackActivity24Hour, MyActivity and GameDb. The constructor builds reusable statement adapters
 * once: insert-or-replace, update and delete adapters per entity, plus two argument-free
 * statements that empty a whole table. Each write method wraps one adapter or statement in its own
 * transaction, so an exception rolls the change back. Read methods bind their arguments to a
 * pooled query, copy each cursor row into a new entity and release the query. GameDb's list is
 * serialized through StringListConverter in both directions. getAllMyActivity instead returns
 * LiveData that re-runs its query whenever MyActivity changes.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.syvinor.tamilapp.roomdb.StringListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Holds no mutable state beyond the database reference and the adapters built in the constructor,
 * so every method reads and writes through the same RoomDatabase.
 */
public final class ProgressReportDaoImpl implements ProgressReportDao {
  /**
   * Supplies the connection, the transactions and the invalidation tracker used by every method.
   * Every adapter and shared statement below is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE, so a row that collides with an existing unique or primary key
   * replaces it instead of failing.
   */
  private final EntityInsertionAdapter<ProgressReport> __insertionAdapterOfProgressReport;

  /**
   * Same insert-or-replace behaviour for TrackActivity24Hour. Note its column mapping in the
   * constructor, where countCompleted is stored in the `count` column.
   */
  private final EntityInsertionAdapter<TrackActivity24Hour> __insertionAdapterOfTrackActivity24Hour;

  /**
   * Insert-or-replace for MyActivity, binding the caller's id exactly as held.
   */
  private final EntityInsertionAdapter<MyActivity> __insertionAdapterOfMyActivity;

  /**
   * Insert-or-replace for GameDb. The game list is stored as one string produced by
   * StringListConverter.
   */
  private final EntityInsertionAdapter<GameDb> __insertionAdapterOfGameDb;

  /**
   * Deletes by id alone. The other fields of the passed object are never bound or compared.
   */
  private final EntityDeletionOrUpdateAdapter<MyActivity> __deletionAdapterOfMyActivity;

  /**
   * Deletes by gameId alone. The stored game list plays no part in matching.
   */
  private final EntityDeletionOrUpdateAdapter<GameDb> __deletionAdapterOfGameDb;

  /**
   * Rewrites every column of the ProgressReport row whose parentId, activityId and uniqueId equal
   * the object's.
   */
  private final EntityDeletionOrUpdateAdapter<ProgressReport> __updateAdapterOfProgressReport;

  /**
   * Rewrites every column of the TrackActivity24Hour row matched on the same three identifiers.
   */
  private final EntityDeletionOrUpdateAdapter<TrackActivity24Hour> __updateAdapterOfTrackActivity24Hour;

  /**
   * Rewrites the MyActivity row whose id equals the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<MyActivity> __updateAdapterOfMyActivity;

  /**
   * Rewrites the GameDb row whose gameId equals the object's gameId.
   */
  private final EntityDeletionOrUpdateAdapter<GameDb> __updateAdapterOfGameDb;

  /**
   * Fixed, argument-free statement that empties TrackActivity24Hour. It must be acquired before
   * each use and released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrackActivity24HourTable;

  /**
   * Fixed, argument-free statement that empties MyActivity. Like the one above, it must be
   * acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMyActivityAll;

  /**
   * Every adapter captures the same database and only prepares its SQL text here. Nothing is
   * executed until a DAO method calls insert, handle or acquire.
   */
  public ProgressReportDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Bind positions are 1-based and must follow the column order in createQuery: parentId,
    // activityId, uniqueId, count, tracingTimeStamp. Reordering either side silently stores values
    // in the wrong columns.
    this.__insertionAdapterOfProgressReport = new EntityInsertionAdapter<ProgressReport>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ProgressReport value) {
        // String getters may return null, so each one is checked and bound as SQL NULL rather than
        // passed to bindString.
        if (value.getParentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUniqueId());
        }
        // The numeric values are bound through bindLong with no null branch, unlike the three
        // string identifiers above.
        statement.bindLong(4, value.getCount());
        statement.bindLong(5, value.getTracingTimeStamp());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes this an upsert. For example, adding a report whose key matches a stored
        // row with count 3, while the new object holds count 1, leaves one row with count 1: the
        // value is overwritten, not added.
        return "INSERT OR REPLACE INTO `ProgressReport` (`parentId`,`activityId`,`uniqueId`,`count`,`tracingTimeStamp`) VALUES (?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfTrackActivity24Hour = new EntityInsertionAdapter<TrackActivity24Hour>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TrackActivity24Hour value) {
        if (value.getParentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUniqueId());
        }
        // countCompleted is bound at position 6, which the query names `count`. No column called
        // countCompleted exists in this statement.
        statement.bindLong(4, value.getCountInitiate());
        statement.bindLong(5, value.getCountPartial());
        statement.bindLong(6, value.getCountCompleted());
        statement.bindLong(7, value.getTracingTimeStamp());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TrackActivity24Hour` (`parentId`,`activityId`,`uniqueId`,`countInitiate`,`countPartial`,`count`,`tracingTimeStamp`) VALUES (?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfMyActivity = new EntityInsertionAdapter<MyActivity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final MyActivity value) {
        // The id is bound exactly as held, so the caller's value decides which row is written or
        // replaced.
        statement.bindLong(1, value.getId());
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getPackId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getPackId());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnail());
        }
        statement.bindLong(6, value.getRating());
        statement.bindLong(7, value.getTracingTimeStamp());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MyActivity` (`id`,`activityId`,`packId`,`name`,`thumbnail`,`rating`,`tracingTimeStamp`) VALUES (?,?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfGameDb = new EntityInsertionAdapter<GameDb>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GameDb value) {
        if (value.getGameId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getGameId());
        }
        // The list is flattened to a single string. A null result from the converter is stored as
        // SQL NULL, and the read methods reverse this through StringListConverter.fromString.
        final String _tmp = StringListConverter.fromArrayList(value.getGameList());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `GameDb` (`gameId`,`mGameList`) VALUES (?,?)";
      }
    };
    // Only the id is bound. A MyActivity whose other fields differ from the stored row still
    // deletes it, and an unknown id deletes nothing.
    this.__deletionAdapterOfMyActivity = new EntityDeletionOrUpdateAdapter<MyActivity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final MyActivity value) {
        statement.bindLong(1, value.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `MyActivity` WHERE `id` = ?";
      }
    };
    this.__deletionAdapterOfGameDb = new EntityDeletionOrUpdateAdapter<GameDb>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GameDb value) {
        // A null gameId binds NULL, and `gameId` = NULL is never true in SQL, so such a call
        // removes no row.
        if (value.getGameId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getGameId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `GameDb` WHERE `gameId` = ?";
      }
    };
    // Positions 1 to 5 fill the SET list and positions 6 to 8 repeat the three identifiers for the
    // WHERE clause. Both come from the same object, so the key columns are only rewritten with
    // their own values. An object whose identifiers differ from every stored row matches nothing
    // and changes nothing.
    this.__updateAdapterOfProgressReport = new EntityDeletionOrUpdateAdapter<ProgressReport>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ProgressReport value) {
        if (value.getParentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUniqueId());
        }
        statement.bindLong(4, value.getCount());
        statement.bindLong(5, value.getTracingTimeStamp());
        // These second bindings feed the WHERE clause. A null identifier here makes the comparison
        // false, so no row is updated.
        if (value.getParentId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getUniqueId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT: a constraint violation aborts this statement with an exception. The calling
        // method then skips setTransactionSuccessful, so its transaction rolls back.
        return "UPDATE OR ABORT `ProgressReport` SET `parentId` = ?,`activityId` = ?,`uniqueId` = ?,`count` = ?,`tracingTimeStamp` = ? WHERE `parentId` = ? AND `activityId` = ? AND `uniqueId` = ?";
      }
    };
    // Seven SET positions, with countCompleted again going to `count` at position 6. Positions 8
    // to 10 repeat parentId, activityId and uniqueId for the WHERE clause.
    this.__updateAdapterOfTrackActivity24Hour = new EntityDeletionOrUpdateAdapter<TrackActivity24Hour>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TrackActivity24Hour value) {
        if (value.getParentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUniqueId());
        }
        statement.bindLong(4, value.getCountInitiate());
        statement.bindLong(5, value.getCountPartial());
        statement.bindLong(6, value.getCountCompleted());
        statement.bindLong(7, value.getTracingTimeStamp());
        // WHERE bindings. They must stay in the same order as the placeholders after SET, which is
        // parentId, activityId, uniqueId.
        if (value.getParentId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getParentId());
        }
        if (value.getActivityId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getActivityId());
        }
        if (value.getUniqueId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getUniqueId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `TrackActivity24Hour` SET `parentId` = ?,`activityId` = ?,`uniqueId` = ?,`countInitiate` = ?,`countPartial` = ?,`count` = ?,`tracingTimeStamp` = ? WHERE `parentId` = ? AND `activityId` = ? AND `uniqueId` = ?";
      }
    };
    // All seven columns are rewritten, id included. Because position 8 reuses the same id, the id
    // column keeps its value.
    this.__updateAdapterOfMyActivity = new EntityDeletionOrUpdateAdapter<MyActivity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final MyActivity value) {
        statement.bindLong(1, value.getId());
        if (value.getActivityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getActivityId());
        }
        if (value.getPackId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getPackId());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnail());
        }
        statement.bindLong(6, value.getRating());
        statement.bindLong(7, value.getTracingTimeStamp());
        // WHERE `id` = ?. For example, an object with id 5 overwrites only the row with id 5; if
        // none exists, nothing changes.
        statement.bindLong(8, value.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `MyActivity` SET `id` = ?,`activityId` = ?,`packId` = ?,`name` = ?,`thumbnail` = ?,`rating` = ?,`tracingTimeStamp` = ? WHERE `id` = ?";
      }
    };
    // The game list is re-serialized on every update, so the stored string is fully replaced
    // rather than merged.
    this.__updateAdapterOfGameDb = new EntityDeletionOrUpdateAdapter<GameDb>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GameDb value) {
        if (value.getGameId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getGameId());
        }
        final String _tmp = StringListConverter.fromArrayList(value.getGameList());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Position 3 is the WHERE key, so a null gameId matches no row.
        if (value.getGameId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getGameId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `GameDb` SET `gameId` = ?,`mGameList` = ? WHERE `gameId` = ?";
      }
    };
    // SharedSQLiteStatement lets the compiled DELETE be reused between calls through acquire and
    // release rather than recompiled each time.
    this.__preparedStmtOfDeleteAllTrackActivity24HourTable = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM TrackActivity24Hour";
        return _query;
      }
    };
    // Same shared-statement pattern for emptying MyActivity.
    this.__preparedStmtOfDeleteMyActivityAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM MyActivity";
        return _query;
      }
    };
  }

  @Override
  public void addProgressReport(final ProgressReport progressReport) {
    // Room check that throws if this blocking call is made while a suspending transaction is in
    // progress on the database.
    __db.assertNotSuspendingTransaction();
    // The write runs in its own transaction. If insert throws, setTransactionSuccessful is skipped
    // and endTransaction in the finally block rolls the change back.
    __db.beginTransaction();
    try {
      // Because the insert replaces on conflict, two calls with the same key leave one row holding
      // the second call's values.
      __insertionAdapterOfProgressReport.insert(progressReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addProgressReport. The row replaces any TrackActivity24Hour it
   * collides with.
   */
  @Override
  public void addTrackActivity24(final TrackActivity24Hour trackActivity24) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackActivity24Hour.insert(trackActivity24);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces by the object's own id inside one transaction.
   */
  @Override
  public void addMyActivity(final MyActivity myActivity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyActivity.insert(myActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores the game list as one serialized string and replaces any colliding GameDb row.
   */
  @Override
  public void addGame(final GameDb gameDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameDb.insert(gameDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows deleted, but that count is discarded here, so deleting a
   * missing id is indistinguishable from success.
   */
  @Override
  public void deleteMyActivity(final MyActivity myActivity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMyActivity.handle(myActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes only an existing row with the same three identifiers. Unlike addProgressReport it
   * never creates a row, and a missed match is silent because handle's affected-row count is
   * dropped.
   */
  @Override
  public void updateProgressReport(final ProgressReport progressReport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProgressReport.handle(progressReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Update-only counterpart of addTrackActivity24. A tracker with no stored row is not inserted.
   */
  @Override
  public void updateTrackActivity24Hour(final TrackActivity24Hour trackActivity24Hour) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTrackActivity24Hour.handle(trackActivity24Hour);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the row with the object's id. The row count from handle is not returned to the
   * caller.
   */
  @Override
  public void updateMyActivity(final MyActivity myActivity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMyActivity.handle(myActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces the stored list of the matching gameId. A gameId with no row leaves the table
   * unchanged.
   */
  @Override
  public void updateGame(final GameDb gameDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGameDb.handle(gameDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before opening the transaction and releases it in the outer
   * finally. The statement goes back to its owner whether the delete succeeds or throws.
   */
  @Override
  public void deleteAllTrackActivity24HourTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrackActivity24HourTable.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, which is unused. An already
        // empty table simply removes 0 rows.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllTrackActivity24HourTable.release(_stmt);
    }
  }

  /**
   * Removes every MyActivity row. The invalidation tracker behind getAllMyActivity sees the
   * MyActivity change and re-runs that query.
   */
  @Override
  public void deleteMyActivityAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMyActivityAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released after endTransaction has run, so the statement is returned even if committing
      // throws.
      __preparedStmtOfDeleteMyActivityAll.release(_stmt);
    }
  }

  /**
   * Deletes by gameId only, inside its own transaction.
   */
  @Override
  public void deleteGame(final GameDb gameDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGameDb.handle(gameDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The packId argument is compared with the parentId column. A null argument binds NULL, and
   * parentId = NULL is never true, so it yields an empty list rather than rows with a null
   * parentId.
   */
  @Override
  public List<ProgressReport> getAllProgressReport(final String packId) {
    final String _sql = "SELECT * FROM ProgressReport WHERE parentId = ?";
    // Pooled query object sized for exactly one argument. It must be released after the cursor is
    // closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read fully and closed before returning, so the returned list holds plain
    // objects and keeps no open cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // immediately instead of reading the wrong field.
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
      // Pre-sized to the row count. No matching rows gives an empty list, never null.
      final List<ProgressReport> _result = new ArrayList<ProgressReport>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProgressReport _item;
        _item = new ProgressReport();
        final String _tmpParentId;
        // String columns are null-checked so a stored NULL stays null in the entity. count and
        // tracingTimeStamp are read directly as int and long.
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _item.setActivityId(_tmpActivityId);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _item.setUniqueId(_tmpUniqueId);
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, on both success and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProgressReport getProgressReport(final String parentId, final String activityId,
      final String uniqueId) {
    // All three identifiers must match. If any argument is null it binds NULL, which matches
    // nothing, so the method returns null.
    final String _sql = "SELECT * FROM ProgressReport WHERE parentId = ? AND activityId = ? AND uniqueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    _argIndex = 2;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    _argIndex = 3;
    if (uniqueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uniqueId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
      final ProgressReport _result;
      // moveToFirst returning false means no match, and the result is null. If several rows
      // matched, only the first is converted and the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new ProgressReport();
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _result.setParentId(_tmpParentId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _result.setActivityId(_tmpActivityId);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _result.setUniqueId(_tmpUniqueId);
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TrackActivity24Hour getTrackActivity24Hour(final String parentId, final String activityId,
      final String uniqueId) {
    // Single-row lookup on the 24-hour tracker table, with the same null-argument behaviour as
    // getProgressReport.
    final String _sql = "SELECT * FROM TrackActivity24Hour WHERE parentId = ? AND activityId = ? AND uniqueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    _argIndex = 2;
    if (activityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityId);
    }
    _argIndex = 3;
    if (uniqueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uniqueId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      // Three counters are read. The third comes from the column named `count`.
      final int _cursorIndexOfCountInitiate = CursorUtil.getColumnIndexOrThrow(_cursor, "countInitiate");
      final int _cursorIndexOfCountPartial = CursorUtil.getColumnIndexOrThrow(_cursor, "countPartial");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
      final TrackActivity24Hour _result;
      if (_cursor.moveToFirst()) {
        _result = new TrackActivity24Hour();
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _result.setParentId(_tmpParentId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _result.setActivityId(_tmpActivityId);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _result.setUniqueId(_tmpUniqueId);
        _result.setCountInitiate(_cursor.getInt(_cursorIndexOfCountInitiate));
        _result.setCountPartial(_cursor.getInt(_cursorIndexOfCountPartial));
        // The `count` column is mapped back to countCompleted, mirroring the insert and update
        // bindings.
        _result.setCountCompleted(_cursor.getInt(_cursorIndexOfCount));
        _result.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MyActivity>> getAllMyActivity() {
    // Newest first: a row with tracingTimeStamp 200 is listed before one with 100.
    final String _sql = "SELECT * FROM MyActivity Order By tracingTimeStamp desc";
    // Acquired once and reused by every re-run of call(), so it is not released after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means call() is not wrapped in a transaction. Only the listed MyActivity
    // table is watched, so writes to the other tables do not refresh this LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MyActivity"}, false, new Callable<List<MyActivity>>() {
      @Override
      @Nullable
      public List<MyActivity> call() {
        // Each run opens and closes its own cursor and builds a fresh list, which becomes the
        // LiveData's next value.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
          final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
          final List<MyActivity> _result = new ArrayList<MyActivity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MyActivity _item;
            final long _tmpId;
            // id and the two numeric columns are read without null checks. Only the four string
            // columns preserve NULL as null.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityId;
            if (_cursor.isNull(_cursorIndexOfActivityId)) {
              _tmpActivityId = null;
            } else {
              _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
            }
            final String _tmpPackId;
            if (_cursor.isNull(_cursorIndexOfPackId)) {
              _tmpPackId = null;
            } else {
              _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final int _tmpRating;
            _tmpRating = _cursor.getInt(_cursorIndexOfRating);
            final long _tmpTracingTimeStamp;
            _tmpTracingTimeStamp = _cursor.getLong(_cursorIndexOfTracingTimeStamp);
            // MyActivity is built through its seven-argument constructor, unlike the other
            // entities, which are filled through setters.
            _item = new MyActivity(_tmpId,_tmpActivityId,_tmpPackId,_tmpName,_tmpThumbnail,_tmpRating,_tmpTracingTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this Callable is finalized, since the LiveData
        // may run it again at any time until then.
        _statement.release();
      }
    });
  }

  @Override
  public List<ProgressReport> getAllProgressReport() {
    // Unfiltered read of every ProgressReport row. There is no ORDER BY, so row order is whatever
    // SQLite returns.
    final String _sql = "SELECT * FROM ProgressReport";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
      final List<ProgressReport> _result = new ArrayList<ProgressReport>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProgressReport _item;
        _item = new ProgressReport();
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _item.setActivityId(_tmpActivityId);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _item.setUniqueId(_tmpUniqueId);
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackActivity24Hour> getAllTrackActivity24Hour() {
    // Every TrackActivity24Hour row, unordered. The `count` column again lands in countCompleted.
    final String _sql = "SELECT * FROM TrackActivity24Hour";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfCountInitiate = CursorUtil.getColumnIndexOrThrow(_cursor, "countInitiate");
      final int _cursorIndexOfCountPartial = CursorUtil.getColumnIndexOrThrow(_cursor, "countPartial");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
      final List<TrackActivity24Hour> _result = new ArrayList<TrackActivity24Hour>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TrackActivity24Hour _item;
        _item = new TrackActivity24Hour();
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _item.setActivityId(_tmpActivityId);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _item.setUniqueId(_tmpUniqueId);
        _item.setCountInitiate(_cursor.getInt(_cursorIndexOfCountInitiate));
        _item.setCountPartial(_cursor.getInt(_cursorIndexOfCountPartial));
        // Same mapping as getTrackActivity24Hour: the value stored by getCountCompleted is read
        // back from `count`.
        _item.setCountCompleted(_cursor.getInt(_cursorIndexOfCount));
        _item.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameDb getGameDb(final String gameId) {
    // Looks up one GameDb by gameId. It returns null when no row matches or when gameId is null.
    final String _sql = "SELECT * FROM GameDb WHERE gameId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gameId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gameId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfGameList = CursorUtil.getColumnIndexOrThrow(_cursor, "mGameList");
      final GameDb _result;
      if (_cursor.moveToFirst()) {
        _result = new GameDb();
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _result.setGameId(_tmpGameId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfGameList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfGameList);
        }
        // A NULL mGameList column is passed to fromString as null. What list, if any, comes back
        // is decided by StringListConverter.
        _result.setGameList(StringListConverter.fromString(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameDb> getAllGameDb() {
    // Every GameDb row, unordered, each with its list rebuilt from the stored string.
    final String _sql = "SELECT * FROM GameDb";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfGameList = CursorUtil.getColumnIndexOrThrow(_cursor, "mGameList");
      final List<GameDb> _result = new ArrayList<GameDb>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameDb _item;
        _item = new GameDb();
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _item.setGameId(_tmpGameId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfGameList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfGameList);
        }
        // The same conversion as getGameDb, so a list written by addGame or updateGame round-trips
        // through the converter pair.
        _item.setGameList(StringListConverter.fromString(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this DAO needs no converter instances from the database setup.
   * StringListConverter is only called through its static methods.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList returns an immutable list, so callers cannot add entries to it.
    return Collections.emptyList();
  }
}
