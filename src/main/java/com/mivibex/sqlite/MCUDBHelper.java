/*
 * Defines the app's SQLite schema and keeps it current: SQLiteOpenHelper calls onCreate once for a
 * database that has no stored version, and onUpgrade when the stored version is below the version
 * constant. onCreate writes every table in its latest form in one go. onUpgrade instead replays,
 * in order, the steps that take each older version to the next one. Both paths must end with the
 * same tables and columns, so a schema change means editing onCreate, raising the version and
 * adding a matching case at the end of the switch. Several CREATE statements come from the chat,
 * GPS and manual mark tool classes, and the create and upgrade paths share those constants.
 */
package com.mivibex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MCUDBHelper extends SQLiteOpenHelper {
	/**
	 * Database file name passed to SQLiteOpenHelper; changing it opens a different, empty file
	 * instead of renaming the existing one.
	 */
	private static final String name = "MCUSQLite";
	/**
	 * Stored schema version, one above the last upgrade case (25), so a database at version 25
	 * runs only the isPinned step to reach 26.
	 */
	public static final int version = 26;
	
	public MCUDBHelper(Context context) {
		// A null cursor factory means default cursors; the helper compares this version with the
		// stored one when the database is opened through it, and then picks onCreate or onUpgrade.
		super(context, name, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a brand-new database, so each statement here must already contain the
		// newest columns that the upgrade steps add one by one.
		db.execSQL("CREATE TABLE IF NOT EXISTS dev_history_mcu (deviceNumber varchar(32) primary key,cardNumber varchar(32))");
		db.execSQL("CREATE TABLE IF NOT EXISTS history_mcu (servername varchar(32), serveraddr varchar(32), serverport varchar(32), username varchar(32), userpassword varchar(32), serverAlias varchar(128))");
		db.execSQL("CREATE TABLE IF NOT EXISTS bill_mcu (szLicenseType varchar(32),iExpireMinute interger,iPermission interger)");
		// Inserts the single default bill_mcu row; since onCreate runs once per database file,
		// later opens do not add it again.
		db.execSQL("insert into bill_mcu (szLicenseType,iExpireMinute,iPermission) values('NULL',-1,0)");
		//消息中心所需要的表
		db.execSQL("CREATE TABLE IF NOT EXISTS mcu_chat_listview (confID varchar(64), chatName varchar(128), userCount integer, serverIp varchar(128), id integer primary key, targetUserName varchar(128), sourceUserName varchar(128), useMessageSound integer, isPinned integer)");
		//消息中心所需要的表
		db.execSQL(ChatListDBTools.chatDetailTableSqlString);
		//任务下载文件表
		db.execSQL(ChatListDBTools.fileRetrievalDownloadFileInfo);
		//wifi ipc列表的表
		db.execSQL("CREATE TABLE IF NOT EXISTS wifiIPC_mcu (wifiIPCaddr varchar(32), wifiIPCport interger, bconnect interger)");
		
		// Same column list as the version 10 upgrade step, which is why the later storagefile_mua
		// ALTER steps are guarded by oldVersion > 10.
		db.execSQL("CREATE TABLE IF NOT EXISTS storagefile_mua (id integer primary key autoincrement, PUID char(64), PUNAME char(64), ChannelIndex integer, FileName char(64), FilePath char(256), BeginTime char(64), EndTime char(64), FileDuration integer, FileType integer, FileStatus integer, FileMark bit, FileSecrecy bit, FileProduceType integer, TriggerID char(64), UploadStatus integer, ResolutionWidth integer, ResolutionHeight integer, EncoderType integer, FileEncryption integer, UploadedIP char(256), Latitude integer, Longitude integer, Desc1 char(256), Desc2 char(256))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS bv_car_register (id integer primary key, ServerIndex integer, CarID varchar(256), PlateClass varchar(32), PlateColor integer, PlateNo varchar(32), PlateDescribe varchar(256), VehicleClass varchar(32), VehicleBrand varchar(64), VehicleModel varchar(64),VehicleLength integer,VehicleWidth integer,VehicleHeight integer,VehicleColor integer,VehicleColorDepth varchar(64),LabelName varchar(256))");    

		db.execSQL("CREATE TABLE IF NOT EXISTS decrypt_key_mcu (deviceNumber varchar(32), decryptKey varchar(32))");

		db.execSQL(GPSDataDBTools.gpsDataInfo);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS task_data_mcu (id integer primary key autoincrement, filePath text, fileSipUid varchar(128), serverIP varchar(64), workOrderUid varchar(128), workOrderType varchar(64), status integer, szDesc text)");

		db.execSQL("CREATE TABLE IF NOT EXISTS location_mcu (id integer primary key autoincrement, address varchar(256), lat double, lng double)");

		db.execSQL(ManualMarkDBTools.createTableSqlString);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No case ends with break: control enters at the case equal to oldVersion and falls
		// through every later case, so oldVersion 22 runs the location_mcu, manual mark,
		// serverAlias and isPinned steps in that order.
		switch (oldVersion) {
		case 2:
			db.execSQL("CREATE TABLE IF NOT EXISTS dev_history_mcu (deviceNumber varchar(32) primary key,cardNumber varchar(32))");
		case 3:
			//消息中心所需要的表
			db.execSQL("CREATE TABLE IF NOT EXISTS mcu_chat_listview (confID varchar(64), chatName varchar(128), userCount integer)");
			//消息中心所需要的表
			db.execSQL(ChatListDBTools.chatDetailTableSqlStringNotFileTime);
		case 4:
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'fileTime' integer");
		case 5:
			db.execSQL("ALTER TABLE 'mcu_chat_listview' ADD  'serverIp' varchar(128)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'serverIp' varchar(128)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'userName' varchar(128)");
		case 6:
			// SQLite's ALTER TABLE cannot add a primary key column, so the chat list is rebuilt:
			// the old table is renamed, a new one with an id primary key is created, and the rows
			// are copied across.
			db.execSQL("ALTER TABLE 'mcu_chat_listview' RENAME TO  'old_mcu_chat_listview'");
			db.execSQL("CREATE TABLE IF NOT EXISTS mcu_chat_listview (confID varchar(64), chatName varchar(128), userCount integer, serverIp varchar(128), id integer primary key)");
			// SELECT * yields the four columns the table has at this point, from cases 3 and 5, in
			// the order of the named target list; id is left out so SQLite assigns a rowid to each
			// copied row.
			db.execSQL("INSERT INTO 'mcu_chat_listview'(confID, chatName, userCount, serverIp) SELECT * FROM  'old_mcu_chat_listview'");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' RENAME TO  'old_mcu_chat_detail'");
			db.execSQL(ChatListDBTools.chatDetailTableSqlStringVersionSix);
			// The copy needs the old detail table to have exactly these 13 columns in this order,
			// since SELECT * supplies values by position and a count mismatch makes the insert
			// fail.
			db.execSQL("INSERT INTO 'mcu_chat_detail'(deviceID, msgName, msgDate, msgText, msgType, date, filePath, state, fileType, read, fileTime, serverIp, userName) SELECT * FROM  'old_mcu_chat_detail'");
		case 7:
			db.execSQL("ALTER TABLE 'mcu_chat_listview' ADD  'targetUserName' varchar(128)");
			db.execSQL("ALTER TABLE 'mcu_chat_listview' ADD  'sourceUserName' varchar(128)");
		case 8:
			//任务下载文件表
			db.execSQL(ChatListDBTools.fileRetrievalDownloadFileInfo);
		case 9:
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'sourceUserName' varchar(128)");
		case 10:
			db.execSQL("CREATE TABLE IF NOT EXISTS storagefile_mua (id integer primary key autoincrement, PUID char(64), PUNAME char(64), ChannelIndex integer, FileName char(64), FilePath char(256), BeginTime char(64), EndTime char(64), FileDuration integer, FileType integer, FileStatus integer, FileMark bit, FileSecrecy bit, FileProduceType integer, TriggerID char(64), UploadStatus integer, ResolutionWidth integer, ResolutionHeight integer, EncoderType integer, FileEncryption integer, UploadedIP char(256), Latitude integer, Longitude integer, Desc1 char(256), Desc2 char(256))");
		case 11:
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'msgID' bigint");
		case 12:
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'downloadState' integer");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'nruPath' varchar(256)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'nruID' varchar(256)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'fileName' varchar(256)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'szTargetID' varchar(128)");
			db.execSQL("ALTER TABLE 'mcu_chat_detail' ADD  'szSourceID' varchar(128)");
		case 13:
			db.execSQL("CREATE TABLE IF NOT EXISTS wifiIPC_mcu (wifiIPCaddr varchar(32), wifiIPCport interger, bconnect interger)");
		case 14:		
			db.execSQL("CREATE TABLE IF NOT EXISTS bv_car_register (id integer primary key, ServerIndex integer, CarID varchar(256), PlateClass varchar(32), PlateColor integer, PlateNo varchar(32), PlateDescribe varchar(256), VehicleClass varchar(32), VehicleBrand varchar(64), VehicleModel varchar(64),VehicleLength integer,VehicleWidth integer,VehicleHeight integer,VehicleColor integer,VehicleColorDepth varchar(64),LabelName varchar(256))");    
		case 15:
			db.execSQL("CREATE TABLE IF NOT EXISTS decrypt_key_mcu (deviceNumber varchar(32), decryptKey varchar(32))");
		case 16:
			// From version 10 or lower, step 10 has already created these columns, and those of
			// steps 18 and 20.
			if (oldVersion > 10) {
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD  'ResolutionWidth' integer");
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD  'ResolutionHeight' integer");
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD  'EncoderType' integer");
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD  'FileEncryption' integer");
			}
		case 17:
			db.execSQL(GPSDataDBTools.gpsDataInfo);
		case 18:
			// For oldVersion 8 the table built in case 10 already has UploadedIP, so this ALTER
			// would fail with a duplicate column error; for oldVersion 15 the column is added
			// here.
			if (oldVersion > 10)
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD 'UploadedIP' char(256)");
		case 19:
			db.execSQL("CREATE TABLE IF NOT EXISTS task_data_mcu (id integer primary key autoincrement, filePath text, fileSipUid varchar(128), serverIP varchar(64), workOrderUid varchar(128), workOrderType varchar(64), status integer, szDesc text)");
		case 20:
			if (oldVersion > 10) {
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD 'Latitude' integer");
				db.execSQL("ALTER TABLE 'storagefile_mua' ADD 'Longitude' integer");
			}
		case 21:
			// SQLite derives column affinity from the declared type name; this one contains INT,
			// so the column gets integer affinity.
			db.execSQL("ALTER TABLE 'mcu_chat_listview' ADD 'useMessageSound' interger");
		case 22:
			db.execSQL("CREATE TABLE IF NOT EXISTS location_mcu (id integer primary key autoincrement, address varchar(256), lat double, lng double)");
		case 23:
			db.execSQL(ManualMarkDBTools.createTableSqlString);
		case 24:
			db.execSQL("ALTER TABLE 'history_mcu' ADD 'serverAlias' varchar(128)");
		case 25:
			db.execSQL("ALTER TABLE 'mcu_chat_listview' ADD 'isPinned' integer");
		default:
			break;
		}
	}
}
