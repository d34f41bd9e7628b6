/*
 * Keeps the app's local SQLite store behind one lazily created SQLiteOpenHelper, with three table
 * shapes. CompanyInfo, DeviceInfo and ConfigInfo are name/value tables, read by queryValue and
 * written by upsertValue. Value lists such as AdminTelInfo use insertUniqueValue, containsValue,
 * getAllValues and deleteByValue. CheckInfo rows of four values are written by insertCheckInfo and
 * read back by loadCheckValues. The static helpers fetch the singleton and read a config or device
 * key with a fallback. Each query and write method catches and logs its own exceptions, so callers
 * get a default value, 0, false or a possibly empty list instead of an error.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.constant.CheckValue;

import java.util.ArrayList;

@SuppressWarnings({"RedundantThrows", "WeakerAccess", "unused"})
public class MntDatabase extends SQLiteOpenHelper
{
	public static final String TABLE_NAME_CHECK_INFO        = "CheckInfo";
	public static final String TABLE_NAME_DEVICE_INFO       = "DeviceInfo";
	public static final String TABLE_NAME_CONFIG_INFO       = "ConfigInfo";

	public static final String COMPANY_INFO_COMPANY_CODE    = "company_info_company_code";

	private static final String LOG_TAG = "MntDB";
	private static final String DATABASE_NAME = "AegisGate.db";
	
	private static final int DATABASE_VERSION = 1;
	public static MntDatabase instance = null;

	public MntDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creates the helper on the first call only; later calls return that same instance whatever
	// context they pass.
	public static MntDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new MntDatabase(context);
		}
		
		return instance;
	}

	// Returns "" when ConfigInfo has no company code row.
	public static String readCompanyCode(MntDatabase db)
	{
		return db.queryValue(TABLE_NAME_CONFIG_INFO, COMPANY_INFO_COMPANY_CODE, "");
	}

	public static String readCompanyCode(MntDatabase db, String defaultCode)
	{
		return db.queryValue(TABLE_NAME_CONFIG_INFO, COMPANY_INFO_COMPANY_CODE, defaultCode);
	}

	public static String getCompanyCode(Context context)
	{
		// The string resource is only the fallback; a stored ConfigInfo row wins, even when its
		// value is NULL.
		String companyCode = context.getString(R.string.common___common);
		MntDatabase db = MntDatabase.getInstance(context);
		companyCode = db.queryValue(TABLE_NAME_CONFIG_INFO, COMPANY_INFO_COMPANY_CODE, companyCode);
		return companyCode;
	}

	public static String getTelephoneNumber(Context context)
	{
		// Stays null unless DeviceInfo has a "telephone_number" row.
		String telephoneNumber = null;
		MntDatabase db = MntDatabase.getInstance(context);
		telephoneNumber = db.queryValue(TABLE_NAME_DEVICE_INFO, "telephone_number", telephoneNumber);
		return telephoneNumber;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper runs this when the database file is first created. The name/value
		// tables share the id, name, value layout that queryValue reads by position 2. CheckInfo's
		// column order is what loadCheckValues reads by positions 1 to 4.
		try
		{
			db.execSQL("CREATE TABLE CompanyInfo(id INTEGER PRIMARY KEY,name TEXT,value TEXT)");
			db.execSQL("CREATE TABLE CheckInfo(id INTEGER PRIMARY KEY,value TEXT,value1 TEXT,value2 TEXT,value3 TEXT)");
			db.execSQL("CREATE TABLE DeviceInfo(id INTEGER PRIMARY KEY,name TEXT,value TEXT)");
			db.execSQL("CREATE TABLE ConfigInfo(id INTEGER PRIMARY KEY,name TEXT,value TEXT)");
			db.execSQL("CREATE TABLE AdminTelInfo(id INTEGER PRIMARY KEY AUTOINCREMENT,value TEXT)");
		}
		catch(Exception e)
		{
			AppLogger.logException(LOG_TAG, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// you can implement here migration process
		for(int ver = oldVersion; ver < newVersion; ver++)
		{
		}
	}

	public boolean containsValue(String tableName, String value) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		boolean result = false;
		// Every row is scanned and its "value" column compared for exact equality; the loop keeps
		// going after a match. A null value throws inside the try and ends in false.
		try {
			database = this.getReadableDatabase();
			cursor = database.query(tableName, null, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String str = cursor.getString(cursor.getColumnIndex("value"));
					if (value.equals(str)) {
						result = true;
					}
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			// ignored...
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName);
			AppLogger.logException(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	// 값 저장, 중복 불가
	public long insertUniqueValue(String tableName, String value) {
		// The result is the new row id; -1 when the value already exists or the insert fails; or 0
		// if an exception is caught.
		long result = 0;
		SQLiteDatabase database = null;
		try {
			if (containsValue(tableName, value) == false) {
				database = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("value", value);
				result = database.insert(tableName, null, values);
			} else {
				result = -1;
			} 
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName + ", value: " + value);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
		} 
		return result;
	}

	// 네 개의 값을 한 행으로 저장
	public long insertCheckInfo(String tableName, String companyCode, String actionType,
								String actionTime, String actionTrigger) {
		// Returns the new row id, -1 if the insert fails, or 0 after a caught exception.
		long result = 0;
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The four arguments fill value, value1, value2 and value3 in order, matching the
			// positions loadCheckValues reads back.
			values.put("value", companyCode);
			values.put("value1", actionType);
			values.put("value2", actionTime);
			values.put("value3", actionTrigger);
			result = database.insert(tableName, null, values);
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName + ", value: " + companyCode);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
		}
		return result;
	}

	// value가 일치하는 행 삭제
	public boolean deleteByValue(String tableName, String value) {
		// Locking on the class object serializes calls to this method only; the other methods take
		// no lock.
		synchronized (MntDatabase.class) {
			boolean result = false;
			SQLiteDatabase database = null;
			try {
				database = this.getWritableDatabase();
				// Removes every row whose value matches, so duplicates go together. The result is
				// true even when no row matched.
				database.delete(tableName, "value=?", new String[] { value });
				result = true;
			} catch (SQLiteException e) {
				AppLogger.logException(LOG_TAG, e);
			} catch (Exception e) {
				AppLogger.logException(LOG_TAG, e);
			} finally {
				if (database != null) {
					// Closes the shared handle; the next getReadableDatabase or
					// getWritableDatabase call reopens it.
					database.close();
				}
			}
			return result;
		}
	}

	// CheckInfo 테이블의 모든 행 불러오기 (tableName은 사용하지 않음)
	public ArrayList<CheckValue> loadCheckValues(String tableName) {
        // Always reads CheckInfo, whatever tableName is passed.
        final String SQL = "SELECT  * FROM " + TABLE_NAME_CHECK_INFO;
        Cursor cursor = null;
        ArrayList<CheckValue> checkValueList = new ArrayList<CheckValue>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(SQL, null);
            // An empty table makes moveToFirst false, which gives an empty list. If an exception
            // is caught mid-loop, rows already read stay in the returned list.
            if(cursor.moveToFirst()) {
                do {
                    // Positions 1 to 4 skip id and follow CheckInfo's column order: value, value1,
                    // value2, value3.
                    CheckValue checkValue = new CheckValue(
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)
                    );
                    checkValueList.add(checkValue);
                } while (cursor.moveToNext());
            }
        } catch (CursorIndexOutOfBoundsException e) {
            AppLogger.logException(LOG_TAG, e);
        } catch (SQLiteException e) {
            AppLogger.logException(LOG_TAG, e);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return checkValueList;
    }

	// 테이블의 모든 value 값 불러오기
	public ArrayList<String> getAllValues(String tableName) {
		ArrayList<String> results = new ArrayList<>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = this.getReadableDatabase();
			// There is no ORDER BY, so rows come in whatever order SQLite returns; NULL values are
			// added as null.
			cursor = database.query(tableName, null, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String str = cursor.getString(cursor.getColumnIndex("value"));
					results.add(str);
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			// ignored...
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName);
			AppLogger.logException(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	// DB에 값 업데이트. 값이 없으면 저장.
	public long upsertValue(String tableName, String key, String value) {
		long result = 0;
		SQLiteDatabase database = null;
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("value", value);
		try {
			// update returns the number of rows whose name matched, and a row is inserted only
			// when that is 0. The result is that row count after an update (1 for one existing
			// key, more if the name is duplicated), the new row id or -1 after an insert, or 0
			// after a caught exception.
			database = this.getWritableDatabase();
			// db 갱신하기
			result = database.update(tableName, values, "name=?", new String[] { key });
			// 만약 안되면 추가하자
			if(0 == result) {
				result = database.insert(tableName, null, values);
			}
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName + ", name: " + key);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
		}
		return result;
	}

	// DB에서 키에 대한 값 읽어오기
	public String queryValue(String tableName, String key, String defValue) {
		// 기본적으로 찾는 값이 없으면 기본값을 반환
		// 시작 값이 널이면 null을 반환
		String result = defValue;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = this.getReadableDatabase();
			cursor = database.query(tableName, null, "name=?", 
					new String[] { key }, null, null, null, null);
			if (cursor != null) {
				// With no matching row, moveToFirst leaves the cursor before the first row, so
				// getString throws CursorIndexOutOfBoundsException; that exception is swallowed
				// and defValue comes back.
				cursor.moveToFirst();
				// Column 2 is value in the id, name, value layout. If several rows share the name,
				// the first returned row wins. A stored NULL returns null, not defValue.
				result = cursor.getString(2);
			}
		} catch (CursorIndexOutOfBoundsException e) {
			// ignored...
		} catch (SQLiteException e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName + ", name: " + key);
			AppLogger.logException(LOG_TAG, e);
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "table: " + tableName + ", name: " + key);
			AppLogger.logException(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// DeviceInfo, ConfigInfo 테이블의 내용을 모두 삭제하지만 테이블은 유지
	public void clearAllTables() {
        SQLiteDatabase database;
        try
        {
            // Only DeviceInfo and ConfigInfo are emptied; CompanyInfo, CheckInfo and AdminTelInfo
            // keep their rows. If the first delete throws, the second is skipped.
            database = this.getWritableDatabase();
            database.delete(TABLE_NAME_DEVICE_INFO, null, null);
            database.delete(TABLE_NAME_CONFIG_INFO, null, null);
        }
        catch(SQLiteException e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
        catch(Exception e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    // 테이블의 내용을 모두 삭제하지만 테이블은 유지
    public void clearTableContents(String tableName) {
        SQLiteDatabase database;
        try
        {
            database = this.getWritableDatabase();
            // A null where clause deletes every row while the table stays defined.
            database.delete(tableName, null, null);
        }
        catch(SQLiteException e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
        catch(Exception e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
    }
    
    // 테이블의 내용을 모두 삭제하지만 테이블은 유지
    public void clearTable(String tableName) {
        SQLiteDatabase database;
        try
        {
            database = this.getWritableDatabase();
            database.delete(tableName, null, null);
        }
        catch(SQLiteException e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
        catch(Exception e)
        {
            AppLogger.logException(LOG_TAG, e);
        }
    }
}
