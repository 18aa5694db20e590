/*
 * Keeps saved server logins in the history_mcu table so earlier logins can be listed, recalled,
 * edited and removed. Rows are written from LoginInfoEntity values and read back by column index 0
 * to 5, in the same order insert puts them. Rows whose servername is the literal "28181History"
 * are found by address and port instead of by name. This applies in updateServerAlias,
 * get28181LoginInfo and delete28181History. This class opens a writable database straight from the
 * helper and closes that handle itself, instead of going through DatabaseManager.
 */
package com.mivibex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivibex.common.LoginInfoEntity;

import java.util.ArrayList;

public class HistoryDBTools {

	private SQLiteDatabase db;


	public HistoryDBTools(MCUDBHelper mcudbHelper) {
		super();
		db = mcudbHelper.getWritableDatabase();
	}

	/**
	 * Column order here matches the indexes 0 to 5 that the readers use.
	 */
	public void insert(LoginInfoEntity loginInfoEntity) {

		ContentValues cv = new ContentValues();
		
		cv.put("servername", loginInfoEntity.getServerName());
		cv.put("serveraddr", loginInfoEntity.getServerIP());
		cv.put("serverport", loginInfoEntity.getServerPort());
		cv.put("username", loginInfoEntity.getUserName());
		cv.put("userpassword", loginInfoEntity.getUserPassword());
		cv.put("serverAlias", loginInfoEntity.getServerAlias());

		db.insert("history_mcu ", null, cv);
	}

	
	
	public void deleteAll() {
		db.delete("history_mcu", null, null);
	}

	/**
	 * Overwrites every column on all rows whose servername equals the entity's name.
	 */
	public void update(LoginInfoEntity loginInfoEntity) {

		ContentValues cv = new ContentValues();
		
		cv.put("servername", loginInfoEntity.getServerName());
		cv.put("serveraddr", loginInfoEntity.getServerIP());
		cv.put("serverport", loginInfoEntity.getServerPort());
		cv.put("username", loginInfoEntity.getUserName());
		cv.put("userpassword", loginInfoEntity.getUserPassword());
		cv.put("serverAlias", loginInfoEntity.getServerAlias());

		db.update("history_mcu ", cv,"servername=?", new String[]{loginInfoEntity.getServerName()});
	}

	/**
	 * Changes only the alias. For rows named "28181History", the match uses address and port
	 * instead, so one such row can change without touching the others.
	 */
	public void updateServerAlias(LoginInfoEntity loginInfoEntity)
	{
		ContentValues values = new ContentValues();
		values.put("serverAlias", loginInfoEntity.getServerAlias());
		
		String whereClause = "servername=?";
		String[] whereArgs = new String[]{loginInfoEntity.getServerName()};
		if("28181History".equals(loginInfoEntity.getServerName()))
		{
			whereClause = "serveraddr=? and serverport=?";
			whereArgs = new String[]{loginInfoEntity.getServerIP(), loginInfoEntity.getServerPort()};			
		}
		
		db.update("history_mcu", values, whereClause, whereArgs);		
	}
	
	/**
	 * Returns null when either argument is null or no row matches. When several rows match, the
	 * last one read is returned.
	 */
	public LoginInfoEntity getLastLoginInfo(String serveraddress,String Username){
		
		LoginInfoEntity lastloginInfoEntity = null;

		if(serveraddress==null||Username==null)
		{
			return null;
		}
		
		Cursor cursor = db.query("history_mcu", null, "serveraddr=? and username=?", new String[]{serveraddress,Username}, null, null, null);
		
		while (cursor.moveToNext()) {
			lastloginInfoEntity = new LoginInfoEntity();

			lastloginInfoEntity.setServerName(cursor.getString(0));
			lastloginInfoEntity.setServerIP(cursor.getString(1));
			lastloginInfoEntity.setServerPort(cursor.getString(2));
			lastloginInfoEntity.setUserName(cursor.getString(3));
			lastloginInfoEntity.setUserPassword(cursor.getString(4));
			lastloginInfoEntity.setServerAlias(cursor.getString(5));
		}
		cursor.close();
		return lastloginInfoEntity;
	}

	public ArrayList<LoginInfoEntity> getAllLoginInfo()
	{
		ArrayList<LoginInfoEntity> loginInfoEntityListDB = new ArrayList<LoginInfoEntity>();
		// Reads every row, each mapped by the same indexes 0 to 5.
		Cursor cursor = db.rawQuery("select * from history_mcu", null);
		while(cursor.moveToNext()){
			
			String servername = cursor.getString(0);
			String serveraddr = cursor.getString(1);
			String serverport = cursor.getString(2);
			String username = cursor.getString(3);
			String userpassword = cursor.getString(4);
			String serverAlias = cursor.getString(5);
			
			LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
			loginInfoEntity.setServerName(servername);
			loginInfoEntity.setServerIP(serveraddr);
			loginInfoEntity.setServerPort(serverport);
			loginInfoEntity.setUserName(username);
			loginInfoEntity.setUserPassword(userpassword);
			loginInfoEntity.setServerAlias(serverAlias);
			
			loginInfoEntityListDB.add(loginInfoEntity);
		}
		cursor.close();
		return loginInfoEntityListDB;
	}
	

	/**
	 * Returns only the first "28181History" row with this address and port, or null if there is
	 * none.
	 */
	public LoginInfoEntity get28181LoginInfo(String serveraddr,String serverport)
	{
		LoginInfoEntity loginInfoEntity = null;
		
		Cursor cusor = db.query("history_mcu", null, "serveraddr=? and serverport=? and servername=?", new String[]{serveraddr,serverport,"28181History"}, null, null, null);
		if(cusor.moveToNext())
		{
			loginInfoEntity = new LoginInfoEntity();
			
			String servername = cusor.getString(0);
			String serverIP = cusor.getString(1);
			String serverPort = cusor.getString(2);
			String userName = cusor.getString(3);
			String userPWD = cusor.getString(4);
			String serverAlias = cusor.getString(5);
			
			loginInfoEntity.setServerName(servername);
			loginInfoEntity.setServerIP(serverIP);
			loginInfoEntity.setServerPort(serverPort);
			loginInfoEntity.setUserName(userName);
			loginInfoEntity.setUserPassword(userPWD);
			loginInfoEntity.setServerAlias(serverAlias);
			
		}
		cusor.close();
		return loginInfoEntity;
	}
	
	
	/**
	 * Removes every row with this server name.
	 */
	public void deleteForServerName(String servername) {
		db.delete("history_mcu", "servername=?", new String[] {servername});		
	}


	/**
	 * Removes only "28181History" rows at the given address, whatever their port.
	 */
	public void delete28181History(String serveraddr)
	{		
		db.delete("history_mcu", "servername=? and serveraddr=? ", new String[] {"28181History",serveraddr});		
	}
	
	/**
	 * Closes the handle opened in the constructor; SQLiteDatabase throws IllegalStateException on
	 * later use.
	 */
	public void close() {
		db.close();
	}

}
