package com.mivibex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.dispatch.entity.ChatMsgEntity;
import com.mivibex.dispatch.entity.GroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatListDBTools
{
    /**
     * Has only the first ten columns of chatDetailTableSqlString, ending at read.
     */
    public static String chatDetailTableSqlStringNotFileTime = "CREATE TABLE IF NOT EXISTS mcu_chat_detail (deviceID varchar(64), msgName varchar(128), msgDate varchar(64), "
            + "msgText varchar(512), msgType integer, date varchar(64), filePath varchar(256), state integer, fileType integer, read integer)";
    
    /**
     * Readers of select * results index columns in this exact order (0 deviceID, 1 msgName, 2
     * msgDate, 6 filePath, 13 id, 22 szSourceID), so new columns must go at the end. id integer
     * primary key is the rowid, which insertMsg returns.
     */
    public static String chatDetailTableSqlString = "CREATE TABLE IF NOT EXISTS mcu_chat_detail (deviceID varchar(64), msgName varchar(128), msgDate varchar(64), "
            + "msgText varchar(512), msgType integer, date varchar(64), filePath varchar(256), state integer, fileType integer, read integer, fileTime integer, "
            + "serverIp varchar(128), userName varchar(128), id integer primary key, belongUser varchar(128), sourceUserName varchar(128), msgID bigint," 
			+ " downloadState integer, nruPath varchar(256), nruID varchar(256), fileName varchar(256), szTargetID varchar(128), szSourceID varchar(128))";
    
    /**
     * Ends at belongUser, index 14, so the readers of indexes 15 to 22 need the full schema
     * instead.
     */
    public static String chatDetailTableSqlStringVersionSix = "CREATE TABLE IF NOT EXISTS mcu_chat_detail (deviceID varchar(64), msgName varchar(128), msgDate varchar(64), "
            + "msgText varchar(512), msgType integer, date varchar(64), filePath varchar(256), state integer, fileType integer, read integer, fileTime integer, "
            + "serverIp varchar(128), userName varchar(128), id integer primary key, belongUser varchar(128))";
    
    public static String fileRetrievalDownloadFileInfo = "CREATE TABLE IF NOT EXISTS mcu_download_file_info (fileID integer primary key autoincrement, fileSourceID varchar(64), "
            + "fileName varchar(256), fileChannel integer, fileType integer, fileDownloadPercent integer, fileSize integer, fileStoragePath varchar(256), fileRecordType integer, "
            + "fileStartTime integer, fileEndTime integer, fileTimeRecord integer, fileDescription1 varchar(256), fileDescription2 varchar(256), fileDownLoadStatus integer, "
            + "localStoragePath varchar(256))";

    public static final String StorageFile = "CREATE TABLE IF NOT EXISTS storagefile_mua (id integer primary key autoincrement, PUID char(64), PUNAME char(64), "
            + "ChannelIndex integer, FileName char(64), FilePath char(256), BeginTime char(64), EndTime char(64), FileDuration integer, FileType integer, FileStatus integer, "
            + "FileMark bit, FileSecrecy bit, FileProduceType integer, TriggerID char(64), UploadStatus integer, ResolutionWidth integer, ResolutionHeight integer, EncoderType integer, "
            + "FileEncryption integer, UploadedIP char(256), Latitude integer, Longitude integer, Desc1 char(256), Desc2 char(256))";

    private static MCUDBHelper mDatabaseHelper;
    private static ChatListDBTools instance;
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Set by openDatabase. Every data method below uses it directly, so calls must happen between
     * openDatabase and its matching closeDatabase.
     */
    private SQLiteDatabase db;
    
    /**
     * Only the first Context is kept, and later calls do nothing. This must run before
     * getInstance.
     */
    public static synchronized void   initializeInstance (Context context)
    {
        if (instance == null)
        {
            instance = new ChatListDBTools();
            mDatabaseHelper = new MCUDBHelper(context);
        }
    }
 
    public static synchronized ChatListDBTools getInstance ()
    {
        if (instance == null)
        {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase ()
    {
        // Reference count: only the first open fetches the database, and only the close that
        // brings the count back to 0 releases it. Every openDatabase needs exactly one
        // closeDatabase. One close too many leaves the count at -1, so the next open reaches 0,
        // not 1, and does not fetch the database again.
        if (mOpenCounter.incrementAndGet() == 1)
        {
            db = mDatabaseHelper.getWritableDatabase();
        }
        
        return db;
    }
 
    public synchronized void closeDatabase ()
    {
        if (mOpenCounter.decrementAndGet() == 0)
        {
            db.close();
        }
    }
    
    public void insert(GroupEntity g, String serverIp)
    {
        ContentValues cv = new ContentValues();
        cv.put("confID", g.getID());
        cv.put("chatName", g.getName());
        cv.put("userCount", g.getCount());
        cv.put("serverIp", serverIp);
        cv.put("targetUserName", g.getTargetUserName());
        cv.put("sourceUserName", g.getSourceUserName());
        cv.put("useMessageSound", g.getUseMessageSound()); 
        db.insert("mcu_chat_listview", null, cv);
    }
    
    public void update(GroupEntity g, String serverIp, String targetUserName, String sourceUserName)
    {
        ContentValues cv = new ContentValues();
        
        // Only a non-null name and a non-zero count are written, so this method cannot set
        // userCount to 0. With neither, the values are empty and SQLiteDatabase.update throws
        // IllegalArgumentException.
        if (g.getName() != null)
            cv.put("chatName", g.getName());
        if (g.getCount() != 0)
            cv.put("userCount", g.getCount());
        
        // An empty sourceUserName matches rows with any sourceUserName for this conf, server and
        // target.
        if(TextUtils.isEmpty(sourceUserName)) 
            db.update("mcu_chat_listview", cv, "confID=? and serverIp=? and targetUserName=?", new String[] { g.getID(), serverIp, targetUserName });
        else
            db.update("mcu_chat_listview", cv, "confID=? and serverIp=? and targetUserName=? and sourceUserName=?", new String[]{g.getID(), serverIp, targetUserName, sourceUserName});
    }
    
    public void updateBySourceId(GroupEntity g, String sourceUserName){
    	// An empty value changes nothing.
    	if(TextUtils.isEmpty(sourceUserName))
    		return;
    	ContentValues cv = new ContentValues();
    	if (g.getName() != null)
    		cv.put("confID", g.getID());
    	
    	if (g.getName() != null)
    		cv.put("chatName", g.getName());
    	
    	if (g.getSourceUserName() != null)
    		cv.put("sourceUserName", g.getSourceUserName());
    	
    	// Matches rows whose confID, chatName and sourceUserName all equal the given value.
    	db.update("mcu_chat_listview", cv, "confID=? and chatName=? and sourceUserName=?", new String[]{sourceUserName, sourceUserName, sourceUserName});
    }
    
    public void delete(String id, String serverIp, String targetUserName, String sourceUserName)
    {
    	// An empty sourceUserName deletes every sourceUserName's row for this conf, server and
    	// target.
    	if(TextUtils.isEmpty(sourceUserName)){
    		db.delete("mcu_chat_listview", "confID=? and serverIp=? and targetUserName=?", new String[] { id, serverIp, targetUserName });
    	}else
    		db.delete("mcu_chat_listview", "confID=? and serverIp=? and targetUserName=? and sourceUserName=?", new String[]{ id, serverIp, targetUserName, sourceUserName });
    }

    public ArrayList<GroupEntity> getAllChatList(String serverIp, String targetUserName)
    {
        ArrayList<GroupEntity> data = new ArrayList<GroupEntity>();
        GroupEntity g;
        // Selection arguments must be non-null, because SQLiteDatabase throws on a null bind
        // argument. Also, = ? never matches a NULL column. The same holds for every query in this
        // class.
        Cursor cursor = db.rawQuery("select confID,chatName,userCount,serverIp,targetUserName,sourceUserName,useMessageSound,isPinned from mcu_chat_listview where serverIp=? and targetUserName=?", new String[] {serverIp, targetUserName});
        while (cursor.moveToNext())
        {
            g = new GroupEntity();
            g.setID(cursor.getString(0));
            g.setName(cursor.getString(1));
            g.setCount(cursor.getInt(2));
            g.setServerIp(cursor.getString(3));
            g.setTargetUserName(cursor.getString(4));
            g.setSourceUserName(cursor.getString(5));
            g.setUseMessageSound(cursor.getInt(6));
            // setGroupPinned stores 1 for pinned and 0 otherwise.
            g.setPinned(1 == cursor.getInt(7));
            // One extra query per chat, with the target user name passed as belongUser.
            g.setLastChatMsg(getLastChatMsgFromId(g.getID(), serverIp, targetUserName));
            data.add(g);
        }
        cursor.close();
        
        return data;
    }
    
    public void setGroupPinned(String id, boolean isPinned)
    {
    	ContentValues cv = new ContentValues();
    	int result = isPinned ? 1 : 0;
        cv.put("isPinned", result);
        // Matches by confID alone, so the flag changes for that id on every server and for every
        // user.
        db.update("mcu_chat_listview", cv, "confID=?", new String[]{id});
    }
    
    public void updateUseMessageSound(String id, String serverIp, String targetUserName, int useMessageSound)
    {
        ContentValues cv = new ContentValues();
        cv.put("useMessageSound", useMessageSound);
        db.update("mcu_chat_listview", cv, "confID=? and serverIp=? and targetUserName=?", new String[]{id, serverIp, targetUserName});
    }
    
    public boolean isUseMessageSound(String id, String serverIp, String targetUserName)
    {
        Cursor cursor = db.rawQuery("select * from mcu_chat_listview where confID=? and serverIp=? and targetUserName=?", new String[]{id, serverIp, targetUserName});
        int isUse = 0;
        
        if (cursor.moveToNext())
        {
            // Index 7 counts in mcu_chat_listview's own column order from select *. A missing row
            // leaves 0, so this returns true.
            isUse = cursor.getInt(7);
        }
        cursor.close();
        
        return isUse == 0 ? true : false;
    }
    
    public boolean getChatForID(String id, String serverIp, String targetUserName, String sourceUserName)
    {
        Cursor cursor;
        if(TextUtils.isEmpty(sourceUserName))
        	cursor = db.rawQuery("select * from mcu_chat_listview where confID=? and serverIp=? and targetUserName=?", new String[]{id, serverIp, targetUserName});
        else
        	cursor = db.rawQuery("select * from mcu_chat_listview where confID=? and serverIp=? and targetUserName=? and sourceUserName=?", new String[]{id, serverIp, targetUserName, sourceUserName});
        
        if(cursor.getCount() > 0)
        {
        	cursor.close();
        	return true;
        }
        
        cursor.close();
        return false;
    }
    
    public boolean hasExitErrorChat(String id)
    {
    	// An empty id returns false without a query.
    	if(TextUtils.isEmpty(id))
    		return false;
    	
    	Cursor cursor = null;
    	
    	// True when a row has confID, chatName and sourceUserName all equal to id.
    	cursor = db.rawQuery("select * from mcu_chat_listview where confID=? and chatName=? and sourceUserName=?", new String[]{id, id, id});
    	if(cursor.getCount() > 0)
    	{
    		cursor.close();
    		return true;
    	}
    	cursor.close();
    	return false;
    }
    
    public int insertMsg(ChatMsgEntity m, String id)
    {
        ContentValues cv = new ContentValues();
        cv.put("deviceID", id);
        cv.put("msgName", m.getName());
        cv.put("msgDate", m.getDate());
        cv.put("msgText", m.getText());
        
        // true is stored as 0 and false as 1, and every reader below maps it back the same way.
        if (m.getMsgType())
        {
            cv.put("msgType", 0);
        }
        else
        {
            cv.put("msgType", 1);
        }
        
        // date holds the storage day as yyyyMMdd, apart from msgDate. Per-day reads, read marking
        // and unread counts filter on it.
        cv.put("date", getDate());
        cv.put("filePath", m.getFilePath());
        cv.put("state", m.getState());
        cv.put("fileType", m.getFileType());
        cv.put("read", m.getRead());
        cv.put("fileTime", m.getFileTime());
        cv.put("serverIp", m.getServerIp());
        cv.put("userName", m.getUserName());
        cv.put("belongUser", m.getBelongUser());
        cv.put("sourceUserName", m.getSourceUserName());
        cv.put("msgID", m.getMsgID());
        cv.put("downloadState", m.getDownloadState());
        cv.put("nruPath", m.getNruPath());
        cv.put("nruID", m.getNruID());
        cv.put("fileName", m.getFileName());
        cv.put("szTargetID", m.getSzTargetID());
        cv.put("szSourceID", m.getSzSourceID());
        db.insert("mcu_chat_detail", null, cv);
        
        // Because id is the rowid, last_insert_rowid() gives the new row's id on this connection.
        // The query yields one identical row per table row, so only the first is read. The result
        // is -1 only if no row comes back.
        Cursor c = db.rawQuery("select last_insert_rowid() from mcu_chat_detail", null);
        
        int index = -1;
        if (c.moveToFirst())
        {
            index = c.getInt(0);
        }
        c.close();
        return index;
    }
    
    public boolean getChatDetailForID(String id)
    {
        // True when a row has msgName, sourceUserName and userName all equal to id.
        Cursor cursor = db.rawQuery("select * from mcu_chat_detail where msgName=? and sourceUserName=? and userName=?", new String[]{id, id, id});
        
        if (cursor.getCount() > 0)
        {
        	cursor.close();
            return true;
        }
        
        cursor.close();
        
        return false;
    }
    
    public void updateChatDetail(ChatMsgEntity m, String id)
    {
    	if(TextUtils.isEmpty(id))
    		return;
    	
        ContentValues cv = new ContentValues();
        
        if (m.getName() != null)
            cv.put("msgName", m.getName());
        
        if (m.getName() != null)
            cv.put("sourceUserName", m.getSourceUserName());
        
        if(m.getSourceUserName() != null){
        	// deviceID is set to the user name too, so the row then appears under that name in
        	// deviceID queries.
        	cv.put("userName", m.getUserName());
        	cv.put("deviceID", m.getUserName());
        }
        
        // Only rows whose msgName, sourceUserName and userName all equal id are changed.
        db.update("mcu_chat_detail", cv, "msgName=? and sourceUserName=? and userName=?", new String[] { id, id, id });
    }
    
    public ArrayList<ChatMsgEntity> getChatMsgForIDAndDate(String id, String date, String server)
    {
        ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
        ChatMsgEntity entity;
        Cursor cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and date=? and serverIp=?", new String[] {id, date, server});
        
        while (cursor.moveToNext())
        {
            entity = new ChatMsgEntity();
            // Indexes follow the column order of chatDetailTableSqlString, because select *
            // returns columns in table order. Index 0 (deviceID) and 5 (the stored day) are not
            // read.
            entity.setName(cursor.getString(1));
            entity.setDate(cursor.getString(2));
            entity.setText(cursor.getString(3));
            
            if (cursor.getInt(4) == 0)
            {
                entity.setMsgType(true);
            }
            else
            {
                entity.setMsgType(false);
            }
            
            entity.setFilePath(cursor.getString(6));
            entity.setState(cursor.getInt(7));
            entity.setFileType(cursor.getInt(8));
            entity.setRead(cursor.getInt(9));
            entity.setFileTime(cursor.getInt(10));
            entity.setServerIp(cursor.getString(11));
            entity.setUserName(cursor.getString(12));
            entity.setId(cursor.getInt(13));
            
            messages.add(entity);
        }
        cursor.close();
    
        return messages;
    }
    
    public ChatMsgEntity getLastChatMsgFromId(String id, String server, String belongUser)
    {
        // Indexes below follow this projection, not the table order. The newest msgDate wins, with
        // msgID breaking ties. The result is null when nothing matches.
        Cursor cursor = db.query("mcu_chat_detail", new String[]{"msgName", "msgDate", "msgText", "msgType", "filePath", "state", "fileType", "read", "fileTime", "serverIp", "userName", "id"},
                "deviceID=? and serverIp=? and belongUser=?", new String[]{id, server, belongUser}, 
                null, null, "msgDate desc, msgID desc", "1");
        ChatMsgEntity entity = null;
        
        if (cursor.moveToFirst())
        {
            entity = new ChatMsgEntity();
            entity.setName(cursor.getString(0));
            entity.setDate(cursor.getString(1));
            entity.setText(cursor.getString(2));
            
            if (cursor.getInt(3) == 0)
            {
                entity.setMsgType(true);
            }
            else
            {
                entity.setMsgType(false);
            }
            
            entity.setFilePath(cursor.getString(4));
            entity.setState(cursor.getInt(5));
            entity.setFileType(cursor.getInt(6));
            entity.setRead(cursor.getInt(7));
            entity.setFileTime(cursor.getInt(8));
            entity.setServerIp(cursor.getString(9));
            entity.setUserName(cursor.getString(10));
            entity.setId(cursor.getInt(11));
        }
        cursor.close();
        
        return entity;
    }
    
    /**
     * 按id分页查询更早的聊天记录（每次最多10条）
     * @param id                    用户注册ID
     * @param server                用户所在服务器IP
     * @param oldestShownId         数据库中的顺序索引
     * @param login                 用户自己的注册名
     * @param userName              发送者
     * @return
     */
    public ArrayList<ChatMsgEntity> getChatMsgForTop(String id, String server, int oldestShownId, String login, String userName)
    {
        ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
        ChatMsgEntity m;
        Cursor cursor = null;
        
        // Paging by id: oldestShownId is the smallest id already shown, and 0 or less loads the
        // newest page. Example: with ids 1 to 25, oldestShownId = 0 loads 25 down to 16, and a
        // next call with oldestShownId = 16 loads 15 down to 6.
        if (oldestShownId > 0)
        {
        	if(TextUtils.isEmpty(userName))
                cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and (id < ?) order by id desc limit 0,10",
                                new String[]{id, server, login, String.valueOf(oldestShownId)});
        	else
        		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? and (id < ?) order by id desc limit 0,10",
                        new String[]{id, server, login, userName, String.valueOf(oldestShownId)});
        }
        else
        {
        	if(TextUtils.isEmpty(userName))
                cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? order by id desc limit 0,10",
                                new String[]{id, server, login});
        	else
        		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? order by id desc limit 0,10",
                        new String[]{id, server, login, userName});
        }
        
        while (cursor.moveToNext())
        {
            m = new ChatMsgEntity();
            
            // Same index mapping as getChatMsgForIDAndDate. Indexes 14 to 22 exist only in the
            // full chatDetailTableSqlString schema.
            m.setName(cursor.getString(1));
            m.setDate(cursor.getString(2));
            m.setText(cursor.getString(3));
            
            if (cursor.getInt(4) == 0)
            {
                m.setMsgType(true);
            }
            else
            {
                m.setMsgType(false);
            }
            
            m.setFilePath(cursor.getString(6));
            m.setState(cursor.getInt(7));
            m.setFileType(cursor.getInt(8));
            m.setRead(cursor.getInt(9));
            m.setFileTime(cursor.getInt(10));
            m.setServerIp(cursor.getString(11));
            m.setUserName(cursor.getString(12));
            m.setId(cursor.getInt(13));
            m.setBelongUser(cursor.getString(14));
            m.setSourceUserName(cursor.getString(15));
            m.setMsgID(cursor.getLong(16));
            m.setDownloadState(cursor.getInt(17));
            m.setNruPath(cursor.getString(18));
            m.setNruID(cursor.getString(19));
            m.setFileName(cursor.getString(20));
            m.setSzTargetID(cursor.getString(21));
            m.setSzSourceID(cursor.getString(22));
            //指定发送者时，只保留该发送者或自己的消息
            if(TextUtils.isEmpty(userName) || (!TextUtils.isEmpty(userName) && (m.getUserName().equals(userName) || m.getUserName().equals(login)))){
            	// Rows arrive newest first, so inserting at index 0 returns the page oldest first
            	// (16 to 25 in the example above). The sender filter runs after LIMIT, so a page
            	// can hold fewer than 10 entries while older rows remain.
            	messages.add(0, m);
            }
        }
        cursor.close();
        
        return messages;
    }
    
    /**
     * 按消息日期分页查询更早的聊天记录（每次最多10条）
     * @param id                    用户注册ID
     * @param server                用户所在服务器IP
     * @param lastDate            数据库中的日期索引
     * @param login                 用户自己的注册名
     * @param userName              发送者
     * @return
     */
    public ArrayList<ChatMsgEntity> getChatMsgIndexDateForTop(String id, String server, String lastDate, String login, String userName)
    {
        ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
        ChatMsgEntity m;
        Cursor cursor = null;
        
        // msgDate is compared as text, so paging follows time only while its format sorts
        // lexically in time order. The strict < excludes rows whose msgDate equals lastDate,
        // including others that share that value at the page boundary.
        if (!TextUtils.isEmpty(lastDate))
        {
        	if(TextUtils.isEmpty(userName))
                cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and (msgDate < ?) order by msgDate desc limit 0,10",
                                new String[]{id, server, login, lastDate});
        	else
        		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? and (msgDate < ?) order by msgDate desc limit 0,10",
                        new String[]{id, server, login, userName, lastDate});
        }
        else
        {
        	if(TextUtils.isEmpty(userName))
                cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? order by msgDate desc limit 0,10",
                                new String[]{id, server, login});
        	else
        		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? order by msgDate desc limit 0,10",
                        new String[]{id, server, login, userName});
        }
        
        while (cursor.moveToNext())
        {
            m = new ChatMsgEntity();
            
            m.setName(cursor.getString(1));
            m.setDate(cursor.getString(2));
            m.setText(cursor.getString(3));
            
            if (cursor.getInt(4) == 0)
            {
                m.setMsgType(true);
            }
            else
            {
                m.setMsgType(false);
            }
            
            m.setFilePath(cursor.getString(6));
            m.setState(cursor.getInt(7));
            m.setFileType(cursor.getInt(8));
            m.setRead(cursor.getInt(9));
            m.setFileTime(cursor.getInt(10));
            m.setServerIp(cursor.getString(11));
            m.setUserName(cursor.getString(12));
            m.setId(cursor.getInt(13));
            m.setBelongUser(cursor.getString(14));
            m.setSourceUserName(cursor.getString(15));
            m.setMsgID(cursor.getLong(16));
            m.setDownloadState(cursor.getInt(17));
            m.setNruPath(cursor.getString(18));
            m.setNruID(cursor.getString(19));
            m.setFileName(cursor.getString(20));
            m.setSzTargetID(cursor.getString(21));
            m.setSzSourceID(cursor.getString(22));
            
            //指定发送者时，只保留该发送者或自己的消息
            if(TextUtils.isEmpty(userName) || (!TextUtils.isEmpty(userName) && (m.getUserName().equals(userName) || m.getUserName().equals(login)))){
            	// Reversed to oldest first, as in getChatMsgForTop.
            	messages.add(0, m);
            }
        }
        cursor.close();
        
        return messages;
    }
    
    /**
     *
     * @param id                                用户注册的登入名
     * @param server                            用户所在的服务器IP
     * @param login                            自己注册的登入名
     * @param userName                          发送者的SIP号（ID）
     * @param date                              消息日期（yyyyMMdd）
     * @return
     */
    public ArrayList<ChatMsgEntity> getChatMsgForDate(String id, String server, String login, String userName, String date)
    {
        ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
        ChatMsgEntity m;
        Cursor cursor = null;
        
        // date matches the day the row was stored (see getDate), not msgDate.
        if(TextUtils.isEmpty(userName))
        	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and date=? order by msgDate asc", new String[] {id, server, login, date});
        else
        	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? and date=? order by msgDate asc", new String[] {id, server, login, userName, date});
        
        while (cursor.moveToNext())
        {
            m = new ChatMsgEntity();
            
            m.setName(cursor.getString(1));
            m.setDate(cursor.getString(2));
            m.setText(cursor.getString(3));
            
            if (cursor.getInt(4) == 0)
            {
                m.setMsgType(true);
            }
            else
            {
                m.setMsgType(false);
            }
            
            m.setFilePath(cursor.getString(6));
            m.setState(cursor.getInt(7));
            m.setFileType(cursor.getInt(8));
            m.setRead(cursor.getInt(9));
            m.setFileTime(cursor.getInt(10));
            m.setServerIp(cursor.getString(11));
            m.setUserName(cursor.getString(12));
            m.setId(cursor.getInt(13));
            m.setBelongUser(cursor.getString(14));
            m.setSourceUserName(cursor.getString(15));
            m.setMsgID(cursor.getLong(16));
            m.setDownloadState(cursor.getInt(17));
            m.setNruPath(cursor.getString(18));
            m.setNruID(cursor.getString(19));
            m.setFileName(cursor.getString(20));
            m.setSzTargetID(cursor.getString(21));
            m.setSzSourceID(cursor.getString(22));
            
            //指定发送者时，只保留该发送者或自己的消息
            if(TextUtils.isEmpty(userName) || (!TextUtils.isEmpty(userName) && (m.getUserName().equals(userName) || m.getUserName().equals(login)))){
            	// Inserting at 0 reverses the ascending query, so this list comes back newest
            	// msgDate first, unlike the paging methods.
            	messages.add(0, m);
            }
        }
        cursor.close();
        
        return messages;
    }
    
    /**
     * 查找待重发消息集合
     * @param id
     * @param server
     * @param belongUser
     * @return
     */
    public ArrayList<ChatMsgEntity> getChatMsgByWaitResend(String id, String server, String belongUser)
    {
    	ArrayList<ChatMsgEntity> ChatMsgList = new ArrayList<ChatMsgEntity>();
        
    	// Any null argument yields an empty list without a query.
    	if(id == null || server == null || belongUser == null)
    		return ChatMsgList;
    	
        ChatMsgEntity entity;
        Cursor cursor;
        // state 1 marks a message awaiting resend, and updateMsgToSuccess sets 0. Rows come back
        // oldest msgDate first.
        cursor = db.rawQuery("select * from mcu_chat_detail where deviceID = ? and serverIp = ? and belongUser = ? and state = 1 ORDER By msgDate ASC", 
        		new String[] {id, server, belongUser});
        
        while (cursor.moveToNext())
        {
            entity = new ChatMsgEntity();
            entity.setName(cursor.getString(1));
            entity.setDate(cursor.getString(2));
            entity.setText(cursor.getString(3));
            
            if (cursor.getInt(4) == 0)
            {
                entity.setMsgType(true);
            }
            else
            {
                entity.setMsgType(false);
            }
            
            entity.setFilePath(cursor.getString(6));
            entity.setState(cursor.getInt(7));
            entity.setFileType(cursor.getInt(8));
            entity.setRead(cursor.getInt(9));
            entity.setFileTime(cursor.getInt(10));
            entity.setServerIp(cursor.getString(11));
            entity.setUserName(cursor.getString(12));
            entity.setId(cursor.getInt(13));
            entity.setBelongUser(cursor.getString(14));
            entity.setSourceUserName(cursor.getString(15));
            entity.setMsgID(cursor.getLong(16));
            entity.setDownloadState(cursor.getInt(17));
            entity.setNruPath(cursor.getString(18));
            entity.setNruID(cursor.getString(19));
            entity.setFileName(cursor.getString(20));
            entity.setSzTargetID(cursor.getString(21));
            entity.setSzSourceID(cursor.getString(22));
            
            ChatMsgList.add(entity);
        }
        cursor.close();
        
        return ChatMsgList;
    }
    
    public void deleteMsgByID(int id)
    {
        db.delete("mcu_chat_detail", "id = ?", new String[]{Integer.toString(id)});
    }
    
    /**
     * 判断消息是否存在
     * @param id
     * @return
     */
    public boolean isExistMsg(int id){
    	try {
    		Cursor cursor = db.rawQuery("select * from mcu_chat_detail where id = ?", new String[]{ String.valueOf(id) });
    		
    		// Any exception during the query gives false.
    		boolean exists = cursor.moveToNext();
    		cursor.close();
    		if (exists){
    			return true;
    		}
    	}catch(Exception e){
    		return false;
    	}
    	return false;
    }
    
    /**
     * 更新消息发送状态
     * @param id
     * @return
     */
    public boolean updateMsgToSuccess(int id)
    {
		ContentValues values = new ContentValues();
		// 0 is the state that getChatMsgByWaitResend leaves out.
		values.put("state", 0);
		long result = db.update("mcu_chat_detail", values, "id = ?", new String[]{ String.valueOf(id) });
		// Returns false when no row has this id.
		if(result > 0)
			return true;
		
	    return false;
    }
    
    public ArrayList<ChatMsgEntity> getChatMsgContainDeviceID(String deviceID)
    {
        ArrayList<ChatMsgEntity> ChatMsgList = new ArrayList<ChatMsgEntity>();
        
        ChatMsgEntity entity;
        Cursor cursor;
        // deviceID is wrapped in % so it matches anywhere in msgName. Any % or _ inside it also
        // acts as a wildcard, and LIKE ignores ASCII case. Only msgName is filled in each result.
        cursor = db.rawQuery("select * from mcu_chat_detail where msgName like?", new String[] {"%" + deviceID + "%"});
        
        while (cursor.moveToNext())
        {
            entity = new ChatMsgEntity();
            entity.setName(cursor.getString(1));
            
            ChatMsgList.add(entity);
        }
        
        cursor.close();
        
        return ChatMsgList;
    }
    
    public void updateChatMsgRead(String id, String date, String serverIp, String belUser, String sourceUserName)
    {
        ContentValues values = new ContentValues();
        values.put("read", 0);
        
        // sourceUserName is matched against the userName column here.
        if(!TextUtils.isEmpty(sourceUserName))
        	db.update("mcu_chat_detail", values, "deviceID=? and date=? and serverIp=? and belongUser=? and userName=?", new String[] {id, date, serverIp, belUser, sourceUserName});
        else
        	db.update("mcu_chat_detail", values, "deviceID=? and date=? and serverIp=? and belongUser=?", new String[] {id, date, serverIp, belUser});
    }
    
    public void updateChatMsgFilePath(String id, ChatMsgEntity message){
    	ContentValues values = new ContentValues();
        values.put("filePath", message.getFilePath());
        values.put("downloadState", message.getDownloadState());
        db.update("mcu_chat_detail", values, "deviceID=? and msgID=? and serverIp=? and belongUser=? and nruPath=? and nruID=? and msgID=?", 
        		new String[]{id, String.valueOf(message.getMsgID()), message.getServerIp(), message.getBelongUser(), message.getNruPath(), message.getNruID(), String.valueOf(message.getMsgID()) });
    }
    
    public void updateLocationMsgAddr(String id, String path, String address){
    	ContentValues values = new ContentValues();
        values.put("msgText", address);
        // Writes the address into msgText of every row with this file path for the device.
        db.update("mcu_chat_detail", values, "deviceID=? and filePath=?", new String[] {id, path});
    }
    
    public void updateDisplayNameForUserName(String userName, String displayName){
    	ContentValues values = new ContentValues();
        values.put("msgName", displayName);
        db.update("mcu_chat_detail", values, "userName=?", new String[] {userName});
    }
    
    public void updateDisplayNameForMsgName(String msgName, String displayName){
    	ContentValues values = new ContentValues();
        values.put("msgName", displayName);
        db.update("mcu_chat_detail", values, "msgName=?", new String[] {msgName});
    }
    
    public int getUnreadCountByID(String id, String date, String server, String bluser, String userName)
    {
        int unreadCount = 0;
        Cursor cursor;
        
        if(TextUtils.isEmpty(userName))
        	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and date=? and read=? and serverIP=? and belongUser=?", new String[] {id, date, "1", server, bluser});
        else
        	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and date=? and read=? and serverIP=? and belongUser=? and userName=?", new String[] {id, date, "1", server, bluser, userName});
        
        while (cursor.moveToNext())
        {
            unreadCount++;
        }
        
        cursor.close();
        
        return unreadCount;
    }
    
    private void close()
    {
        db.close();
    }
    
    /**
     * 创建聊天详情表 mcu_chat_detail
     */
    public void createChatDetailTable()
    {
        // IF NOT EXISTS leaves an existing mcu_chat_detail unchanged, even one built from an older
        // schema string. No columns are added.
        db.execSQL(chatDetailTableSqlString);
    }
    
    /**
     * 判断对应的文件下载消息是否已存在
     *
     */
    public boolean fileDownloadFailMsgExist(String id, ChatMsgEntity chatItem)
    {
        Cursor cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIP=? and belongUser=? and nruPath=? and nruID=? and msgID=?",
                new String[] { id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getNruPath(), chatItem.getNruID(), String.valueOf(chatItem.getMsgID()) });
        
        if (cursor.getCount() > 0)
        {
        	cursor.close();
            return true;
        }
        cursor.close();
        
        return false;
    }
    
    /**
     * 判断是否存在该文件上传失败的消息
     *
     */
    public boolean fileUploadFailMsgExist(String id, ChatMsgEntity chatItem)
    {
        // Only file types 1, 2, 4 and 9 are checked. Any other type returns false without a query.
        if (chatItem.getFileType() == 1 || chatItem.getFileType() == 2 
        		|| chatItem.getFileType() == 4 || chatItem.getFileType() == 9)
        {
            Cursor cursor;
            
            // sourceUserName is matched against the userName column. The text "1" matches state
            // through integer affinity.
            if(TextUtils.isEmpty(chatItem.getSourceUserName()))
            	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIP=? and belongUser=? and filePath=? and state=?", new String[] { id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getFilePath(), "1" });
            else
            	cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIP=? and belongUser=? and userName=? and filePath=? and state=?", new String[] { id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getSourceUserName(), chatItem.getFilePath(), "1" });
            
            if (cursor.getCount() > 0)
            {
            	cursor.close();
                return true;
            }
            
            cursor.close();
        }
        return false;
    }
    
    /**
     * 查找上传成功的文件消息，唯一且本地文件存在时返回其文件路径，否则返回null
     */
    public String fileUploadMsgSuccessExist(String id, ChatMsgEntity chatItem)
    {

        Cursor cursor;
		if (TextUtils.isEmpty(chatItem.getSourceUserName())){
			cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIP=? and belongUser=? and msgID=? and state=?", new String[]{id, chatItem.getServerIp(), chatItem.getBelongUser(),chatItem.getMsgID()+"", "0"});
		}else{
			cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIP=? and belongUser=? and userName=? and msgID=? and state=?", new String[]{id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getSourceUserName(),chatItem.getMsgID()+"", "0"});
		}
        
        List<String>  mPathList = new ArrayList<String>(); 
        while(cursor.moveToNext()){
        	mPathList.add(cursor.getString(6));
        }
        cursor.close();
        // A path comes back only for exactly one match. Zero or several rows give null, as does a
        // file missing on disk.
        if(mPathList!=null&&mPathList.size()==1){
        	// A null path makes the File constructor throw. That is caught, and null is returned.
        	try{
        		File pathFile = new File(mPathList.get(0));
        		if(pathFile.exists()){
        			return mPathList.get(0);
        		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
        	
        }
        
        return null;
    
    }
    
    /**
     * 根据条件更新文件上传失败消息文件路径
     *
     */
    public void updateFileUploadFailMsg(String id, ChatMsgEntity chatItem)
    {
        ContentValues cv = new ContentValues();
        cv.put("filePath", chatItem.getFilePath());
        cv.put("state", chatItem.getState());
        cv.put("msgDate", chatItem.getDate());
        // msgID 0 is not written, so the stored msgID is kept.
        if(chatItem.getMsgID() != 0){
        	cv.put("msgID", chatItem.getMsgID());
        }
        
        // Without a sender, the pending row is found by its current filePath. With a sender, every
        // pending row for that user matches, whatever its path.
        if (TextUtils.isEmpty(chatItem.getSourceUserName()))
            db.update("mcu_chat_detail", cv, "deviceID=? and serverIP=? and belongUser=? and filePath=? and state=?", new String[] {id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getFilePath(), "1" });
        else
            db.update("mcu_chat_detail", cv, "deviceID=? and serverIP=? and belongUser=? and userName=? and state=?", new String[] {id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getSourceUserName(), "1" });
    
    }
    
    /**
     * 更新上传成功的文件的路径
     * @param id
     * @param chatItem
     * @param filePath
     */
    public void updateUploadFilePath(String id, ChatMsgEntity chatItem, String filePath)
    {
        ContentValues cv = new ContentValues();
        cv.put("filePath", chatItem.getFilePath());
        cv.put("state", chatItem.getState());
        cv.put("msgDate", chatItem.getDate());
        // The filePath argument is the old path used to find the pending row, and the new path
        // comes from chatItem. With a sender, the path is not part of the match.
        if (TextUtils.isEmpty(chatItem.getSourceUserName()))
            db.update("mcu_chat_detail", cv, "deviceID=? and serverIP=? and belongUser=? and filePath=? and state=?", new String[] {id, chatItem.getServerIp(), chatItem.getBelongUser(), filePath, "1" });
        else
            db.update("mcu_chat_detail", cv, "deviceID=? and serverIP=? and belongUser=? and userName=? and state=?", new String[] {id, chatItem.getServerIp(), chatItem.getBelongUser(), chatItem.getSourceUserName(), "1" });
        
    }
    
    public List<ChatMsgEntity> queryUploadFailVoiceMsg(String id, String server, String msgDate, String belongUser, String sourceUserName){
    	ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>(); 
    	ChatMsgEntity m;
    	Cursor cursor;
    	// Pending voice uploads (fileType 4, state 1) newer than msgDate. The ascending query is
    	// reversed below, so the list comes back newest first.
    	if(TextUtils.isEmpty(sourceUserName))
    		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and (msgDate > ?) and fileType=? and state=? order by msgDate",
    				new String[] {id, server, belongUser, msgDate, "4", "1"});
    	else
    		cursor = db.rawQuery("select * from mcu_chat_detail where deviceID=? and serverIp=? and belongUser=? and sourceUserName=? and (msgDate > ?) and fileType=? and state=? order by msgDate",
                    new String[] {id, server, belongUser, sourceUserName, msgDate, "4", "1"});
    	 while (cursor.moveToNext())
         {
             m = new ChatMsgEntity();
             
             m.setName(cursor.getString(1));
             m.setDate(cursor.getString(2));
             m.setText(cursor.getString(3));
             
             if (cursor.getInt(4) == 0)
             {
                 m.setMsgType(true);
             }
             else
             {
                 m.setMsgType(false);
             }
             
             m.setFilePath(cursor.getString(6));
             m.setState(cursor.getInt(7));
             m.setFileType(cursor.getInt(8));
             m.setRead(cursor.getInt(9));
             m.setFileTime(cursor.getInt(10));
             m.setServerIp(cursor.getString(11));
             m.setUserName(cursor.getString(12));
             m.setId(cursor.getInt(13));
             m.setBelongUser(cursor.getString(14));
             m.setSourceUserName(cursor.getString(15));
             m.setMsgID(cursor.getLong(16));
             m.setDownloadState(cursor.getInt(17));
             m.setNruPath(cursor.getString(18));
             m.setNruID(cursor.getString(19));
             m.setFileName(cursor.getString(20));
             m.setSzTargetID(cursor.getString(21));
             m.setSzSourceID(cursor.getString(22));
             
             //指定发送者时，只保留该发送者或自己的消息
             if(TextUtils.isEmpty(sourceUserName) || (!TextUtils.isEmpty(sourceUserName) && (m.getUserName().equals(sourceUserName) || m.getUserName().equals(belongUser)))){
            	 messages.add(0, m);
             }
         }
         
         cursor.close();
         
         return messages;
    }

    /**
     * 将对应id下的所有记录删除
     *
     */
    public void deleteMsgByDeviceID(String id)
    {
        db.delete("mcu_chat_detail", "deviceID=?", new String[] { id });
    }
    
    public static String getDate()
    {
        // Eight digits, year then month then day, so string order matches calendar order.
        String str = BVTimeUtils.getCurrentTime("yyyyMMdd");
        
        return str;
    }


}
