/*
 * Opens the app's single SQLite file haitiankaoyantoolbox.db and defines its whole schema in
 * onCreate, which SQLiteOpenHelper calls only when that file does not exist yet. The caller
 * chooses the version number. Because onUpgrade is empty, a higher version changes no existing
 * tables, so new tables reach only fresh installs. Column sizes such as varchar(5) give TEXT
 * affinity in SQLite and are not length limits.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作对象
 */
public class DB_util extends SQLiteOpenHelper {
	/**
	 * factory may be null to use the default cursor; the file name is fixed here, so every
	 * instance opens the same database.
	 */
	public DB_util(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, "haitiankaoyantoolbox.db", factory, version);
	}

	/**
	 * All statements run inside the transaction SQLiteOpenHelper opens for onCreate, so one
	 * failing CREATE leaves no tables and the next open runs onCreate again. The FOREIGN KEY
	 * clauses are checked only when foreign keys are switched on for the connection.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 科目表
		db.execSQL("CREATE TABLE all_subject (" +
				"subject_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"subjectType_id varchar(10) NOT NULL," +
				"subject_nameid varchar(10) NOT NULL," +
				"subject_name varchar(60) NOT NULL" +
				");");
		// 试卷列表
		db.execSQL("CREATE TABLE all_test_name (" +
				"test_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"subject_id int(11) NOT NULL," +
				"test_name varchar(50) NOT NULL," +
				"CONSTRAINT FK_all_test_name FOREIGN KEY (subject_id) REFERENCES all_subject (subject_id)" +
				");");
		// 试卷内容
		db.execSQL("CREATE TABLE all_test_content (" +
				"problem varchar(300) NOT NULL," +
				"option_A varchar(300) NOT NULL," +
				"option_B varchar(300) NOT NULL," +
				"option_C varchar(300) NOT NULL," +
				"option_D varchar(300) NOT NULL," +
				"mark varchar(4) NOT NULL," +
				"test_id int(11) NOT NULL," +
				"subject_id int(11) NOT NULL," +
				"problem_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"CONSTRAINT FK_all_test_content34 FOREIGN KEY (test_id) REFERENCES all_test_name (test_id)," +
				"CONSTRAINT FK_all_test_content FOREIGN KEY (subject_id) REFERENCES all_subject (subject_id)"+
				");");
		// UNIQUE on both title and content rejects a second row that repeats either value, so
		// inserting a repeated entry fails unless a conflict strategy is given.
		db.execSQL("CREATE TABLE common (title TEXT UNIQUE NOT NULL,content TEXT UNIQUE NOT NULL,time varchar(20)," +
				"author varchar(15),id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT)");
		//通知表
		db.execSQL("CREATE TABLE notice(notice_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"notice_webId varchar(30) not null," +
				"notice_title varchar(5) not null," +
				"notice_areaId varchar(10) not null," +
				"notice_createTime varchar(15) not null)");
		
			// import_title, like notice_title, is declared varchar(5), but longer titles are still
			// stored because SQLite ignores the length.
			db.execSQL("CREATE TABLE import(" +
					"import_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"import_webId varchar(30) not null," +
					"import_title varchar(5) not null," +
					"import_createTime varchar(15) not null)");
		
		db.execSQL("CREATE TABLE dayly(" +
				"dayly_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
				"dayly_time varchar(15),"+
				"dayly_english varchar(100) ,"+
				"dayly_Chinese varchar(100),"+
				"dayly_detial varchar(100))");
		// subjectimg holds image bytes; allselect, answer and shijuanid are required, while
		// subject, problemtype and score may be NULL.
		db.execSQL("CREATE TABLE test_content (subject TEXT ,subjectimg BLOB,"+
				"allselect TEXT NOT NULL,"+
				"answer varchar(8) NOT NULL,"+
				"problemtype varchar(1),"+
				"score varchar(4),"+
				"shijuanid varchar(6) NOT NULL,"+
				"problem_id integer PRIMARY KEY AUTOINCREMENT NOT NULL)");
		
		// shijuanid and mark are int columns here, unlike the varchar shijuanid of test_content;
		// indexs, Content and ProblemType are required.
		db.execSQL("CREATE TABLE test_content1 ("+
				"id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"+
				"indexs TEXT NOT NULL,"+
				"Content TEXT NOT NULL,"+
				"MainBody TEXT,"+
				"ProblemType TEXT NOT NULL,"+
				"shijuanid int NOT NULL,"+
				"mark int NOT NULL)");
		
		// 资讯
				db.execSQL("CREATE TABLE news (title TEXT UNIQUE NOT NULL,content TEXT UNIQUE NOT NULL,time TEXT," +
						"author TEXT,id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT)");
				// 心情
				db.execSQL("CREATE TABLE mood (state TEXT  NOT NULL,count TEXT  NOT NULL,freamId TEXT NOT NULL," +
						"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT)");
				// 答案表
				db.execSQL("CREATE TABLE answer (answer_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"shijuan_id int NOT NULL,"+
						"freezing int NOT NULL,"+
						"mark int NOT NULL,"+
						"options_answer TEXT NOT NULL)");
				// 答案表
				db.execSQL("CREATE TABLE answer1 (answer_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"shijuan_id int NOT NULL,"+
						"freezing int NOT NULL,"+
						"mark int NOT NULL,"+
						"marks int NOT NULL,"+
						"answers TEXT NOT NULL)");
				//聊天表
				db.execSQL("CREATE TABLE usermsg (" +
						"chat_list_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"ishaitian TEXT NOT NULL,"+
						"icon BLOB,"+
						"username TEXT NOT NULL,"+
						"nickname TEXT,"+	
						"dengji TEXT NOT NULL,"+
						"zhiwei TEXT NOT NULL,"+
						"sex TEXT NOT NULL)");
				//聊天内容
				db.execSQL("CREATE TABLE chat_content (" +
						"chat_content_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"+
						"mark TEXT NOT NULL,"+
						"myname TEXT NOT NULL,"+
						"username TEXT NOT NULL,"+
						"usercontent TEXT,"+
						"times TEXT NOT NULL)");
				
				//课程列表
				db.execSQL("CREATE TABLE course_list_table (course_list_id integer PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "aear_id integer NOT NULL," +
						"subject TEXT ," +
						"subject_time TEXT ," +
						"price TEXT," +
						"teacher TEXT," +
						"course_id TEXT" +
						")");
				//课程内容
				db.execSQL("CREATE TABLE course_content (course_content_id integer PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "aear_id integer NOT NULL," +
						"subject TEXT ," +
						"subject_time TEXT ," +
						"money TEXT, " +
						"price TEXT," +
						"teacher TEXT," +
						"content_produ TEXT" 
						+ ")");
				//学习列表
				db.execSQL("CREATE TABLE study_list (" +
						"study_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"StudyPlanID TEXT NOT NULL,"+
						"study_title TEXT NOT NULL,"+
						"studytime TEXT NOT NULL" 
						+ ")");
				
				// wonderful stores only VideoID values with a generated id and no uniqueness, so
				// one video can appear in several rows.
				db.execSQL("CREATE TABLE wonderful (wonderful_id integer PRIMARY KEY AUTOINCREMENT NOT NULL, VideoID TEXT NOT NULL)");
				db.execSQL("CREATE TABLE faceImage(img_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,username varchar(20),icon BLOB)");	

				// answer_id here is a text column with no constraint tying it to the answer table.
				db.execSQL("CREATE TABLE answerCenter(answerCenter_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,answer_id varchar(10))");
				// userimg is NOT NULL, so a user row needs image bytes at insert time.
				db.execSQL("CREATE TABLE userdata (userdata_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,username TEXT NOT NULL,userimg blob NOT NULL) ");
				
				// linshi holds rows with the same username, usercontent and times columns as
				// chat_content, but without mark and myname.
				db.execSQL("CREATE TABLE linshi (linshi_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,username TEXT NOT NULL,usercontent TEXT,times TEXT NOT NULL)");
	}

	/**
	 * Left empty, so raising the version only updates the stored version number and keeps every
	 * existing table and row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
