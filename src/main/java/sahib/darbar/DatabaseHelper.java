/*
 * Keeps a local SQLite cache in darbar.db, at schema version 1, with six tables: family
 * relationships, bookings, festivals, daily programs, books and gallery images. onCreate builds
 * each table with an autoincrement ID key and TEXT columns. Each add or insert method opens the
 * writable database, fills a ContentValues with one row and reports success when insert does not
 * return -1. The readers return raw Cursors that the caller must close, and the delete methods
 * empty one table, all six, or the rows matching one fmlyid.
 */
package sahib.darbar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {




	/**
	 * Each constant is both the SQL table name and the value callers pass back into getdata and
	 * deleteData.
	 */
	public static final String relationship="relationship";
	public static final String booking="booking";
	public static final String urs_festival="urs_festival";
	public static final String daily_program="daily_program";
	public static final String books="books";
	public static final String gallery="gallery";


	public static final String Database_Name = "darbar.db";
	/**
	 * The version is fixed at 1, so onUpgrade runs only if this number is raised; the null factory
	 * gives the default Cursor type.
	 */
	public DatabaseHelper(Context context) {
		super(context, Database_Name, null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column but ID is TEXT, so visitor counts, dates and statuses are stored as
		// strings, and any comparison or ordering on them is textual.
		db.execSQL(
				"Create table "+relationship+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, fmlyid TEXT, memberid TEXT, relationship TEXT,  name TEXT,  date TEXT,status Text,image TEXT,gender TEXT)"
		);
		db.execSQL(
				"Create table "+booking+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, booking_id TEXT,userid TEXT, total_visitor TEXT, male_visitor TEXT,  female_visitor TEXT,  children TEXT,members_id Text,booking_from TEXT,booking_to TEXT,member_name TEXT,qr_code TEXT)"
		);

		// The insert methods put values under these exact column names, so renaming a column here
		// means renaming the matching key there, or that insert returns -1.
		db.execSQL(
				"Create table "+urs_festival+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, festival_name TEXT, fastival_date TEXT, short_discription TEXT,  discription TEXT,  banner TEXT)"
		);

		db.execSQL(
				"Create table "+daily_program+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, discription TEXT, date TEXT)"
		);

		db.execSQL(
				"Create table "+books+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, discription TEXT, image TEXT, date TEXT, link TEXT)"
		);

		db.execSQL(
				"Create table "+gallery+" (ID INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, img_url TEXT)"
		);



	}

	/**
	 * Drops all six tables by name without looking at the old or new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
		db.execSQL("DROP TABLE IF EXISTS "+relationship);
		db.execSQL("DROP TABLE IF EXISTS "+booking);
		db.execSQL("DROP TABLE IF EXISTS "+urs_festival);
		db.execSQL("DROP TABLE IF EXISTS "+daily_program);
		db.execSQL("DROP TABLE IF EXISTS "+books);
		db.execSQL("DROP TABLE IF EXISTS "+gallery);
	}


	/**
	 * Empties all six tables but keeps their schemas; a null where clause deletes every row.
	 */
	public void  clear(){
		SQLiteDatabase  db= this.getWritableDatabase();
		db.delete(relationship, null, null);
		db.delete(booking, null, null);
		db.delete(urs_festival, null, null);
		db.delete(daily_program, null, null);
		db.delete(books, null, null);
		db.delete(gallery, null, null);
	}

	/**
	 * The table name is placed in the statement as given; the caller in this document passes
	 * DatabaseHelper.relationship.
	 */
	public void  deleteData(String table){
		SQLiteDatabase  db= this.getWritableDatabase();
		db.delete(table, null, null);
	}

	public void  deletebooking(){
		SQLiteDatabase  db= this.getWritableDatabase();
		db.delete(booking, null, null);
	}


	/**
	 * Stores one family member; fmlyid is the key that updatefamily and deletefamily match on, and
	 * false comes back only when insert reports -1.
	 */
	public boolean insertrelationship(String fmlyid, String memberid, String relationship, String name, String date,String status,String image,String gender) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("fmlyid", fmlyid);
		contentValues.put("memberid", memberid);
		contentValues.put("relationship", relationship);
		contentValues.put("name", name);
		contentValues.put("date", date);
		contentValues.put("status", status);
		contentValues.put("image", image);
		contentValues.put("gender", gender);
		long result = db.insert(DatabaseHelper.relationship, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * Adds one booking with all eleven fields as strings; true means a row id was returned, false
	 * means insert gave -1.
	 */
	public boolean add_booking(String booking_id, String userid, String total_visitor, String male_visitor, String female_visitor, String children,String members_id,String booking_from,String booking_to,String member_name,String qr_code) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("booking_id", booking_id);
		contentValues.put("userid", userid);
		contentValues.put("total_visitor", total_visitor);
		contentValues.put("male_visitor", male_visitor);
		contentValues.put("female_visitor", female_visitor);
		contentValues.put("children", children);
		contentValues.put("members_id", members_id);
		contentValues.put("booking_from", booking_from);
		contentValues.put("booking_to", booking_to);
		contentValues.put("member_name", member_name);
		contentValues.put("qr_code", qr_code);
		long result = db.insert(DatabaseHelper.booking, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * Adds one festival row; the result follows the same -1 rule as the other inserts.
	 */
	public boolean add_festival(String festival_name, String fastival_date, String short_discription, String discription, String banner) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("festival_name", festival_name);
		contentValues.put("fastival_date", fastival_date);
		contentValues.put("short_discription", short_discription);
		contentValues.put("discription", discription);
		contentValues.put("banner", banner);
		long result = db.insert(DatabaseHelper.urs_festival, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}


	/**
	 * Adds one daily program entry with name, description and date.
	 */
	public boolean add_daily_program(String name, String discription, String date) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("discription", discription);
		contentValues.put("date", date);
		long result = db.insert(DatabaseHelper.daily_program, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * Adds one book row, keeping its image and link as plain text.
	 */
	public boolean add_books(String name, String discription, String image, String date, String link) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("discription", discription);
		contentValues.put("image", image);
		contentValues.put("date", date);
		contentValues.put("link", link);
		long result = db.insert(DatabaseHelper.books, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * Adds one gallery image under a category, which get_gallery later filters on.
	 */
	public boolean add_gallery(String category, String img_url) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("category", category);
		contentValues.put("img_url", img_url);
		long result = db.insert(DatabaseHelper.gallery, null, contentValues);
		if (result == -1)
			return false;
		else
			return true;
	}

	/**
	 * The category is bound as a parameter; String.valueOf turns a null category into the text
	 * "null", so only rows with that literal text would match.
	 */
	public Cursor get_gallery(String category) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery("select * from "+gallery+" where category=?", new String[]{String.valueOf(category)});
	}

	/**
	 * Returns all rows of the named table; the name is joined into the SQL because SQLite cannot
	 * bind a table name as a parameter.
	 */
	public Cursor getdata(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery("select * from "+table, null);
	}


	/**
	 * ID grows with each insert, so ID DESC puts the most recently added booking at cursor
	 * position 0.
	 */
	public Cursor getbooking () {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery("select * from "+DatabaseHelper.booking+" ORDER BY ID DESC", null);
	}

	/**
	 * Newest member first; Family builds its list in this order when reading from the cache.
	 */
	public Cursor getrelationship () {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery("select * from "+DatabaseHelper.relationship+" ORDER BY ID DESC", null);
	}

	/**
	 * Matches on memberid, unlike updatefamily, which matches on fmlyid, and returns 0 whatever
	 * the number of changed rows.
	 */
	public Integer updaterelationship(String memberid, String relationship) {
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL("update "+DatabaseHelper.relationship+" set relationship=? where memberid=?", new Object[]{relationship, memberid});
		return  0;
	}

	/**
	 * Family rows are keyed by fmlyid, the id that the list and the server's memid use.
	 */
	public void updatefamily(String fmlyid, String relationship, String status) {
		// Only relationship and status change, and every cached row carrying this fmlyid receives
		// the new values if there are several.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("relationship", relationship);
		contentValues.put("status", status);
		db.update(DatabaseHelper.relationship, contentValues, "fmlyid=?", new String[]{fmlyid});
	}

	/**
	 * Removes every cached row with this fmlyid; Family calls it right after queuing the
	 * server-side delete.
	 */
	public void deletefamily(String fmlyid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DatabaseHelper.relationship, "fmlyid=?", new String[]{fmlyid});
	}

}
