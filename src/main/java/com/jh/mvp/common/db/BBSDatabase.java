/*
 * Keeps the app's one SQLite database. The static accessors lazily build a single shared
 * SQLiteOpenHelper and SystemFacade, and table services such as FileDBService and ImageDBService
 * get their connection from getDatabaseHelper. The schema is two parallel SQL lists, so creating
 * or upgrading drops every table and then runs all the CREATE statements again. Static observer
 * slots let data code notify listeners of download, favorite, upload, playlist and dynamic
 * changes. deleteCache goes through the table services to wipe one user's cached rows, and
 * getPinYin turns Chinese text into pinyin.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.ad.controller.RecommendedDBService;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.db.CategoryStorysDBService;
import com.jh.mvp.category.db.SearchDBService;
import com.jh.mvp.common.utils.HanziToPinyin;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.RealSystemFacade;
import com.jh.mvp.common.utils.SystemFacade;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.MyCollectStorysDBService;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.db.MyPraisedDBService;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.play.db.CommentDBService;

import java.util.ArrayList;
import java.util.List;

public class BBSDatabase {
	public static final String DATABASE_NAME = "BBStory.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table, so all locally stored rows are lost. Schema edits in DB_TABLECREATLIST reach
     * existing users only this way.
     */
    public static final int DATABASE_VERSION = 14;
    
    private static final String TAG = "BBStoryDB";
    
    /**
     * Set only by the private constructor. A null here, or in either of the next two fields, makes
     * the accessors build again.
     */
    private static BBSDatabase bbsDatabase;
    /**
     * Shared by every caller of getDatabaseHelper. It is created once and is not replaced while it
     * is non-null.
     */
    private static DatabaseHelper mOpenHelper;
    private static SystemFacade mSystemFacade;
    private static Context context;
    /**
     * onCreate runs these before the create list, and IF EXISTS means a fresh file raises nothing.
     * Every table in DB_TABLECREATLIST has an entry here. A new table must be added to both lists:
     * otherwise its plain CREATE fails on upgrade because the table still exists, and the caught
     * exception stops the creates that follow it.
     */
    private static final String[] DB_TABLEDROPLIST = new String[] {
    	"DROP TABLE IF EXISTS MyDownload",
    	"DROP TABLE IF EXISTS MySpeak",
    	"DROP TABLE IF EXISTS CategoryStory",
    	"DROP TABLE IF EXISTS MyCollect",
    	"DROP TABLE IF EXISTS MyCustom",
    	"DROP TABLE IF EXISTS MyPraised",
    	"DROP TABLE IF EXISTS MyRecentPlay",
    	"DROP TABLE IF EXISTS Story",
    	"DROP TABLE IF EXISTS User",
    	"DROP TABLE IF EXISTS HttpHeader",
    	"DROP TABLE IF EXISTS MyStoryType",
    	"DROP TABLE IF EXISTS category",
    	"DROP TABLE IF EXISTS SearchResult",
    	"DROP TABLE IF EXISTS fileCache",
    	"DROP TABLE IF EXISTS Comment",
    	"DROP TABLE IF EXISTS CommentReply",
    	"DROP TABLE IF EXISTS imageCache",
    	"DROP TABLE IF EXISTS RecommendStory"
    };
    
    /**
     * onCreate executes these in order. They use plain CREATE TABLE, so they rely on the drop list
     * having removed each table first.
     */
    private static final String[] DB_TABLECREATLIST = new String[]{
    			"CREATE TABLE User(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,HeadPicUrl TEXT,userId TEXT NOT NULL,NickName TEXT,MyName TEXT,Password TEXT,Male INTEGER NOT NULL DEFAULT 0,Birthday INTEGER ,City TEXT ,CityId TEXT ,School TEXT,Email TEXT,Anonymity INTEGER DEFAULT 0,Coin INTEGER DEFAULT 0);",
    			"CREATE TABLE Story(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userID TEXT,StoryId TEXT,Name TEXT,NamePY TEXT,Html TEXT,Text TEXT,PublishTime TEXT,CreatorId TEXT,CreatorNickName TEXT,CategoryId TEXT,CategoryName TEXT,CategoryPath TEXT,SeriesId TEXT,SeriesName TEXT,CoverUrl TEXT,PictureUrlList INTEGER,ScriptUrl TEXT,MediaType INTEGER,Seconds INTEGER,MediaUrl TEXT,MediaFileName TEXT,Status INTEGER,IsRecommended INTEGER,HasPraised INTEGER,HasCollected INTEGER,PraiseCount INTEGER,ReportCount INTEGER,CommentCount INTEGER,CollectCount INTEGER,DownloadCount INTEGER,ShareCount INTEGER,PlayCount INTEGER,PlayingCount INTEGER,GiftCount INTEGER,Gold INTEGER);",
    			"CREATE TABLE MyRecentPlay(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT,PlayOrder INTEGER NOT NULL DEFAULT 0);",
    			"CREATE TABLE MyPraised(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT);",
    			"CREATE TABLE RecommendStory(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT);",
    			"CREATE TABLE MyCollect(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT);",
    			"CREATE TABLE MyCustom(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT,PlayListId TEXT,IsUpload INTEGER NOT NULL DEFAULT 1);",
    			"CREATE TABLE MyDownload(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,Uri TEXT, RetryAfter INTEGER, LocalURI TEXT, Control INTEGER, Status INTEGER, NumFailed INTEGER, Lastmod BIGINT, Cookiedata TEXT, Useragent TEXT, Referer TEXT, UserID TEXT, TotalBytes INTEGER, IsDownLoad INTEGER NOT NULL DEFAULT 0, CurrentBytes INTEGER, ETag TEXT, DownloadId TEXT NOT NULL );",
    			"CREATE TABLE HttpHeader(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,DownloadID INTEGER NOT NULL,Header TEXT NOT NULL,Value TEXT NOT NULL);",
    		    "CREATE TABLE MySpeak(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UploadedBytes INTEGER NOT NULL DEFAULT 0,TotalBytes INTEGER,UploadDate INTEGER,Control INTEGER,Status INTEGER NOT NULL DEFAULT 0,EditStatus INTEGER NOT NULL DEFAULT 0,IsUpload INTEGER NOT NULL DEFAULT 1,UserId TEXT,AudioLocalUrl TEXT,HeadLocalUrl TEXT,StoryId TEXT,IToldId TEXT);",
    		    "CREATE TABLE CategoryStory(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserID TEXT,StoryId TEXT,CategoryId TEXT,CollationId TEXT);",
    		    "CREATE TABLE SearchResult(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,StoryId TEXT,KeyValue TEXT,CollectStr TEXT,DowloadStr TEXT,LikeStr TEXT,ListenStr TEXT);",
    		    "CREATE TABLE MyStoryType(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userID TEXT NOT NULL,typeId TEXT,typeName TEXT,typeNamePY TEXT,typeCount INTEGER DEFAULT 0,isSystem INTEGER DEFAULT 1,isUpload INTEGER DEFAULT 1);",
    		    "CREATE TABLE category(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userID TEXT NOT NULL,categoryId TEXT,categoryName TEXT,categoryCoverUrl TEXT,HasChild INTEGER DEFAULT 0,parentId TEXT,StoryCount INTEGER DEFAULT 0);",
    		    "CREATE TABLE fileCache(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userID TEXT NOT NULL,serviceUrl TEXT,localUrl TEXT);",
    		    "CREATE TABLE imageCache(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ImageBytes BLOB,StoryId TEXT);",
    		    "CREATE TABLE Comment(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,AuthorId TEXT,AuthorName TEXT,CommentId TEXT NOT NULL,CommentContent TEXT,CommentTime TEXT,GeographicInformation TEXT,Location TEXT,ReplyCount INTEGER DEFAULT 0,StoryId TEXT NOT NULL,StoryName TEXT,userID TEXT NOT NULL,UserPhoto TEXT);",
    		    "CREATE TABLE CommentReply(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,AuthorId TEXT,AuthorName TEXT,CommentId TEXT NOT NULL,ReplyId TEXT NOT NULL,ReplyContent TEXT,ReplyTime TEXT,GeographicInformation TEXT,Location TEXT,remainReplyCount INTEGER DEFAULT 0,StoryId TEXT NOT NULL,StoryName TEXT,userID TEXT NOT NULL,UserPhoto TEXT);"
    	};
    /**
     * Each single slot holds at most one observer. Registering replaces the previous one, and
     * unregistering clears the slot whoever registered it.
     */
    public static DBObserver mDownloadObserver = null;
    public static DBObserver mFavoriteObserver = null;
    public static DBObserver mUploadObserver = null;
    /**
     * Unlike the single slots, playlist observers form a list, so several listeners can be
     * notified at once. An observer added twice is called twice.
     */
    public static List<DBObserver> mPlayListbserver = new ArrayList<BBSDatabase.DBObserver>();
	public static DBObserver mDynamicObserver = null;
	
    public interface DBObserver
    {
    	public void onChange();
    }

    /**
     * Returns a singleton instance of the DatabaseHelper class.
     *
     * @return a singleton instance of the DatabaseHelper class.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        // Any missing static triggers a new BBSDatabase, but the constructor fills only the null
        // fields. An existing helper survives, and the helper keeps the context of the first
        // caller that built it.
        if(bbsDatabase == null || mSystemFacade == null || mOpenHelper == null){
        	bbsDatabase = new BBSDatabase(context);
        }
    	return mOpenHelper;
    }
    
    /**
     * Returns a singleton instance of the SystemFacade class.
     *
     * @return a singleton instance of the SystemFacade class.
     */
    public static SystemFacade getSystemFacade(Context context) {
    	// Uses the same lazy check as getDatabaseHelper, so either accessor initializes both the
    	// helper and the facade.
    	if(bbsDatabase == null || mSystemFacade == null || mOpenHelper == null){
    		bbsDatabase = new BBSDatabase(context);
        }
        return mSystemFacade;
    }
    
    private BBSDatabase(Context context) {
        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(context);
        }
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(context);
            mOpenHelper.getWritableDatabase().execSQL(
        			"PRAGMA foreign_keys=ON;");
        }
    }
    
    public static void  callPlaylistObserver(){
    	if(mPlayListbserver != null){
    		// Observers are notified in registration order. An onChange must not register or
    		// unregister playlist observers, because changing the list during this for-each loop
    		// throws ConcurrentModificationException.
    		for (DBObserver dbObserver : mPlayListbserver) {
        		dbObserver.onChange();
			}    		
    	}
    }
    
    public static void registDownloadObserve(DBObserver dbObserver){
    	mDownloadObserver = dbObserver;
    }
    
    public static void unregistDownloadObserve(){
    	mDownloadObserver = null;
    }
    
    /**
     * These are instance methods, unlike the other registration methods, so they need a
     * BBSDatabase object; with the constructor private, only code inside this class can create
     * one.
     */
    public void registFavoriteObserve(DBObserver dbObserver){
    	mFavoriteObserver = dbObserver;
    }
    
    public void unregistFavoriteObserve(){
    	mFavoriteObserver = null;
    }
    
    
    public static void registUploadObserve(DBObserver dbObserver){
    	mUploadObserver = dbObserver;
    }
    
    public static void unregistUploadObserve(){
    	mUploadObserver = null;
    }
    public static void registPlayListObserve(DBObserver dbObserver){
    	mPlayListbserver.add(dbObserver);
    }
    
    public static void unregistPlayListObserve(DBObserver dbObserver){
    	// remove deletes only the first matching entry, so an observer registered twice stays
    	// registered once.
    	if(mPlayListbserver.contains(dbObserver)){
    		mPlayListbserver.remove(dbObserver);
    	}
    }
    public static void registDynamicObserve(DBObserver dbObserver){
    	mDynamicObserver = dbObserver;
    }
    
    public static void unregistDynamicObserve(){
    	mDynamicObserver = null;
    }
    
    
    /**
     * 获取汉字的拼音，非拼音部分保留原文
     * @param chinese 包含汉字的字符串
     */
    public static  String getPinYin(String chinese) {
    	// PINYIN tokens are replaced by their pinyin target, and all other tokens keep their
    	// source text, so Latin letters and digits pass through. A null or empty token list
    	// returns the input unchanged.
    	ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chinese);  	
    	if(tokens != null && tokens.size() > 0){
    		StringBuilder pybf = new StringBuilder();
    		for (HanziToPinyin.Token token : tokens) {
    			if(HanziToPinyin.Token.PINYIN == token.type){
    				 pybf.append(token.target);
    			}else{
    				 pybf.append(token.source);
    			}
    		} 
    		chinese = pybf.toString();
    	}
		return chinese;

	}    
    
    
    /**
     * 删除所有缓存数据
     */
    public static void deleteCache(String userId)
    {
    	// Every service here is built with the application context rather than a caller's context.
    	// deleteCommentReplys, deleteComments and clearSearchResultStorys receive no userId, so
    	// this call does not scope them to the given user.
    	CategoryDBService categoryDBService = new CategoryDBService(BBStoryApplication.getInst());
    	categoryDBService.deleteCategorys(userId);
    	CategoryStorysDBService categoryStorysDBService = new CategoryStorysDBService(BBStoryApplication.getInst());
    	categoryStorysDBService.clearCategoryStorysReloation(userId);
    	CommentDBService commentDBService = new CommentDBService(BBStoryApplication.getInst());
    	commentDBService.deleteCommentReplys();
    	commentDBService.deleteComments();
    	FileDBService fileDBService = new FileDBService(BBStoryApplication.getInst());
    	fileDBService.deleteFileCache(userId);
    	MyDbService myDBService = new MyDbService(BBStoryApplication.getInst());
        myDBService.deleteMyStoryTypes(userId);
        
        DownloadDBService downloadDBService = new DownloadDBService(BBStoryApplication.getInst());
        downloadDBService.clearMyDownloadedStorysRelation(userId);
        MyCollectStorysDBService myCollectStorysDBService = new MyCollectStorysDBService(BBStoryApplication.getInst());
        myCollectStorysDBService.clearMyCollectStorysRelation(userId);
        MyPraisedDBService myPraisedDBService = new MyPraisedDBService(BBStoryApplication.getInst());
        myPraisedDBService.clearMyPraisedStorysRelation(userId);
        MyRecentPlayStorysDSBService myRecentPlayStorysDSBService = new MyRecentPlayStorysDSBService(BBStoryApplication.getInst());
        myRecentPlayStorysDSBService.clearMyRecentPlayStorysRelation(userId);
        MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(BBStoryApplication.getInst());
        mySpeakStorysDBService.clearMySpeakStorysRelation(userId);
        RecommendedDBService recommendedDBService = new RecommendedDBService(BBStoryApplication.getInst());
        recommendedDBService.delRecommendedStorys(userId);
        MyCustomStorysDBService myCustomStorysDBService = new MyCustomStorysDBService(BBStoryApplication.getInst());
        myCustomStorysDBService.clearMyCustomStorysRelation(userId);
    	SearchDBService searchDBService = new SearchDBService(BBStoryApplication.getInst()); 
        searchDBService.clearSearchResultStorys();  
        // Story rows go last, after every table that links a user to a StoryId has been cleared.
        StoryDBService storyDBService = new StoryDBService(BBStoryApplication.getInst());
        storyDBService.deleteStorys(userId);
    }

    /**
     * The private constructor means only BBSDatabase builds it, which keeps one helper per process
     * for the database file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
    	
        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// An SQLException is logged and swallowed. A failed statement leaves the tables after
        	// it uncreated, while opening the database still succeeds.
        	try{
        		for (String dropTable : DB_TABLEDROPLIST) {
        			db.execSQL(dropTable);
				}
        		System.out.println("45555555555555");        		
        		for (String creatTableSql : DB_TABLECREATLIST) {
        			db.execSQL(creatTableSql);
        			System.out.println("s:"+creatTableSql);
				}    
        	
        	}catch(SQLException e){
        		LogUtils.getInst().logE(TAG, "failed to create db ,exception:"+e.getMessage());
        	}
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	//存在数据库升级操作,删除所有表，重新创建
        	if (newVersion > oldVersion)
        	{
        		 onCreate(db);
        	}
        }     
    }
    
    /**
     * Extends BaseColumns to inherit _ID for the _id primary key that every created table
     * declares. It adds the user and story column names that several tables share.
     */
    public static class BBSBaseColumns implements BaseColumns
    {
    	/**
		 * 用户ID
		 */
		public static final String USER_ID = "UserID";
    	
		/**
		 * 故事ID
		 */
		public static final String STORY_ID = "StoryId";
		
		private BBSBaseColumns(){
			
		}
    }
    
}
