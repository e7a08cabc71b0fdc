/*
 * Concrete AppDatabase that Room.databaseBuilder instantiates. It supplies the SQLite open helper,
 * whose callback creates, drops and validates the four tables, plus the invalidation tracker,
 * table clearing and the lazily built DAO. On open the callback records the database and starts
 * invalidation tracking before builder callbacks run. Validation compares each table's expected
 * columns with what SQLite reports and fails at the first mismatch. The CREATE statements and the
 * expected column maps must describe the same tables, or a freshly created database fails its own
 * validation.
 */
package com.syvinor.tamilapp.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked first read in daoProgress sees a fully built DAO. It is written
   * only inside the synchronized block.
   */
  private volatile ProgressReportDao _progressReportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) fixes the schema version at 1, matching the @Database annotation. The open
    // helper compares it with the stored version to choose create, upgrade or plain open. The
    // first hash string passed after this delegate must equal the one inserted into
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary key: two rows may share any two of parentId, activityId and uniqueId,
        // but not all three. All seven columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackActivity24Hour` (`parentId` TEXT NOT NULL, `activityId` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `countInitiate` INTEGER NOT NULL, `countPartial` INTEGER NOT NULL, `count` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`parentId`, `activityId`, `uniqueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProgressReport` (`parentId` TEXT NOT NULL, `activityId` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `count` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`parentId`, `activityId`, `uniqueId`))");
        // Only id, rating and tracingTimeStamp are NOT NULL here; the four TEXT columns accept
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyActivity` (`id` INTEGER NOT NULL, `activityId` TEXT, `packId` TEXT, `name` TEXT, `thumbnail` TEXT, `rating` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GameDb` (`gameId` TEXT NOT NULL, `mGameList` TEXT, PRIMARY KEY(`gameId`))");
        // room_master_table holds the identity hash that Room checks on open, and INSERT OR
        // REPLACE overwrites that row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b91deb242dca018802c06041ab3d2053')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four app tables but not room_master_table. This runs when Room falls back to
        // destructive migration, which is why callbacks then get onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `TrackActivity24Hour`");
        _db.execSQL("DROP TABLE IF EXISTS `ProgressReport`");
        _db.execSQL("DROP TABLE IF EXISTS `MyActivity`");
        _db.execSQL("DROP TABLE IF EXISTS `GameDb`");
        // mCallbacks holds callbacks added on the builder and may be null, hence the check before
        // looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after createAllTables has built the
        // tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and invalidation tracking started before builder onOpen callbacks
        // run, so queries they issue hit a ready database whose table observers work.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migration steps change the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns for TrackActivity24Hour. The third Column argument is the NOT NULL
        // flag, and the fourth is the position in the primary key: 1 to 3 for parentId, activityId
        // and uniqueId, 0 for other columns.
        final HashMap<String, TableInfo.Column> _columnsTrackActivity24Hour = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackActivity24Hour.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("activityId", new TableInfo.Column("activityId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("countInitiate", new TableInfo.Column("countInitiate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("countPartial", new TableInfo.Column("countPartial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackActivity24Hour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackActivity24Hour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackActivity24Hour = new TableInfo("TrackActivity24Hour", _columnsTrackActivity24Hour, _foreignKeysTrackActivity24Hour, _indicesTrackActivity24Hour);
        // TableInfo.read takes the table's live schema from SQLite. A missing table, or any column
        // whose type, nullability or key position differs, makes equals false.
        final TableInfo _existingTrackActivity24Hour = TableInfo.read(_db, "TrackActivity24Hour");
        // Validation stops at the first table that differs. The message shows the expected and
        // found schemas, and Room raises it as an exception when a freshly created or migrated
        // database fails.
        if (!_infoTrackActivity24Hour.equals(_existingTrackActivity24Hour)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackActivity24Hour(com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivity24Hour).\n"
                  + " Expected:\n" + _infoTrackActivity24Hour + "\n"
                  + " Found:\n" + _existingTrackActivity24Hour);
        }
        // ProgressReport is checked the same way. It shares the three-column key with
        // TrackActivity24Hour but has only count, not countInitiate or countPartial.
        final HashMap<String, TableInfo.Column> _columnsProgressReport = new HashMap<String, TableInfo.Column>(5);
        _columnsProgressReport.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("activityId", new TableInfo.Column("activityId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgressReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgressReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgressReport = new TableInfo("ProgressReport", _columnsProgressReport, _foreignKeysProgressReport, _indicesProgressReport);
        final TableInfo _existingProgressReport = TableInfo.read(_db, "ProgressReport");
        if (!_infoProgressReport.equals(_existingProgressReport)) {
          return new RoomOpenHelper.ValidationResult(false, "ProgressReport(com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReport).\n"
                  + " Expected:\n" + _infoProgressReport + "\n"
                  + " Found:\n" + _existingProgressReport);
        }
        // For MyActivity, id is the single key column at position 1, and the four TEXT columns
        // have notNull false to match their CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMyActivity = new HashMap<String, TableInfo.Column>(7);
        _columnsMyActivity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("packId", new TableInfo.Column("packId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyActivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyActivity = new TableInfo("MyActivity", _columnsMyActivity, _foreignKeysMyActivity, _indicesMyActivity);
        final TableInfo _existingMyActivity = TableInfo.read(_db, "MyActivity");
        if (!_infoMyActivity.equals(_existingMyActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "MyActivity(com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity).\n"
                  + " Expected:\n" + _infoMyActivity + "\n"
                  + " Found:\n" + _existingMyActivity);
        }
        final HashMap<String, TableInfo.Column> _columnsGameDb = new HashMap<String, TableInfo.Column>(2);
        _columnsGameDb.put("gameId", new TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameDb.put("mGameList", new TableInfo.Column("mGameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameDb = new TableInfo("GameDb", _columnsGameDb, _foreignKeysGameDb, _indicesGameDb);
        final TableInfo _existingGameDb = TableInfo.read(_db, "GameDb");
        if (!_infoGameDb.equals(_existingGameDb)) {
          return new RoomOpenHelper.ValidationResult(false, "GameDb(com.syvinor.tamilapp.roomdb.progressreportdb.GameDb).\n"
                  + " Expected:\n" + _infoGameDb + "\n"
                  + " Found:\n" + _existingGameDb);
        }
        // Reached only when all four tables match; a null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b91deb242dca018802c06041ab3d2053", "d18a8afd53b57998a038358a8e151e19");
    // Wraps the callback in a configuration carrying config.name (borrow_db from AppDatabase), and
    // the factory chosen on the builder builds the helper. The create, migrate and validate steps
    // run later, when the database is first opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and the tracker watches only the
    // four named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TrackActivity24Hour","ProgressReport","MyActivity","GameDb");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder, since the
    // deletes and VACUUM run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TrackActivity24Hour`");
      _db.execSQL("DELETE FROM `ProgressReport`");
      _db.execSQL("DELETE FROM `MyActivity`");
      _db.execSQL("DELETE FROM `GameDb`");
      super.setTransactionSuccessful();
    } finally {
      // Ends in finally, so a failed delete rolls back instead of leaving the transaction open.
      // SQLite rejects VACUUM inside a transaction, so it runs only after this and only when the
      // inTransaction() check is false.
      super.endTransaction();
      // The full WAL checkpoint writes logged pages back into the main database file, so the
      // VACUUM that follows can reclaim the space the deletes freed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the converter classes ProgressReportDaoImpl needs under its DAO, so Room can check
    // at build time that each provided converter was supplied.
    _typeConvertersMap.put(ProgressReportDao.class, ProgressReportDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the list below are empty. Moving past
    // version 1 needs migrations given to the builder or a destructive fallback.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ProgressReportDao daoProgress() {
    // Double-checked locking: once the DAO exists it is returned without locking, and the
    // synchronized recheck makes concurrent first callers share one instance.
    if (_progressReportDao != null) {
      return _progressReportDao;
    } else {
      synchronized(this) {
        if(_progressReportDao == null) {
          _progressReportDao = new ProgressReportDaoImpl(this);
        }
        return _progressReportDao;
      }
    }
  }
}
