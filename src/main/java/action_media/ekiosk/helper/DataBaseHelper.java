/*
 * Keeps the app's local SQLite store. It holds account data (token, profile, access list, purchase
 * info) and the content tree of catalogs, presses, magazines and articles, with each article's
 * attachments, first author and polls. It also holds favorites, rubrics, mobile-magazine items and
 * per-magazine download progress. The schema is built from column maps rendered into CREATE TABLE
 * and CREATE INDEX text; onUpgrade walks an older file forward through fall-through cases, and
 * copyFromOneToSecondDB moves rows out of an earlier file into this one. Most reads and writes go
 * through the static dbReader and dbWriter handles, which only the two-argument constructor opens,
 * so an instance made that way has to exist before the other methods are called. Writes mostly use
 * replace keyed on each table's primary key, and reads map cursor rows back into view and model
 * objects, returning null, or a wrapper whose Results or Data stays null, when nothing matched.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.model.subscriptions.PurchaseCompact;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.billing.Purchase;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.common.TimeUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleAuthor;
import action_media.ekiosk.view.ArticleInfoView;
import action_media.ekiosk.view.ArticlePoll;
import action_media.ekiosk.view.ArticlePollEntry;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.AttachmentView;
import action_media.ekiosk.view.CatalogView;
import action_media.ekiosk.view.FavoriteView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.MobileMagazineView;
import action_media.ekiosk.view.PressToEditionAccessView;
import action_media.ekiosk.view.PressView;
import action_media.ekiosk.view.RubricView;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table and column names exist only as the constants below, and the SQL in this class is assembled
 * from them. A renamed constant therefore changes the name used by new files and by every query at
 * once, while tables already on disk keep the old name unless onUpgrade alters them.
 */
public class DataBaseHelper extends SQLiteOpenHelper implements BaseColumns
{
	/*Table Names*/
	public static final String DATABASE_NAME = "ekiosk.db";
	/**
	 * Public so that callers can choose which file to open. Within this class only DATABASE_NAME
	 * is used by name, as the file that copyFromOneToSecondDB attaches, copies from and deletes.
	 */
	public static final String DATABASE_NAME_V2 = "ekiosk_v2.db";

	private static final String PROPERTY_TABLE = "Property";
	private static final String TOKEN_TABLE = "Token";
	private static final String DOWNLOADSTATUS_TABLE = "DownloadStatus";
	private static final String PROFILE_TABLE = "Profile";
	private static final String ACCESS_TABLE = "Access";
	private static final String FAVORITE_TABLE = "Favorite";
	private static final String MAGAZINE_TABLE = "Magazine";
	private static final String RUBRIC_TABLE = "Rubric";
	private static final String CATALOG_TABLE = "Catalog";
	private static final String PRESS_TABLE = "Press";
	private static final String ARTICLE_TABLE = "Article";
	private static final String ATTACHEMENTS_TABLE = "Attachements";
	/**
	 * Public, together with its column names, unlike the other tables; within this class the table
	 * is only created in onCreate and extended by onUpgrade.
	 */
	public static final String UPDATABLE_TABLE = "Updatable";
	/**
	 * Holds at most one row, because insertPurchasesInfo deletes every row before writing: an
	 * RToken value and the purchases serialized as a single JSON array string.
	 */
	private static final String PURCHASE_INFO_TABLE = "PurchasesInfo";

	private static final String MOBILEMAGAZINE_TABLE = "MobileMagazine";
	private static final String PRESSTOEDITIONACCESS_TABLE = "PressToEditionAccess";

	///ArticleAuthors
	private static final String AUTHORS_TABLE = "ArticleAuthors";

	//PollsTable
	private static final String POLLS_TABLE = "PollsTable";
	/**
	 * Poll rows point at their article through ParentId, and entry rows point at their poll
	 * through PollEntryParent. selectArticle follows these two links, article to polls and poll to
	 * entries, to rebuild an article's polls.
	 */
	private static final String POLL_ENTRIES_TABLE = "PollEntriesTable";

	/*Property Columns*/
	private static final String PROPERTY_COL_NextUpdateDate = "NextUpdateDate";

	/*Token Columns*/
	private static final String TOKEN_COL_Token = "Token";
	/**
	 * Ttl is written from the token model's Tll field and read back into it; the token itself is
	 * stored as the text form of a UUID and parsed back with UUID.fromString.
	 */
	private static final String TOKEN_COL_Ttl = "Ttl";

	/*DownloadStatus Columns*/
	private static final String DOWNLOADSTATUS_COL_PressId = "PressId";
	/**
	 * No DownloadStatus column is a key, so the rule of one row per MagazineId is kept by
	 * insertDownloadStatus, which updates by MagazineId and inserts only when nothing matched.
	 * IsCanceled is stored as 1 or 0 and read back as true only for 1.
	 */
	private static final String DOWNLOADSTATUS_COL_MagazineId = "MagazineId";
	private static final String DOWNLOADSTATUS_COL_TotalArticlesCount = "TotalArticlesCount";
	private static final String DOWNLOADSTATUS_COL_DownloadedArticlesCount = "DownloadedArticlesCount";
	private static final String DOWNLOADSTATUS_COL_StartId = "StartId";
	private static final String DOWNLOADSTATUS_COL_IsCanceled = "IsCanceled";

	/*Profile Columns*/
	private static final String PROFILE_COL_Id = "Id";
	private static final String PROFILE_COL_FirstName = "FirstName";
	private static final String PROFILE_COL_SecondName = "SecondName";
	private static final String PROFILE_COL_LastName = "LastName";
	private static final String PROFILE_COL_Email = "Email";
	private static final String PROFILE_COL_Login = "Login";
	private static final String PROFILE_COL_Gender = "Gender";
	private static final String PROFILE_COL_Birthday = "Birthday";

	/*Access Columns*/
	private static final String ACCESS_COL_StartDate = "StartDate";
	private static final String ACCESS_COL_EndDate = "EndDate";
	private static final String ACCESS_COL_CreateDate = "CreateDate";
	private static final String ACCESS_COL_ID = "ID";
	private static final String ACCESS_COL_UserId = "UserId";
	private static final String ACCESS_COL_EditionAccessId = "EditionAccessId";
	private static final String ACCESS_COL_EditionName = "EditionName";
	private static final String ACCESS_COL_EditionId = "EditionId";
	private static final String ACCESS_COL_TypeId = "TypeId";
	private static final String ACCESS_COL_SubTypeId = "SubTypeId";
	private static final String ACCESS_COL_SalesDealerCode = "SalesDealerCode";
	private static final String ACCESS_COL_SupportDealerCode = "SupportDealerCode";
	private static final String ACCESS_COL_CodeValue = "CodeValue";
	private static final String ACCESS_COL_ProductCode = "ProductCode";
	private static final String ACCESS_COL_UserCount = "UserCount";
	private static final String ACCESS_COL_DigitalSignatureNumber = "DigitalSignatureNumber";
	private static final String ACCESS_COL_XssSubordination = "XssSubordination";

	/*Favorite Columns*/
	private static final String FAVORITE_COL_Bitrix_Id = "Bitrix_Id";
	private static final String FAVORITE_COL_Id = "Id";
	private static final String FAVORITE_COL_Folder_Id = "Folder_Id";
	private static final String FAVORITE_COL_Article_Id = "Article_Id";
	private static final String FAVORITE_COL_SortIndex = "SortIndex";
	private static final String FAVORITE_COL_Article_Title = "Article_Title";
	private static final String FAVORITE_COL_Article_Description = "Article_Description";
	private static final String FAVORITE_COL_Press_Id = "Press_Id";
	private static final String FAVORITE_COL_Press_Name = "Press_Name";
	private static final String FAVORITE_COL_Magazine_Id = "Magazine_Id";
	private static final String FAVORITE_COL_Magazine_Number = "Magazine_Number";
	private static final String FAVORITE_COL_Magazine_Date = "Magazine_Date";
	private static final String FAVORITE_COL_Magazine_MonthFrom = "Magazine_MonthFrom";
	private static final String FAVORITE_COL_Magazine_MonthTo = "Magazine_MonthTo";

	/*Magazine Columns*/
	private static final String MAGAZINE_COL_Press_Id = "Press_Id";
	private static final String MAGAZINE_COL_Id = "Id";
	private static final String MAGAZINE_COL_Number = "Number";
	private static final String MAGAZINE_COL_Date = "Date";
	private static final String MAGAZINE_COL_Name = "Name";
	private static final String MAGAZINE_COL_MonthFrom = "MonthFrom";
	private static final String MAGAZINE_COL_MonthTo = "MonthTo";
	private static final String MAGAZINE_COL_GlobalAccess = "GlobalAccess";
	private static final String MAGAZINE_COL_CoverImage = "CoverImage";
	private static final String MAGAZINE_COL_DateUpdate = "DateUpdate";
	private static final String MAGAZINE_COL_IsDownloaded = "IsDownloaded";

	/*Catalog Columns*/
	private static final String CATALOG_COL_Id = "Id";
	private static final String CATALOG_COL_Name = "Name";
	private static final String CATALOG_COL_SortIndex = "SortIndex";

	/*Press Columns*/
	private static final String PRESS_COL_Id = "Id";
	private static final String PRESS_COL_Catalog_Id = "Catalog_Id";
	private static final String PRESS_COL_Name = "Name";
	private static final String PRESS_COL_MagazineCount = "MagazineCount";
	private static final String PRESS_COL_SortIndex = "SortIndex";
	private static final String PRESS_COL_PressType_Id = "PressType_Id";
	private static final String PRESS_COL_PressTypeName = "PressTypeName";
	private static final String PRESS_COL_BasePressType_Id = "BasePressType_Id";
	private static final String PRESS_COL_BasePressTypeName = "BasePressTypeName";

	/*Article Columns*/
	private static final String ARTICLE_COL_Press_Id = "Press_Id";
	private static final String ARTICLE_COL_Magazine_Id = "Magazine_Id";
	private static final String ARTICLE_COL_Rubricator_Id = "Rubricator_Id";
	private static final String ARTICLE_COL_Id = "Id";
	private static final String ARTICLE_COL_Title = "Title";
	private static final String ARTICLE_COL_Annotation = "Annotation";
	private static final String ARTICLE_COL_Annotation2 = "Annotation2";
	private static final String ARTICLE_COL_SortIndex = "SortIndex";
	private static final String ARTICLE_COL_GlobalAccess = "GlobalAccess";
	private static final String ARTICLE_COL_Content = "Content";
	private static final String ARTICLE_COL_Hash = "Hash";
	private static final String ARTICLE_COL_TbnImages = "TbnImages";
	private static final String ARTICLE_COL_FirstBody = "FirstBody";
	private static final String ARTICLE_COL_Version = "Version";
	private static final String ARTICLE_COL_DateUpdate = "DateUpdate";
	private static final String ARTICLE_COL_Is_Read = "Is_Read";
	private static final String ARTICLE_COL_MAIN_IMAGE = "MainImage";

	/*Attachement Columns*/
	private static final String ATTACHEMENTS_COL_Article_Id = "Article_Id";
	private static final String ATTACHEMENTS_COL_Id = "Id";
	private static final String ATTACHEMENTS_COL_FileName = "FileName";
	private static final String ATTACHEMENTS_COL_Size = "Size";
	private static final String ATTACHEMENTS_COL_Link = "Link";

	///Article authors
	private static final String AUTHORS_NAME = "AuthorName";
	private static final String AUTHORS_POST = "AuthorPost";
	private static final String AUTHORS_ARTICLE_ID = "ArticleId";
	private static final String AUTHORS_IMAGE_ID = "ImageId";

	//Poll Columns
	private static final String POLL_TITLE = "PollTitle";
	private static final String POLL_ENTRY_VOTE_COUNT = "PollVoteCount";
	private static final String POLL_PARENT_ID = "ParentId";
	private static final String POLL_ID = "PollId";
	private static final String POLL_VOTE_COUNT = "VoteCount";
	private static final String POLL_ENTRY_ID = "PollEntryId";
	private static final String POLL_ENTRY_TEXT = "PollEntryText";
	private static final String POLL_ENTRY_PARENT_ID = "PollEntryParent";
	private static final String POLL_ENTRY_ORDER = "PollEntryOrder";

	/*UPDATABLE Columns*/
	public static final String UPDATABLE_COL_Id = "Id";
	public static final String UPDATABLE_COL_Last_Updated = "Last_Updated";
	public static final String UPDATABLE_COL_Last_Update_Attempt = "Last_Update_Attempt";
	public static final String UPDATABLE_COL_Last_Error = "Last_Error";
	public static final String UPDATABLE_COL_Needs_Update = "Needs_Update";
	public static final String UPDATEABLE_COL_Read_Position = "Read_Position";

	/*Mobile Magazine Columns*/
	private static final String MOBILEMAGAZINE_COL_Press_Id = "Press_Id";
	private static final String MOBILEMAGAZINE_COL_Magazine_Id = "Magazine_Id";
	private static final String MOBILEMAGAZINE_COL_Id = "Id";
	private static final String MOBILEMAGAZINE_COL_Article_Id = "Article_Id";
	private static final String MOBILEMAGAZINE_COL_Link = "Link";
	private static final String MOBILEMAGAZINE_COL_Text = "Text";
	private static final String MOBILEMAGAZINE_COL_Announce = "Announce";
	private static final String MOBILEMAGAZINE_COL_DateUpdate = "DateUpdate";
	private static final String MOBILEMAGAZINE_COL_SORT_INDEX = "Sort_index";

	/*Rubric Columns*/
	private static final String RUBRIC_COL_Press_Id = "Press_id";
	private static final String RUBRIC_COL_Id = "Id";
	private static final String RUBRIC_COL_Name = "Name";
	private static final String RUBRIC_COL_Annotation = "Annotation";
	private static final String RUBRIC_COL_SortNum = "SortNum";
	private static final String RUBRIC_COL_Rubrpath = "Rubrpath";

	/*PressToEditionAccess Columns*/
	private static final String PRESSTOEDITIONACCESS_COL_Press_Id = "Press_Id";
	private static final String PRESSTOEDITIONACCESS_COL_EditionAccess_Id = "EditionAccess_Id";

	///PURCHASES Table Columns
	private static final String PURCHASE_INFO_R_TOKEN = "RToken";
	private static final String PURCHASE_INFO_PURCHASES = "Purchases";

	//Table Types
	private static final String TYPE_BLOB = "BLOB";
	private static final String TYPE_NULL = "NULL";
	private static final String TYPE_REAL = "REAL";
	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_TEXT_PRIMARY = "TEXT PRIMARY KEY";
	private static final String TYPE_INTEGER = "INTEGER";
	private static final String TYPE_INTEGER_PRIMARY = "INTEGER PRIMARY KEY";
	private static final String TYPE_NUMERIC = "NUMERIC";
	private static final String TYPE_NUMERIC_PRIMARY = "NUMERIC PRIMARY KEY";

	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file: a new file gets
	 * onCreate, an older one gets onUpgrade with its stored version, and then this value is
	 * recorded in the file. Raising it calls for a matching case in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 9;

	/**
	 * Static, so every instance shares one pair of handles, and each run of the two-argument
	 * constructor replaces them. The four- and five-argument constructors do not set them, so
	 * methods called on such an instance use the handles left by an earlier two-argument
	 * construction.
	 */
	private static SQLiteDatabase dbReader;
	private static SQLiteDatabase dbWriter;

	/**
	 * Passes straight to SQLiteOpenHelper without opening the file, so no schema work runs and the
	 * static handles are left as they are.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Like the constructor above, with an error handler handed to SQLiteOpenHelper; it opens
	 * nothing and sets neither handle.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
	{
		super(context, name, factory, version, errorHandler);
	}

	private void attachAnotherDB()
	{
		dbWriter.execSQL("ATTACH DATABASE ? AS oldDb", new String[]  {EkioskContext.getContext().getDatabasePath(DATABASE_NAME).toString()});
	}

	/**
	 * Called from the finally block only after endTransaction, because SQLite does not detach a
	 * database while a transaction is open on the connection. The old file is removed through the
	 * Context only when delete is true.
	 */
	private void detachAnotherDBAndDelete(boolean delete)
	{
		dbWriter.execSQL("DETACH oldDb");
		if (delete)
			EkioskContext.getContext().deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Moves the data from the file named DATABASE_NAME into the database this helper opened, then
	 * deletes that file once the copy is committed; after a failed copy the file stays for the next
	 * call. It does nothing when the file is absent, so a second call is harmless. It uses
	 * dbWriter, so it must run after the two-argument constructor has returned.
	 */
	public void copyFromOneToSecondDB()
	{
		if (EkioskContext.getContext().getDatabasePath(DATABASE_NAME).exists())
		{
			attachAnotherDB();
			boolean copied = false;
			try
			{
				// All tables are copied in one transaction. If any copy throws,
				// setTransactionSuccessful is never reached and endTransaction rolls back every
				// table. The finally block detaches the old file, and deletes it only when the copy
				// was committed, so that its data is not lost.
				dbWriter.beginTransaction();
				// Attachements, Updatable, PurchasesInfo, ArticleAuthors, PollsTable and
				// PollEntriesTable are not in this list, so their rows in the old file are not
				// carried over and go away with that file.
				copyTable(PROPERTY_TABLE);
				copyTable(TOKEN_TABLE);
				copyTable(DOWNLOADSTATUS_TABLE);
				copyTable(PROFILE_TABLE);
				copyTable(ACCESS_TABLE);
				copyTable(FAVORITE_TABLE);
				copyTable(MAGAZINE_TABLE);
				copyTable(CATALOG_TABLE);
				copyTable(PRESS_TABLE);
				copyTable(ARTICLE_TABLE);
				copyTable(RUBRIC_TABLE);
				copyTable(MOBILEMAGAZINE_TABLE);
				copyTable(PRESSTOEDITIONACCESS_TABLE);
				dbWriter.setTransactionSuccessful();
				copied = true;
			}
			catch (SQLException e)
			{
				// Only SQLException is caught: it is logged and the method returns normally with
				// nothing copied. Any other exception still runs the finally block, which rolls
				// back and detaches, and then propagates to the caller.
				Log.e("Copy DB", e.getMessage());
			}
			finally
			{
				dbWriter.endTransaction();
				detachAnotherDBAndDelete(copied);
			}
		}
	}

	/**
	 * The old table's columns are named in the copy: INSERT ... SELECT * would pair them by
	 * position, and an old table may lack columns or have them appended by ALTER TABLE. "or
	 * ignore" keeps a row already present in this database and drops the old one when the keys
	 * collide.
	 */
	private void copyTable(String tableName)
	{
		StringBuilder columns = new StringBuilder();
		Cursor cursor = dbWriter.rawQuery("PRAGMA oldDb.table_info(" + tableName + ")", null);
		while (cursor.moveToNext())
		{
			// Joins the names with commas and no spaces; for Catalog this yields Id,Name,SortIndex
			// in the order the old table lists them.
			columns.append(columns.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		// For Catalog this becomes INSERT or ignore INTO Catalog (Id,Name,SortIndex) SELECT
		// Id,Name,SortIndex FROM oldDb.Catalog. Columns of this table that the old one lacks take
		// their declared default, or NULL.
		dbWriter.execSQL("INSERT or ignore INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM oldDb." + tableName);
	}

	/**
	 * The first getReadableDatabase call creates or upgrades the file through onCreate or
	 * onUpgrade, so the schema is current before the handles are stored. Both handles go into
	 * static fields that every instance uses afterwards.
	 */
	public DataBaseHelper(Context context, String dbName)
	{
		super(context, dbName, null, DATABASE_VERSION);

		dbReader = getReadableDatabase();
		dbWriter = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only for a new file, inside the transaction SQLiteOpenHelper opens around it, and
		// creates all nineteen tables with their latest columns. No table declares a foreign key,
		// so the order of these calls does not matter.
		createPropertyTable(db);
		createTokenTable(db);
		createStatusTable(db);
		createProfileTable(db);
		createAccessTable(db);
		createFavouriteTable(db);
		createMagazineTable(db);
		createCatalogTable(db);
		createPressTable(db);
		createRTokenTable(db);
		createArticleTable(db);
		createRubricTable(db);
		createMobileMagazineTable(db);
		createPressToEditAccessTable(db);
		createAttachmentsTable(db);
		createUpdatableTable(db);
		createAuthorsTable(db);
		createPollsTable(db);
		createPollEntriesTable(db);
	}

	/**
	 * ArticleId as INTEGER PRIMARY KEY becomes the rowid, so storing an author for an article that
	 * already has one replaces that row instead of adding a second.
	 */
	private void createAuthorsTable(SQLiteDatabase db)
	{
		HashMap<String, String> authorsTableMap = new HashMap<>();

		authorsTableMap.put(AUTHORS_ARTICLE_ID, TYPE_INTEGER_PRIMARY);
		authorsTableMap.put(AUTHORS_NAME, TYPE_TEXT);
		authorsTableMap.put(AUTHORS_IMAGE_ID, TYPE_TEXT);
		authorsTableMap.put(AUTHORS_POST, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(AUTHORS_TABLE, authorsTableMap));
	}

	/**
	 * Builds PurchasesInfo with RToken as its TEXT primary key and the purchases JSON as plain
	 * TEXT; onUpgrade also calls this for files older than version 4.
	 */
	private void createRTokenTable(SQLiteDatabase db)
	{
		HashMap<String, String> pressToEditionAccessMap = new HashMap<>();

		pressToEditionAccessMap.put(PURCHASE_INFO_R_TOKEN, TYPE_TEXT_PRIMARY);
		pressToEditionAccessMap.put(PURCHASE_INFO_PURCHASES, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(PURCHASE_INFO_TABLE, pressToEditionAccessMap));
	}

	/**
	 * With no key column, each index named here, such as PressToEditionAccess_Press_Id_INDEX,
	 * serves lookups from one side of the pair; duplicates are kept out only by emptying the table
	 * before each insert batch.
	 */
	private void createPressToEditAccessTable(SQLiteDatabase db)
	{
		HashMap<String, String> pressToEditionAccessMap = new HashMap<>();

		pressToEditionAccessMap.put(PRESSTOEDITIONACCESS_COL_EditionAccess_Id, TYPE_INTEGER);
		pressToEditionAccessMap.put(PRESSTOEDITIONACCESS_COL_Press_Id, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(PRESSTOEDITIONACCESS_TABLE, pressToEditionAccessMap));

		db.execSQL(renderCreateIndexScript(PRESSTOEDITIONACCESS_TABLE, PRESSTOEDITIONACCESS_COL_EditionAccess_Id));
		db.execSQL(renderCreateIndexScript(PRESSTOEDITIONACCESS_TABLE, PRESSTOEDITIONACCESS_COL_Press_Id));
	}

	/**
	 * Article_Id is the key, not Id, so two items with the same Id but different articles are two
	 * rows, while a second item for the same article replaces the first. onUpgrade adds Sort_index
	 * separately, by ALTER TABLE, for files older than version 5.
	 */
	private void createMobileMagazineTable(SQLiteDatabase db)
	{
		HashMap<String, String> mobileMagazineMap = new HashMap<>();

		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Press_Id, TYPE_INTEGER);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Magazine_Id, TYPE_INTEGER);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Id, TYPE_INTEGER);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Article_Id, TYPE_INTEGER_PRIMARY);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Link, TYPE_TEXT);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Text, TYPE_TEXT);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_Announce, TYPE_TEXT);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_DateUpdate, TYPE_TEXT);
		mobileMagazineMap.put(MOBILEMAGAZINE_COL_SORT_INDEX, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(MOBILEMAGAZINE_TABLE, mobileMagazineMap));

		db.execSQL(renderCreateIndexScript(MOBILEMAGAZINE_TABLE, MOBILEMAGAZINE_COL_Press_Id));
		db.execSQL(renderCreateIndexScript(MOBILEMAGAZINE_TABLE, MOBILEMAGAZINE_COL_Magazine_Id));
		db.execSQL(renderCreateIndexScript(MOBILEMAGAZINE_TABLE, MOBILEMAGAZINE_COL_Id));
	}

	/**
	 * Id is the rowid-backed key; renderCreateIndexScript names the two indexes Rubric_Id_INDEX
	 * and Rubric_Press_id_INDEX, and selectRubricsToHashMap filters on the second.
	 */
	private void createRubricTable(SQLiteDatabase db)
	{
		HashMap<String, String> rubricMap = new HashMap<>();

		rubricMap.put(RUBRIC_COL_Press_Id, TYPE_INTEGER);
		rubricMap.put(RUBRIC_COL_Id, TYPE_INTEGER_PRIMARY);
		rubricMap.put(RUBRIC_COL_Name, TYPE_TEXT);
		rubricMap.put(RUBRIC_COL_Annotation, TYPE_TEXT);
		rubricMap.put(RUBRIC_COL_SortNum, TYPE_INTEGER);
		rubricMap.put(RUBRIC_COL_Rubrpath, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(RUBRIC_TABLE, rubricMap));

		db.execSQL(renderCreateIndexScript(RUBRIC_TABLE, RUBRIC_COL_Id));
		db.execSQL(renderCreateIndexScript(RUBRIC_TABLE, RUBRIC_COL_Press_Id));
	}

	/**
	 * Is_Read and MainImage are part of the table for a new file; onUpgrade adds both with ALTER
	 * TABLE for files older than version 6. The Magazine_Id index backs the per-magazine select,
	 * delete and blanking methods.
	 */
	private void createArticleTable(SQLiteDatabase db)
	{
		HashMap<String, String> articleMap = new HashMap<>();

		articleMap.put(ARTICLE_COL_Press_Id, TYPE_INTEGER);
		articleMap.put(ARTICLE_COL_Magazine_Id, TYPE_INTEGER);
		articleMap.put(ARTICLE_COL_Rubricator_Id, TYPE_INTEGER);
		articleMap.put(ARTICLE_COL_Id, TYPE_INTEGER_PRIMARY);
		articleMap.put(ARTICLE_COL_Title, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Annotation, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Annotation2, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Content, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_SortIndex, TYPE_INTEGER);
		articleMap.put(ARTICLE_COL_GlobalAccess, TYPE_NUMERIC);
		articleMap.put(ARTICLE_COL_FirstBody, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Version, TYPE_INTEGER);
		articleMap.put(ARTICLE_COL_TbnImages, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Hash, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_DateUpdate, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_Is_Read, TYPE_TEXT);
		articleMap.put(ARTICLE_COL_MAIN_IMAGE, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(ARTICLE_TABLE, articleMap));

		db.execSQL(renderCreateIndexScript(ARTICLE_TABLE, ARTICLE_COL_Id));
		db.execSQL(renderCreateIndexScript(ARTICLE_TABLE, ARTICLE_COL_Magazine_Id));
		db.execSQL(renderCreateIndexScript(ARTICLE_TABLE, ARTICLE_COL_Press_Id));
		db.execSQL(renderCreateIndexScript(ARTICLE_TABLE, ARTICLE_COL_Rubricator_Id));
	}

	/**
	 * The Catalog_Id index backs the join that selectPressDataModel and selectPressHashMap make
	 * between Press and Catalog.
	 */
	private void createPressTable(SQLiteDatabase db)
	{
		HashMap<String, String> pressMap = new HashMap<>();

		pressMap.put(PRESS_COL_Id, TYPE_INTEGER_PRIMARY);
		pressMap.put(PRESS_COL_Catalog_Id, TYPE_INTEGER);
		pressMap.put(PRESS_COL_Name, TYPE_TEXT);
		pressMap.put(PRESS_COL_MagazineCount, TYPE_INTEGER);
		pressMap.put(PRESS_COL_SortIndex, TYPE_INTEGER);
		pressMap.put(PRESS_COL_PressType_Id, TYPE_INTEGER);
		pressMap.put(PRESS_COL_PressTypeName, TYPE_TEXT);
		pressMap.put(PRESS_COL_BasePressType_Id, TYPE_INTEGER);
		pressMap.put(PRESS_COL_BasePressTypeName, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(PRESS_TABLE, pressMap));

		db.execSQL(renderCreateIndexScript(PRESS_TABLE, PRESS_COL_Id));
		db.execSQL(renderCreateIndexScript(PRESS_TABLE, PRESS_COL_Catalog_Id));
	}

	/**
	 * Id is the only indexed column; selectCatalogDataModel and selectCatalogHashMap sort by Name,
	 * which has no index.
	 */
	private void createCatalogTable(SQLiteDatabase db)
	{
		HashMap<String, String> catalogMap = new HashMap<>();

		catalogMap.put(CATALOG_COL_Id, TYPE_INTEGER_PRIMARY);
		catalogMap.put(CATALOG_COL_Name, TYPE_TEXT);
		catalogMap.put(CATALOG_COL_SortIndex, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(CATALOG_TABLE, catalogMap));

		db.execSQL(renderCreateIndexScript(CATALOG_TABLE, CATALOG_COL_Id));
	}

	/**
	 * Magazine rows are keyed by Id. The Press_Id index backs selectMagazineList, which filters on
	 * it and sorts by the TEXT Date column.
	 */
	private void createMagazineTable(SQLiteDatabase db)
	{
		HashMap<String, String> magazineMap = new HashMap<>();

		magazineMap.put(MAGAZINE_COL_Press_Id, TYPE_INTEGER);
		magazineMap.put(MAGAZINE_COL_Id, TYPE_INTEGER_PRIMARY);
		magazineMap.put(MAGAZINE_COL_Number, TYPE_TEXT);
		magazineMap.put(MAGAZINE_COL_Date, TYPE_TEXT);
		magazineMap.put(MAGAZINE_COL_Name, TYPE_TEXT);
		magazineMap.put(MAGAZINE_COL_MonthFrom, TYPE_INTEGER);
		magazineMap.put(MAGAZINE_COL_MonthTo, TYPE_INTEGER);
		magazineMap.put(MAGAZINE_COL_GlobalAccess, TYPE_NUMERIC);
		magazineMap.put(MAGAZINE_COL_CoverImage, TYPE_TEXT);
		magazineMap.put(MAGAZINE_COL_DateUpdate, TYPE_TEXT);
		magazineMap.put(MAGAZINE_COL_IsDownloaded, TYPE_NUMERIC);

		db.execSQL(renderCreateTableScript(MAGAZINE_TABLE, magazineMap));

		db.execSQL(renderCreateIndexScript(MAGAZINE_TABLE, MAGAZINE_COL_Id));
		db.execSQL(renderCreateIndexScript(MAGAZINE_TABLE, MAGAZINE_COL_Press_Id));
	}

	/**
	 * Id is the key that replace works on, so the same favorite written twice stays one row; the
	 * second index covers the other id column.
	 */
	private void createFavouriteTable(SQLiteDatabase db)
	{
		HashMap<String, String> favoriteMap = new HashMap<>();

		favoriteMap.put(FAVORITE_COL_Bitrix_Id, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Id, TYPE_INTEGER_PRIMARY);
		favoriteMap.put(FAVORITE_COL_Folder_Id, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Article_Id, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_SortIndex, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Article_Title, TYPE_TEXT);
		favoriteMap.put(FAVORITE_COL_Article_Description, TYPE_TEXT);
		favoriteMap.put(FAVORITE_COL_Press_Id, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Press_Name, TYPE_TEXT);
		favoriteMap.put(FAVORITE_COL_Magazine_Id, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Magazine_Number, TYPE_TEXT);
		favoriteMap.put(FAVORITE_COL_Magazine_Date, TYPE_TEXT);
		favoriteMap.put(FAVORITE_COL_Magazine_MonthFrom, TYPE_INTEGER);
		favoriteMap.put(FAVORITE_COL_Magazine_MonthTo, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(FAVORITE_TABLE, favoriteMap));

		db.execSQL(renderCreateIndexScript(FAVORITE_TABLE, FAVORITE_COL_Id));
		db.execSQL(renderCreateIndexScript(FAVORITE_TABLE, FAVORITE_COL_Bitrix_Id));
	}

	/**
	 * ID is the key, so two access records with the same ID collapse into one row when written
	 * with replace.
	 */
	private void createAccessTable(SQLiteDatabase db)
	{
		HashMap<String, String> accessMap = new HashMap<>();

		accessMap.put(ACCESS_COL_StartDate, TYPE_TEXT);
		accessMap.put(ACCESS_COL_EndDate, TYPE_TEXT);
		accessMap.put(ACCESS_COL_CreateDate, TYPE_TEXT);
		accessMap.put(ACCESS_COL_ID, TYPE_INTEGER_PRIMARY);
		accessMap.put(ACCESS_COL_UserId, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_EditionAccessId, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_EditionName, TYPE_TEXT);
		accessMap.put(ACCESS_COL_EditionId, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_TypeId, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_SubTypeId, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_SalesDealerCode, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_SupportDealerCode, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_CodeValue, TYPE_TEXT);
		accessMap.put(ACCESS_COL_ProductCode, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_UserCount, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_DigitalSignatureNumber, TYPE_INTEGER);
		accessMap.put(ACCESS_COL_XssSubordination, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(ACCESS_TABLE, accessMap));
	}

	/**
	 * One TEXT column and no key; within this class the table is only created here and copied by
	 * copyFromOneToSecondDB.
	 */
	private void createPropertyTable(SQLiteDatabase db)
	{
		HashMap<String, String> propertyMap = new HashMap<>();

		propertyMap.put(PROPERTY_COL_NextUpdateDate, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(PROPERTY_TABLE, propertyMap));
	}

	/**
	 * No key column: insertToken clears the table before writing, and selectToken reads only the
	 * first row with LIMIT 1.
	 */
	private void createTokenTable(SQLiteDatabase db)
	{
		HashMap<String, String> tokenMap = new HashMap<>();

		tokenMap.put(TOKEN_COL_Token, TYPE_TEXT);
		tokenMap.put(TOKEN_COL_Ttl, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(TOKEN_TABLE, tokenMap));
	}

	/**
	 * MagazineId is indexed but not unique, so one row per magazine depends on
	 * insertDownloadStatus trying an update first and inserting only when it matched nothing.
	 */
	private void createStatusTable(SQLiteDatabase db)
	{
		HashMap<String, String> statusMap = new HashMap<>();

		statusMap.put(DOWNLOADSTATUS_COL_PressId, TYPE_INTEGER);
		statusMap.put(DOWNLOADSTATUS_COL_MagazineId, TYPE_INTEGER);
		statusMap.put(DOWNLOADSTATUS_COL_TotalArticlesCount, TYPE_INTEGER);
		statusMap.put(DOWNLOADSTATUS_COL_DownloadedArticlesCount, TYPE_INTEGER);
		statusMap.put(DOWNLOADSTATUS_COL_StartId, TYPE_INTEGER);
		statusMap.put(DOWNLOADSTATUS_COL_IsCanceled, TYPE_NUMERIC);

		db.execSQL(renderCreateTableScript(DOWNLOADSTATUS_TABLE, statusMap));

		db.execSQL(renderCreateIndexScript(DOWNLOADSTATUS_TABLE, DOWNLOADSTATUS_COL_MagazineId));
	}

	/**
	 * Id is the key; the table is emptied before each write, so it holds one profile at a time.
	 */
	private void createProfileTable(SQLiteDatabase db)
	{
		HashMap<String, String> profileMap = new HashMap<>();

		profileMap.put(PROFILE_COL_Id, TYPE_INTEGER_PRIMARY);
		profileMap.put(PROFILE_COL_FirstName, TYPE_TEXT);
		profileMap.put(PROFILE_COL_SecondName, TYPE_TEXT);
		profileMap.put(PROFILE_COL_LastName, TYPE_TEXT);
		profileMap.put(PROFILE_COL_Email, TYPE_TEXT);
		profileMap.put(PROFILE_COL_Login, TYPE_TEXT);
		profileMap.put(PROFILE_COL_Gender, TYPE_INTEGER);
		profileMap.put(PROFILE_COL_Birthday, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(PROFILE_TABLE, profileMap));
	}

	///Attachement table
	private void createAttachmentsTable(SQLiteDatabase db)
	{
		HashMap<String, String> attachementstMap = new HashMap<>();

		attachementstMap.put(ATTACHEMENTS_COL_Article_Id, TYPE_INTEGER);
		attachementstMap.put(ATTACHEMENTS_COL_Id, TYPE_TEXT_PRIMARY);
		attachementstMap.put(ATTACHEMENTS_COL_FileName, TYPE_TEXT);
		attachementstMap.put(ATTACHEMENTS_COL_Size, TYPE_INTEGER);
		attachementstMap.put(ATTACHEMENTS_COL_Link, TYPE_TEXT);

		db.execSQL(renderCreateTableScript(ATTACHEMENTS_TABLE, attachementstMap));
	}

	///Polls table
	private void createPollsTable(SQLiteDatabase db)
	{
		HashMap<String, String> pollsMap = new HashMap<>();

		pollsMap.put(POLL_ID, TYPE_INTEGER_PRIMARY);
		pollsMap.put(POLL_TITLE, TYPE_TEXT);
		pollsMap.put(POLL_VOTE_COUNT, TYPE_INTEGER);
		pollsMap.put(POLL_PARENT_ID, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(POLLS_TABLE, pollsMap));
	}

	///Poll Entries Table
	private void createPollEntriesTable(SQLiteDatabase db)
	{
		HashMap<String, String> pollEntryMap = new HashMap<>();

		pollEntryMap.put(POLL_ENTRY_ID, TYPE_INTEGER_PRIMARY);
		pollEntryMap.put(POLL_ENTRY_PARENT_ID, TYPE_INTEGER);
		pollEntryMap.put(POLL_ENTRY_ORDER, TYPE_INTEGER);
		pollEntryMap.put(POLL_ENTRY_TEXT, TYPE_TEXT);
		pollEntryMap.put(POLL_ENTRY_VOTE_COUNT, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(POLL_ENTRIES_TABLE, pollEntryMap));
	}

	/*Update Table*/
	private void createUpdatableTable(SQLiteDatabase db)
	{
		HashMap<String, String> updatableMap = new HashMap<>();

		updatableMap.put(UPDATABLE_COL_Id, TYPE_TEXT_PRIMARY);
		updatableMap.put(UPDATABLE_COL_Last_Updated, TYPE_INTEGER);
		updatableMap.put(UPDATABLE_COL_Last_Update_Attempt, TYPE_INTEGER);
		updatableMap.put(UPDATABLE_COL_Last_Error, TYPE_TEXT);
		updatableMap.put(UPDATABLE_COL_Needs_Update, TYPE_INTEGER);
		updatableMap.put(UPDATEABLE_COL_Read_Position, TYPE_INTEGER);

		db.execSQL(renderCreateTableScript(UPDATABLE_TABLE, updatableMap));
	}

	/**
	 * No case ends with break, so the switch enters at the stored version and then runs every
	 * later step in order. For oldVersion 4: Sort_index is added to MobileMagazine, Is_Read and
	 * MainImage to Article, ArticleAuthors, PollsTable and PollEntriesTable are created, and
	 * finally Read_Position is added to Updatable because 4 is above 2. default sits just before
	 * case 6, so any other stored value runs only that last step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		switch (oldVersion)
		{
			case 1:
				createAttachmentsTable(db);
			case 2:
				createUpdatableTable(db);
			case 3:
				createRTokenTable(db);
			case 4:
				// DEFAULT 0 gives every existing item the same sort position until
				// insertMobileMagazine writes it again with its list position.
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT 0", MOBILEMAGAZINE_TABLE, MOBILEMAGAZINE_COL_SORT_INDEX,
						TYPE_INTEGER));
			case 5:


				// Existing rows take the column default. Readers parse Is_Read with
				// Boolean.parseBoolean, which is true only for the text true in any letter case,
				// so every other stored value counts as unread.
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT false", ARTICLE_TABLE, ARTICLE_COL_Is_Read, TYPE_TEXT));
				// No default is given, so existing articles hold NULL in MainImage until they are
				// written again.
				db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", ARTICLE_TABLE, ARTICLE_COL_MAIN_IMAGE, TYPE_TEXT));

				// Files from versions 1 to 5 lack these three tables, so they are created here
				// empty.
				createAuthorsTable(db);
				createPollsTable(db);
				createPollEntriesTable(db);
			default:
			case 6:
			case 7:
			case 8:
				// Versions 1 and 2 created Updatable above, with Read_Position already.
				if (oldVersion > 2)
					db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT 0", UPDATABLE_TABLE, UPDATEABLE_COL_Read_Position,
							TYPE_INTEGER));
		}
	}

	/**
	 * The column order in the script follows HashMap iteration, not the order of the put calls.
	 * Code must therefore address columns by name, as copyTable does. Example output: "CREATE TABLE
	 * Catalog (Id INTEGER PRIMARY KEY,Name TEXT,SortIndex INTEGER);", with the three columns in
	 * whatever order the map yields. A null or empty name or map gives "".
	 */
	private static final String renderCreateTableScript(String tableName, HashMap<String, String> map)
	{
		String result = "";
		if (tableName != null && tableName.length() > 0 && map != null && map.size() > 0)
		{
			// Separator written before each column: empty for the first and a comma after it,
			// which keeps the list free of a leading or trailing comma.
			String conma = "";
			StringBuilder columns = new StringBuilder();
			for (Map.Entry entry : map.entrySet())
			{
				// Each column becomes its name, a space and the type text; the second column of
				// Catalog, for instance, adds ,Name TEXT.
				columns.append(String.format("%1$s%2$s %3$s", conma, entry.getKey(), entry.getValue()));
				conma = ",";
			}
			result = String.format("CREATE TABLE %1$s (%2$s);", tableName, columns.toString());
		}

		return result;
	}

	/**
	 * The index name is the table, an underscore, the column and _INDEX, as in CREATE INDEX
	 * Article_Magazine_Id_INDEX ON Article(Magazine_Id);. Running the same script twice fails
	 * because the index name already exists. A null or empty argument gives an empty string.
	 */
	private static final String renderCreateIndexScript(String tableName, String IndexKey)
	{
		return tableName != null && tableName.length() > 0 && IndexKey != null && IndexKey.length() > 0
				? String.format("CREATE INDEX %2$s_%1$s_INDEX ON %2$s(%1$s);", IndexKey, tableName) : "";
	}

	/**
	 * Empties the Token table and returns how many rows were removed.
	 */
	public int deleteToken()
	{
		return dbWriter.delete(TOKEN_TABLE, null, null);
	}

	/**
	 * Keeps a single token: the table is cleared and the new row written, as two statements
	 * without a transaction. Data.Token must be non-null, since its toString is called. A null
	 * model or Data returns false without touching the table.
	 */
	public boolean insertToken(id2BaseModel<id2TokenModel> tokenDataModel)
	{
		if (tokenDataModel != null && tokenDataModel.Data != null)
		{
			dbWriter.delete(TOKEN_TABLE, null, null);

			ContentValues values = new ContentValues();
			values.put(TOKEN_COL_Token, tokenDataModel.Data.Token.toString());
			values.put(TOKEN_COL_Ttl, tokenDataModel.Data.Tll);

			dbWriter.replace(TOKEN_TABLE, null, values);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Always returns a wrapper; Data stays null when no token is stored. A stored value that is
	 * not a valid UUID makes UUID.fromString throw IllegalArgumentException to the caller.
	 */
	public id2BaseModel<id2TokenModel> selectToken()
	{
		id2BaseModel<id2TokenModel> tokenDataModel = new id2BaseModel<>();
		String sqlExpression = String.format("SELECT * FROM %1$s LIMIT 1", TOKEN_TABLE);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			id2TokenModel token = new id2TokenModel();
			token.Token = UUID.fromString(cursor.getString(cursor.getColumnIndex(TOKEN_COL_Token)));
			token.Tll = cursor.getInt(cursor.getColumnIndex(TOKEN_COL_Ttl));
			tokenDataModel.Data = token;
		}

		cursor.close();

		return tokenDataModel;
	}

	/**
	 * Returns null when no row is stored or the JSON cannot be parsed, and a pair with an empty
	 * list for an empty stored array. Each array element is turned back into a PurchaseCompact
	 * through its JSONObject constructor, keeping the stored order.
	 */
	public Pair<String, List<PurchaseCompact>> selectPurchasesInfo()
	{
		Pair<String, List<PurchaseCompact>> resultPair = null;
		try
		{
			List<PurchaseCompact> purchases = new ArrayList<>();
			String sqlExpression = String.format("SELECT * FROM %1$s LIMIT 1", PURCHASE_INFO_TABLE);

			Cursor cursor = dbReader.rawQuery(sqlExpression, null);

			if (cursor.moveToFirst())
			{
				String rToken = cursor.getString(cursor.getColumnIndex(PURCHASE_INFO_R_TOKEN));
				{
					String purchasesAsString = cursor.getString(cursor.getColumnIndex(PURCHASE_INFO_PURCHASES));
					{
						JSONArray jsonPurchases = new JSONArray(purchasesAsString);
						for (int i = 0; i < jsonPurchases.length(); i++)
						{
							JSONObject p = jsonPurchases.getJSONObject(i);
							purchases.add(new PurchaseCompact(p));
						}
						resultPair = new Pair<>(rToken, purchases);
					}
				}
			}
			cursor.close();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.e("Failed to parse JSON Array");
		}

		return resultPair;
	}

	/**
	 * The whole list is converted to JSON before anything is deleted, so a JSONException leaves
	 * the stored row as it was. An empty list returns false and also keeps the stored row;
	 * otherwise the old row is deleted and one holding rToken and the array text is written.
	 */
	public boolean insertPurchasesInfo(String rToken, List<Purchase> purchases)
	{
		try
		{
			JSONArray jsonPurchases = new JSONArray();
			for (Purchase p : purchases)
			{
				PurchaseCompact pc = new PurchaseCompact(p);
				JSONObject jsonPurchase = pc.toJson();
				jsonPurchases.put(jsonPurchase);
			}

			if (jsonPurchases.length() > 0)
			{
				deletePurchasesInfo();

				ContentValues values = new ContentValues();
				values.put(PURCHASE_INFO_R_TOKEN, rToken);
				values.put(PURCHASE_INFO_PURCHASES, jsonPurchases.toString());
				dbWriter.replace(PURCHASE_INFO_TABLE, null, values);

				return true;
			}
			else
			{
				return false;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the number of rows removed, 0 or 1 as the table is kept to one row.
	 */
	public int deletePurchasesInfo()
	{
		int result = dbWriter.delete(PURCHASE_INFO_TABLE, null, null);

		return result;
	}

	/**
	 * A magazineId of 0 empties the table; any other value deletes only that magazine's rows. The
	 * argument is unboxed for the comparison, so it must not be null.
	 */
	public int deleteDownloadStatus(Integer magazineId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if (magazineId == 0)
		{
			return db.delete(DOWNLOADSTATUS_TABLE, null, null);
		}
		else
		{
			String whereClause = String.format("%1$s=%2$d", DOWNLOADSTATUS_COL_MagazineId, magazineId);
			return db.delete(DOWNLOADSTATUS_TABLE, whereClause, null);
		}
	}

	/**
	 * The update by MagazineId runs first, and only when it matched no row is a new one inserted,
	 * both in one transaction. For MagazineId 42 already stored the update returns 1 and the
	 * insert is skipped; for an unseen id it returns 0 and the row is inserted. A null model
	 * returns false.
	 */
	public boolean insertDownloadStatus(DownloadStatusModel statusDataModel)
	{
		if (statusDataModel != null)
		{
			dbWriter.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(DOWNLOADSTATUS_COL_PressId, statusDataModel.PressId);
			values.put(DOWNLOADSTATUS_COL_MagazineId, statusDataModel.MagazineId);
			values.put(DOWNLOADSTATUS_COL_TotalArticlesCount, statusDataModel.TotalArticlesCount);
			values.put(DOWNLOADSTATUS_COL_DownloadedArticlesCount, statusDataModel.DownloadedArticlesCount);
			values.put(DOWNLOADSTATUS_COL_StartId, statusDataModel.StartId);
			values.put(DOWNLOADSTATUS_COL_IsCanceled, statusDataModel.IsCanceled ? 1 : 0);

			// CONFLICT_IGNORE affects only constraint violations; what matters here is the count
			// the update returns, the number of rows carrying this MagazineId.
			int affectedRow = dbWriter.updateWithOnConflict(DOWNLOADSTATUS_TABLE, values, DOWNLOADSTATUS_COL_MagazineId + "=?",
					new String[]{Integer.toString(statusDataModel.MagazineId)}, SQLiteDatabase.CONFLICT_IGNORE);

			if (affectedRow == 0)
			{
				dbWriter.insertWithOnConflict(DOWNLOADSTATUS_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns null for a null id or when no row exists for it; only the first matching row is
	 * read.
	 */
	public DownloadStatusModel selectDownloadStatus(Integer magazineId)
	{
		DownloadStatusModel statusDataModel = null;

		if (magazineId != null)
		{
			String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d LIMIT 1", DOWNLOADSTATUS_TABLE,
					DOWNLOADSTATUS_COL_MagazineId, magazineId);

			Cursor cursor = dbWriter.rawQuery(sqlExpression, null);

			if (cursor.moveToFirst())
			{
				statusDataModel = new DownloadStatusModel();
				statusDataModel.PressId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_PressId));
				statusDataModel.MagazineId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_MagazineId));
				statusDataModel.TotalArticlesCount = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_TotalArticlesCount));
				statusDataModel.DownloadedArticlesCount = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_DownloadedArticlesCount));
				statusDataModel.StartId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_StartId));
				statusDataModel.IsCanceled = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_IsCanceled)) == 1;
			}

			cursor.close();
		}

		return statusDataModel;
	}

	/**
	 * Keys are MagazineId values in cursor order; with two rows for one magazine the later one
	 * wins. Returns null rather than an empty map when the table is empty, so callers check for
	 * null.
	 */
	public LinkedHashMap<Integer, DownloadStatusModel> selectDownloadStatusHashMap()
	{
		LinkedHashMap<Integer, DownloadStatusModel> result = new LinkedHashMap<Integer, DownloadStatusModel>();
		String sqlExpression = String.format("SELECT * FROM %1$s", DOWNLOADSTATUS_TABLE);

		Cursor cursor = dbWriter.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			DownloadStatusModel statusDataModel = new DownloadStatusModel();

			statusDataModel.PressId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_PressId));
			statusDataModel.MagazineId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_MagazineId));
			statusDataModel.TotalArticlesCount = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_TotalArticlesCount));
			statusDataModel.DownloadedArticlesCount = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_DownloadedArticlesCount));
			statusDataModel.StartId = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_StartId));
			statusDataModel.IsCanceled = cursor.getInt(cursor.getColumnIndex(DOWNLOADSTATUS_COL_IsCanceled)) == 1;

			result.put(statusDataModel.MagazineId, statusDataModel);
		}
		cursor.close();

		if (result.size() == 0)
		{
			return null;
		}

		return result;
	}

	/**
	 * count(*) always yields one row, so count is 0 only for an empty table.
	 */
	public int selectDownloadStatusCount()
	{
		int count = 0;
		String sqlExpression = String.format("SELECT count(*) FROM %1$s", DOWNLOADSTATUS_TABLE);

		Cursor cursor = dbWriter.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}

		cursor.close();

		return count;
	}

	public int deleteProfile()
	{
		return dbWriter.delete(PROFILE_TABLE, null, null);
	}

	/**
	 * The delete and the write share one transaction, so the table ends with exactly this profile.
	 * A null model or Data leaves the table untouched and returns false.
	 */
	public boolean insertProfile(id2BaseModel<id2ProfileModel> profileDataModel)
	{
		if (profileDataModel != null && profileDataModel.Data != null)
		{
			dbWriter.beginTransaction();

			dbWriter.delete(PROFILE_TABLE, null, null);

			ContentValues values = new ContentValues();
			values.put(PROFILE_COL_Id, profileDataModel.Data.Id);
			values.put(PROFILE_COL_FirstName, profileDataModel.Data.FirstName);
			values.put(PROFILE_COL_SecondName, profileDataModel.Data.SecondName);
			values.put(PROFILE_COL_LastName, profileDataModel.Data.LastName);
			values.put(PROFILE_COL_Email, profileDataModel.Data.Email);
			values.put(PROFILE_COL_Login, profileDataModel.Data.Login);
			values.put(PROFILE_COL_Gender, profileDataModel.Data.Gender);
			values.put(PROFILE_COL_Birthday, TextUtils.getStringFromDate(profileDataModel.Data.Birthday));

			dbWriter.replace(PROFILE_TABLE, null, values);

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the first row the query returns; Data stays null when no profile is stored.
	 */
	public id2BaseModel<id2ProfileModel> selectProfile()
	{
		id2BaseModel<id2ProfileModel> profileDataModel = new id2BaseModel<>();

		Cursor cursor = dbReader.query(PROFILE_TABLE, null, null, null, null, null, null);

		if (cursor.moveToFirst())
		{
			id2ProfileModel profile = new id2ProfileModel();
			profile.Id = cursor.getInt(cursor.getColumnIndex(PROFILE_COL_Id));
			profile.FirstName = cursor.getString(cursor.getColumnIndex(PROFILE_COL_FirstName));
			profile.SecondName = cursor.getString(cursor.getColumnIndex(PROFILE_COL_SecondName));
			profile.LastName = cursor.getString(cursor.getColumnIndex(PROFILE_COL_LastName));
			profile.Email = cursor.getString(cursor.getColumnIndex(PROFILE_COL_Email));
			profile.Login = cursor.getString(cursor.getColumnIndex(PROFILE_COL_Login));
			profile.Gender = cursor.getInt(cursor.getColumnIndex(PROFILE_COL_Gender));
			profile.Birthday = TextUtils.getDateFromStringWithGMT(cursor.getString(cursor.getColumnIndex(PROFILE_COL_Birthday)));
			profileDataModel.Data = profile;
		}

		cursor.close();

		return profileDataModel;
	}

	/**
	 * The where clause 1 is true for every row, so the whole table is emptied and the count of
	 * deleted rows returned.
	 */
	public int DeleteAccess()
	{
		return dbWriter.delete(ACCESS_TABLE, "1", null);
	}

	/**
	 * Replaces the whole access list in one transaction: the table is cleared and each entry
	 * written by ID. An empty AccessList clears the table and still returns true; a null model,
	 * Data or AccessList returns false and changes nothing.
	 */
	public boolean insertAccessList(id2BaseModel<id2AccessListModel> accessDataModel)
	{
		if (accessDataModel != null && accessDataModel.Data != null && accessDataModel.Data.AccessList != null)
		{
			dbWriter.beginTransaction();
			dbWriter.delete(ACCESS_TABLE, null, null);

			// Each entry is written by ID, so entries sharing an ID end as one row holding the
			// last of them.
			for (Id2AccessModel access : accessDataModel.Data.AccessList)
			{
				ContentValues values = new ContentValues();

				values.put(ACCESS_COL_StartDate, TextUtils.getStringFromDate(access.StartDate));
				values.put(ACCESS_COL_EndDate, TextUtils.getStringFromDate(access.EndDate));
				values.put(ACCESS_COL_CreateDate, TextUtils.getStringFromDate(access.CreateDate));
				values.put(ACCESS_COL_ID, access.ID);
				values.put(ACCESS_COL_UserId, access.UserId);
				values.put(ACCESS_COL_EditionAccessId, access.EditionAccessId);
				values.put(ACCESS_COL_EditionName, access.EditionName);
				values.put(ACCESS_COL_EditionId, access.EditionId);
				values.put(ACCESS_COL_TypeId, access.TypeId);
				values.put(ACCESS_COL_SubTypeId, access.SubTypeId);
				values.put(ACCESS_COL_SalesDealerCode, access.SalesDealerCode);
				values.put(ACCESS_COL_SupportDealerCode, access.SupportDealerCode);
				values.put(ACCESS_COL_CodeValue, access.CodeValue);
				values.put(ACCESS_COL_ProductCode, access.ProductCode);
				values.put(ACCESS_COL_UserCount, access.UserCount);
				values.put(ACCESS_COL_DigitalSignatureNumber, access.DigitalSignatureNumber);
				values.put(ACCESS_COL_XssSubordination, access.XssSubordination);

				dbWriter.replace(ACCESS_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Leaves only this one access record: the table is cleared and the row written, without a
	 * transaction. The three dates are stored with Date.toString, so StartDate, EndDate and
	 * CreateDate must be non-null. A null argument returns false.
	 */
	public boolean insertAccess(Id2AccessModel access)
	{
		if (access != null)
		{
			dbWriter.delete(ACCESS_TABLE, null, null);

			ContentValues values = new ContentValues();

			values.put(ACCESS_COL_StartDate, access.StartDate.toString());
			values.put(ACCESS_COL_EndDate, access.EndDate.toString());
			values.put(ACCESS_COL_CreateDate, access.CreateDate.toString());
			values.put(ACCESS_COL_ID, access.ID);
			values.put(ACCESS_COL_UserId, access.UserId);
			values.put(ACCESS_COL_EditionAccessId, access.EditionAccessId);
			values.put(ACCESS_COL_EditionName, access.EditionName);
			values.put(ACCESS_COL_EditionId, access.EditionId);
			values.put(ACCESS_COL_TypeId, access.TypeId);
			values.put(ACCESS_COL_SubTypeId, access.SubTypeId);
			values.put(ACCESS_COL_SalesDealerCode, access.SalesDealerCode);
			values.put(ACCESS_COL_SupportDealerCode, access.SupportDealerCode);
			values.put(ACCESS_COL_CodeValue, access.CodeValue);
			values.put(ACCESS_COL_ProductCode, access.ProductCode);
			values.put(ACCESS_COL_UserCount, access.UserCount);
			values.put(ACCESS_COL_DigitalSignatureNumber, access.DigitalSignatureNumber);
			values.put(ACCESS_COL_XssSubordination, access.XssSubordination);

			dbWriter.replace(ACCESS_TABLE, null, values);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Data stays null when the table is empty, so callers get a wrapper without a list rather than
	 * an empty list.
	 */
	public id2BaseModel<id2AccessListModel> selectAccess()
	{
		id2BaseModel<id2AccessListModel> accessDataModel = new id2BaseModel<>();
		id2AccessListModel accessList = new id2AccessListModel();

		List<Id2AccessModel> accessColection = new ArrayList<>();

		// The last argument of query is the ORDER BY clause, so records come back sorted by
		// EditionName.
		Cursor cursor = dbReader.query(ACCESS_TABLE, null, null, null, null, null, ACCESS_COL_EditionName);

		while (cursor.moveToNext())
		{
			Id2AccessModel access = new Id2AccessModel();

			access.StartDate = TextUtils.getDateFromStringWithGMT(cursor.getString(cursor.getColumnIndex(ACCESS_COL_StartDate)));
			access.EndDate = TextUtils.getDateFromStringWithGMT(cursor.getString(cursor.getColumnIndex(ACCESS_COL_EndDate)));
			access.CreateDate = TextUtils.getDateFromStringWithGMT(cursor.getString(cursor.getColumnIndex(ACCESS_COL_CreateDate)));
			access.ID = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_ID));
			access.UserId = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_UserId));
			access.EditionAccessId = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_EditionAccessId));
			access.EditionName = cursor.getString(cursor.getColumnIndex(ACCESS_COL_EditionName));
			access.EditionId = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_EditionId));
			access.TypeId = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_TypeId));
			access.SubTypeId = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_SubTypeId));
			access.SalesDealerCode = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_SalesDealerCode));
			access.SupportDealerCode = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_SupportDealerCode));
			access.CodeValue = cursor.getString(cursor.getColumnIndex(ACCESS_COL_CodeValue));
			access.ProductCode = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_ProductCode));
			access.UserCount = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_UserCount));
			access.DigitalSignatureNumber = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_DigitalSignatureNumber));
			access.XssSubordination = cursor.getInt(cursor.getColumnIndex(ACCESS_COL_XssSubordination));

			accessColection.add(access);
		}

		if (accessColection.size() > 0)
		{
			accessList.AccessList = accessColection;

			accessDataModel.Data = accessList;
		}

		cursor.close();

		return accessDataModel;
	}

	/**
	 * Ids of 0 or below delete nothing and return 0; otherwise the result is the number of rows
	 * removed, 0 or 1 since Id is the key.
	 */
	public int deleteFavorite(int id)
	{
		return id > 0 ? dbWriter.delete(FAVORITE_TABLE, String.format("%1$s=%2$d", FAVORITE_COL_Id, id), null) : 0;
	}

	/**
	 * Writes each favorite by Id in one transaction without clearing the table, so favorites
	 * missing from the list stay stored. A null model or Results returns false.
	 */
	public boolean insertFavoriteList(DataModel<FavoriteView> favoritesDataModel)
	{
		if (favoritesDataModel != null && favoritesDataModel.Results != null)
		{
			dbWriter.beginTransaction();
			for (FavoriteView favorite : favoritesDataModel.Results)
			{
				ContentValues values = new ContentValues();

				values.put(FAVORITE_COL_Bitrix_Id, favorite.Bitrix_Id);
				values.put(FAVORITE_COL_Id, favorite.Id);
				values.put(FAVORITE_COL_Folder_Id, favorite.Folder_Id);
				values.put(FAVORITE_COL_Article_Id, favorite.Article_Id);
				values.put(FAVORITE_COL_SortIndex, favorite.SortIndex);
				values.put(FAVORITE_COL_Article_Title, favorite.Article_Title);
				values.put(FAVORITE_COL_Article_Description, favorite.Article_Description);
				values.put(FAVORITE_COL_Press_Id, favorite.Press_Id);
				values.put(FAVORITE_COL_Press_Name, favorite.Press_Name);
				values.put(FAVORITE_COL_Magazine_Id, favorite.Magazine_Id);
				values.put(FAVORITE_COL_Magazine_Number, favorite.Magazine_Number);
				values.put(FAVORITE_COL_Magazine_Date, favorite.Magazine_Date);
				values.put(FAVORITE_COL_Magazine_MonthFrom, favorite.Magazine_MonthFrom);
				values.put(FAVORITE_COL_Magazine_MonthTo, favorite.Magazine_MonthTo);

				dbWriter.replace(FAVORITE_TABLE, null, values);
			}
			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same row layout as insertFavoriteList for one favorite, written outside a transaction; a
	 * stored row with the same Id is overwritten.
	 */
	public boolean insertFavorite(FavoriteView favorite)
	{
		if (favorite != null)
		{
			ContentValues values = new ContentValues();

			values.put(FAVORITE_COL_Bitrix_Id, favorite.Bitrix_Id);
			values.put(FAVORITE_COL_Id, favorite.Id);
			values.put(FAVORITE_COL_Folder_Id, favorite.Folder_Id);
			values.put(FAVORITE_COL_Article_Id, favorite.Article_Id);
			values.put(FAVORITE_COL_SortIndex, favorite.SortIndex);
			values.put(FAVORITE_COL_Article_Title, favorite.Article_Title);
			values.put(FAVORITE_COL_Article_Description, favorite.Article_Description);
			values.put(FAVORITE_COL_Press_Id, favorite.Press_Id);
			values.put(FAVORITE_COL_Press_Name, favorite.Press_Name);
			values.put(FAVORITE_COL_Magazine_Id, favorite.Magazine_Id);
			values.put(FAVORITE_COL_Magazine_Number, favorite.Magazine_Number);
			values.put(FAVORITE_COL_Magazine_Date, favorite.Magazine_Date);
			values.put(FAVORITE_COL_Magazine_MonthFrom, favorite.Magazine_MonthFrom);
			values.put(FAVORITE_COL_Magazine_MonthTo, favorite.Magazine_MonthTo);

			dbWriter.replace(FAVORITE_TABLE, null, values);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A null articleId lists every favorite, otherwise only those for that article. Unlike the
	 * other DataModel selects here, it returns null instead of a model with null Results when
	 * nothing matches.
	 */
	public DataModel<FavoriteView> SelectFavoritesToDataModel(Integer articleId)
	{
		DataModel<FavoriteView> favoritesDataModel = new DataModel<FavoriteView>();
		List<FavoriteView> favorites = new ArrayList<>();
		Cursor cursor;

		if (articleId != null)
		{
			String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", FAVORITE_TABLE, FAVORITE_COL_Article_Id, articleId);
			cursor = dbReader.rawQuery(sqlExpression, null);
		}
		else
		{
			String sqlExpression = String.format("SELECT * FROM %1$s", FAVORITE_TABLE);
			cursor = dbReader.rawQuery(sqlExpression, null);
		}

		while (cursor.moveToNext())
		{
			FavoriteView favorite = new FavoriteView();

			favorite.Bitrix_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Bitrix_Id));
			favorite.Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Id));
			favorite.Article_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Article_Id));
			favorite.SortIndex = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_SortIndex));
			favorite.Article_Title = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Article_Title));
			favorite.Article_Description = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Article_Description));
			favorite.Press_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Press_Id));
			favorite.Folder_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Folder_Id));
			favorite.Press_Name = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Press_Name));
			favorite.Magazine_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_Id));
			favorite.Magazine_Number = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Magazine_Number));
			favorite.Magazine_Date = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Magazine_Date));
			favorite.Magazine_MonthFrom = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_MonthFrom));
			favorite.Magazine_MonthTo = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_MonthTo));

			favorites.add(favorite);
		}

		favoritesDataModel.Results = favorites;
		cursor.close();

		if (favoritesDataModel.Results.size() == 0)
		{
			return null;
		}
		return favoritesDataModel;
	}

	/**
	 * With useArticleId the map is keyed by Article_Id, so of two favorites of one article only
	 * the later row stays; otherwise it is keyed by Id. Returns null when no favorites exist.
	 */
	public HashMap<Integer, FavoriteView> selectFavoritesToHashMap(boolean useArticleId)
	{
		HashMap<Integer, FavoriteView> result = new HashMap<>();
		Cursor cursor = dbReader.query(FAVORITE_TABLE, null, null, null, null, null, null);

		while (cursor.moveToNext())
		{
			FavoriteView favorite = new FavoriteView();

			favorite.Bitrix_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Bitrix_Id));
			favorite.Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Id));
			favorite.Article_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Article_Id));
			favorite.SortIndex = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_SortIndex));
			favorite.Article_Title = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Article_Title));
			favorite.Article_Description = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Article_Description));
			favorite.Press_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Press_Id));
			favorite.Folder_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Folder_Id));
			favorite.Press_Name = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Press_Name));
			favorite.Magazine_Id = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_Id));
			favorite.Magazine_Number = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Magazine_Number));
			favorite.Magazine_Date = cursor.getString(cursor.getColumnIndex(FAVORITE_COL_Magazine_Date));
			favorite.Magazine_MonthFrom = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_MonthFrom));
			favorite.Magazine_MonthTo = cursor.getInt(cursor.getColumnIndex(FAVORITE_COL_Magazine_MonthTo));

			if (useArticleId)
			{
				result.put(favorite.Article_Id, favorite);
			}
			else
			{
				result.put(favorite.Id, favorite);
			}
		}
		cursor.close();

		if (result.size() == 0)
		{
			return null;
		}

		return result;
	}

	/**
	 * MAX yields one row even for an empty table, holding NULL; the value is read by position, so
	 * the alias in the query does not affect the result.
	 */
	public int getMaxFavoriteId()
	{
		int max = 0;
		String sqlExpression = String.format("SELECT MAX(%1$s) AS 'Id' FROM %2$s", FAVORITE_COL_Id, FAVORITE_TABLE);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			max = cursor.getInt(0);
		}
		cursor.close();

		return max;
	}

	/**
	 * All magazines go in one transaction. Any exception is logged, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every magazine of the list, so a failure leaves none
	 * of the list written.
	 */
	public void insertMagazineList(List<MagazineView> magazineViewList)
	{
		try
		{
			dbWriter.beginTransaction();
			for (MagazineView magazineView : magazineViewList)
			{
				insertMagazine(magazineView);
			}
			dbWriter.setTransactionSuccessful();

		}
		catch (Exception ex)
		{
			Log.e("Error", ex.getMessage());
		}
		finally
		{
			dbWriter.endTransaction();
		}
	}

	/**
	 * replace deletes a stored row with this Id and inserts a new one, so columns not put here
	 * would be lost; the IsDownloaded flag is therefore read and written back. DateUpdate is set
	 * to now, which isMagazineReadyToUpdate measures from. A null view returns false.
	 */
	public boolean insertMagazine(MagazineView magazineView)
	{
		if (magazineView != null)
		{
			ContentValues values = new ContentValues();
			values.put(MAGAZINE_COL_Press_Id, magazineView.getPressId());
			values.put(MAGAZINE_COL_Id, magazineView.getId());
			values.put(MAGAZINE_COL_Number, magazineView.getNumber());
			values.put(MAGAZINE_COL_Date, magazineView.getDate());
			values.put(MAGAZINE_COL_Name, magazineView.getName());
			values.put(MAGAZINE_COL_MonthFrom, magazineView.getMonthFrom());
			values.put(MAGAZINE_COL_MonthTo, magazineView.getMonthTo());
			values.put(MAGAZINE_COL_GlobalAccess, magazineView.isGlobalAccess() ? 1 : 0);
			values.put(MAGAZINE_COL_CoverImage, magazineView.getCoverImage());
			values.put(MAGAZINE_COL_DateUpdate, TimeUtils.getCurrentDateTimeString());
			// Read before replace removes the old row; a magazine not yet stored gets false.
			values.put(MAGAZINE_COL_IsDownloaded, isMagazineDonloaded(magazineView.getId()));
			dbWriter.replace(MAGAZINE_TABLE, null, values);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Results stays null when the magazine is not stored. DateUpdate and IsDownloaded are not
	 * copied into the view.
	 */
	public DataModel<MagazineView> selectMagazine(int magazineId)
	{
		DataModel<MagazineView> magazineViewDataModel = new DataModel<>();
		List<MagazineView> magazinesList = new ArrayList<>();

		String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", MAGAZINE_TABLE, MAGAZINE_COL_Id, magazineId);
		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			MagazineView magazineView = new MagazineView();
			magazineView.setPressId(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_Press_Id)));
			magazineView.setId(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_Id)));
			magazineView.setNumber(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Number)));
			magazineView.setDate(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Date)));
			magazineView.setName(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Name)));
			magazineView.setMonthFrom(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_MonthFrom)));
			magazineView.setMonthTo(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_MonthTo)));
			magazineView.setGlobalAccess(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_GlobalAccess)) == 1);
			magazineView.setCoverImage(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_CoverImage)));
			magazinesList.add(magazineView);

			magazineViewDataModel.Results = magazinesList;
		}
		cursor.close();

		return magazineViewDataModel;
	}

	/**
	 * A pressId of 0 or less returns an empty model, and a null topCount becomes LIMIT 100000.
	 * Example: pressId 7 and topCount 5 give that press's five magazines with the greatest Date
	 * text. Results stays null when nothing matches.
	 */
	public DataModel<MagazineView> selectMagazineList(int pressId, Integer topCount, boolean onlyWithArticles)
	{
		DataModel<MagazineView> magazineViewDataModel = new DataModel<MagazineView>();
		if (pressId > 0)
		{
			List<MagazineView> magazinesList = new ArrayList<>();
			Cursor cursor;

			if (onlyWithArticles)
			{
				// A magazine qualifies only if some Article row has its Id as Magazine_Id;
				// DISTINCT over mag.* keeps one row per magazine, and the limit applies after
				// sorting by Date descending.
				String sqlExpression = String.format("SELECT DISTINCT mag.* FROM %1$s mag \n" +
								"WHERE mag.%2$s = %3$d AND EXISTS(select 1 from %4$s art where art.%5$s = mag.%6$s limit 1)\n" + "ORDER BY mag.%7$s DESC LIMIT %8$d;",
						MAGAZINE_TABLE, MAGAZINE_COL_Press_Id, pressId, ARTICLE_TABLE, ARTICLE_COL_Magazine_Id, MAGAZINE_COL_Id, MAGAZINE_COL_Date,
						topCount != null ? topCount : 100000);
				cursor = dbReader.rawQuery(sqlExpression, null);
			}
			else
			{
				// Without the article check, every magazine of the press is listed, greatest Date
				// text first.
				String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d ORDER BY %4$s DESC LIMIT %5$d", MAGAZINE_TABLE,
						MAGAZINE_COL_Press_Id, pressId, MAGAZINE_COL_Date, topCount != null ? topCount : 100000);
				cursor = dbReader.rawQuery(sqlExpression, null);
			}

			while (cursor.moveToNext())
			{
				MagazineView magazineView = new MagazineView();
				magazineView.setPressId(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_Press_Id)));
				magazineView.setId(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_Id)));
				magazineView.setNumber(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Number)));
				magazineView.setDate(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Date)));
				magazineView.setName(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_Name)));
				magazineView.setMonthFrom(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_MonthFrom)));
				magazineView.setMonthTo(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_MonthTo)));
				magazineView.setGlobalAccess(cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_GlobalAccess)) == 1);
				magazineView.setCoverImage(cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_CoverImage)));
				magazinesList.add(magazineView);
			}

			if (magazinesList.size() > 0)
			{
				magazineViewDataModel.Results = magazinesList;
			}

			cursor.close();
		}

		return magazineViewDataModel;
	}

	public boolean isMagazineExists(int magazineId)
	{
		boolean isExists = false;
		String sqlExpression = String
				.format("SELECT %1$s FROM %2$s WHERE %3$s=%4$d", MAGAZINE_COL_Id, MAGAZINE_TABLE, MAGAZINE_COL_Id, magazineId);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			isExists = true;
		}
		cursor.close();

		return isExists;
	}

	/**
	 * False both when the magazine is not stored and when its flag is anything but 1.
	 */
	public boolean isMagazineDonloaded(int magazineId)
	{
		boolean isDownloaded = false;

		String[] selectedColumns = new String[]{MAGAZINE_COL_IsDownloaded};
		String selectionFilter = MAGAZINE_COL_Id + " = " + String.valueOf(magazineId);

		Cursor cursor = dbReader.query(MAGAZINE_TABLE, selectedColumns, selectionFilter, null, null, null, null);

		if (cursor.moveToFirst())
		{
			isDownloaded = cursor.getInt(cursor.getColumnIndex(MAGAZINE_COL_IsDownloaded)) == 1;
		}
		cursor.close();

		return isDownloaded;
	}

	/**
	 * Returns the number of rows changed, 0 when the magazine is not stored; the flag is written
	 * as 1 or 0.
	 */
	public int updateMagazineDownloadStatus(int magazineId, boolean isDownloaded)
	{
		ContentValues newMagazine = new ContentValues();
		newMagazine.put(MAGAZINE_COL_IsDownloaded, isDownloaded ? 1 : 0);

		return dbWriter.update(MAGAZINE_TABLE, newMagazine, String.format("%1$s=%2$d", DataBaseHelper.MAGAZINE_COL_Id, magazineId), null);
	}

	public boolean isMagazineReadyToUpdate(int magazineId)
	{
		// a missing row or a missing update date means the magazine needs an update
		boolean result = true;
		String sqlExpression = String
				.format("SELECT %1$s FROM %2$s WHERE %3$s=%4$d", MAGAZINE_COL_DateUpdate, MAGAZINE_TABLE, MAGAZINE_COL_Id, magazineId);

		Cursor cursor = dbWriter.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			String dateString = cursor.getString(cursor.getColumnIndex(MAGAZINE_COL_DateUpdate));

			if (dateString != null)
			{
				// Example: a DateUpdate of day D at 09:00 gives an updateDate of day D+1 at 09:00,
				// and the magazine counts as ready only once the current time is after that. If
				// either date comes back null, the result is false.
				Date dateUpdate = TextUtils.getDateFromString(dateString);
				Date updateDate = TimeUtils.addDaysToDate(dateUpdate, 1);
				Date current = TimeUtils.getCurrentDateTime();
				result = dateUpdate != null && updateDate != null && current.after(updateDate);
			}
		}
		cursor.close();

		return result;
	}

	/**
	 * The delete commits in its own transaction before the inserts start, so the clear stands even
	 * if the inserts do not finish. Each catalog is then written by Id in a second transaction. A
	 * null model or Results returns false and leaves the table as it was.
	 */
	public boolean insertCatalog(DataModel<CatalogView> catalogViewDataModel)
	{
		if (catalogViewDataModel != null && catalogViewDataModel.Results != null)
		{
			dbWriter.beginTransaction();
			dbWriter.delete(CATALOG_TABLE, null, null);
			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();
			dbWriter.beginTransaction();

			for (CatalogView catalogView : catalogViewDataModel.Results)
			{
				ContentValues values = new ContentValues();

				values.put(CATALOG_COL_Id, catalogView.Id);
				values.put(CATALOG_COL_Name, catalogView.Name);
				values.put(CATALOG_COL_SortIndex, catalogView.SortIndex);

				dbWriter.replace(CATALOG_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sorted by Name ascending; Results stays null when the table is empty.
	 */
	public DataModel<CatalogView> selectCatalogDataModel()
	{
		DataModel<CatalogView> catalogViewDataModel = new DataModel<>();
		List<CatalogView> catalogList = new ArrayList<>();
		String sqlExpression = String.format("SELECT * FROM %1$s ORDER BY %2$s ASC", CATALOG_TABLE, CATALOG_COL_Name);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			CatalogView catalogView = new CatalogView();
			catalogView.Id = cursor.getInt(cursor.getColumnIndex(CATALOG_COL_Id));
			catalogView.Name = cursor.getString(cursor.getColumnIndex(CATALOG_COL_Name));
			catalogView.SortIndex = cursor.getInt(cursor.getColumnIndex(CATALOG_COL_SortIndex));
			catalogList.add(catalogView);
		}

		if (catalogList.size() > 0)
		{
			catalogViewDataModel.Results = catalogList;
		}
		cursor.close();

		return catalogViewDataModel;
	}

	/**
	 * The LinkedHashMap keeps the Name order of the query while allowing lookup by Id; returns
	 * null when no catalog is stored.
	 */
	public LinkedHashMap<Integer, CatalogView> selectCatalogHashMap()
	{
		LinkedHashMap<Integer, CatalogView> catalogHashMap = new LinkedHashMap<Integer, CatalogView>();
		String sqlExpression = String.format("SELECT * FROM %1$s ORDER BY %2$s ASC", CATALOG_TABLE, CATALOG_COL_Name);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			CatalogView catalogView = new CatalogView();
			catalogView.Id = cursor.getInt(cursor.getColumnIndex(CATALOG_COL_Id));
			catalogView.Name = cursor.getString(cursor.getColumnIndex(CATALOG_COL_Name));
			catalogView.SortIndex = cursor.getInt(cursor.getColumnIndex(CATALOG_COL_SortIndex));

			catalogHashMap.put(catalogView.Id, catalogView);
		}

		cursor.close();

		if (catalogHashMap.size() == 0)
		{
			return null;
		}
		return catalogHashMap;
	}

	/**
	 * Presses are written by Id in one transaction without clearing the table, so presses absent
	 * from the list remain. A null model or Results returns false.
	 */
	public boolean insertPress(DataModel<PressView> pressViewDataModel)
	{
		if (pressViewDataModel != null && pressViewDataModel.Results != null)
		{
			dbWriter.beginTransaction();

			for (PressView pressView : pressViewDataModel.Results)
			{
				ContentValues values = new ContentValues();
				values.put(PRESS_COL_Id, pressView.Id);
				values.put(PRESS_COL_Catalog_Id, pressView.Catalog_Id);
				values.put(PRESS_COL_Name, pressView.Name);
				values.put(PRESS_COL_MagazineCount, pressView.MagazineCount);
				values.put(PRESS_COL_SortIndex, pressView.SortIndex);
				values.put(PRESS_COL_PressType_Id, pressView.PressType_Id);
				values.put(PRESS_COL_PressTypeName, pressView.PressTypeName);
				values.put(PRESS_COL_BasePressType_Id, pressView.BasePressType_Id);
				values.put(PRESS_COL_BasePressTypeName, pressView.BasePressTypeName);

				dbWriter.replace(PRESS_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The join keeps only presses whose Catalog_Id has a Catalog row, ordered by catalog name and
	 * then press name; Results stays null when nothing matches.
	 */
	public DataModel<PressView> selectPressDataModel()
	{
		DataModel<PressView> pressViewDataModel = new DataModel<>();
		List<PressView> pressList = new ArrayList<>();

		String sqlExpression = String.format(
				"SELECT press.* FROM %1$s press, %2$s cat WHERE press.%3$s = cat.%4$s ORDER BY cat.%5$s ASC, press.%6$s ASC", PRESS_TABLE,
				CATALOG_TABLE, PRESS_COL_Catalog_Id, CATALOG_COL_Id, CATALOG_COL_Name, PRESS_COL_Name);
		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			PressView pressView = new PressView();
			pressView.Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_Id));
			pressView.Catalog_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_Catalog_Id));
			pressView.Name = cursor.getString(cursor.getColumnIndex(PRESS_COL_Name));
			pressView.MagazineCount = cursor.getInt(cursor.getColumnIndex(PRESS_COL_MagazineCount));
			pressView.SortIndex = cursor.getInt(cursor.getColumnIndex(PRESS_COL_SortIndex));
			pressView.PressType_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_PressType_Id));
			pressView.PressTypeName = cursor.getString(cursor.getColumnIndex(PRESS_COL_PressTypeName));
			pressView.BasePressType_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_BasePressType_Id));
			pressView.BasePressTypeName = cursor.getString(cursor.getColumnIndex(PRESS_COL_BasePressTypeName));
			pressList.add(pressView);
		}

		if (pressList.size() > 0)
		{
			pressViewDataModel.Results = pressList;
		}

		cursor.close();

		return pressViewDataModel;
	}

	/**
	 * Same query and order as selectPressDataModel, keyed by press Id in a LinkedHashMap that
	 * keeps that order; null when nothing matches.
	 */
	public LinkedHashMap<Integer, PressView> selectPressHashMap()
	{
		LinkedHashMap<Integer, PressView> pressHashMap = new LinkedHashMap<Integer, PressView>();

		String sqlExpression = String.format(
				"SELECT press.* FROM %1$s press, %2$s cat WHERE press.%3$s = cat.%4$s ORDER BY cat.%5$s ASC, press.%6$s ASC", PRESS_TABLE,
				CATALOG_TABLE, PRESS_COL_Catalog_Id, CATALOG_COL_Id, CATALOG_COL_Name, PRESS_COL_Name);
		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			PressView pressView = new PressView();
			pressView.Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_Id));
			pressView.Catalog_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_Catalog_Id));
			pressView.Name = cursor.getString(cursor.getColumnIndex(PRESS_COL_Name));
			pressView.MagazineCount = cursor.getInt(cursor.getColumnIndex(PRESS_COL_MagazineCount));
			pressView.SortIndex = cursor.getInt(cursor.getColumnIndex(PRESS_COL_SortIndex));
			pressView.PressType_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_PressType_Id));
			pressView.PressTypeName = cursor.getString(cursor.getColumnIndex(PRESS_COL_PressTypeName));
			pressView.BasePressType_Id = cursor.getInt(cursor.getColumnIndex(PRESS_COL_BasePressType_Id));
			pressView.BasePressTypeName = cursor.getString(cursor.getColumnIndex(PRESS_COL_BasePressTypeName));

			pressHashMap.put(pressView.Id, pressView);
		}

		cursor.close();

		if (pressHashMap.size() == 0)
		{
			return null;
		}
		return pressHashMap;
	}

	/**
	 * Blanks Content and Hash for every article of the magazine while keeping the rows, so titles,
	 * read flags and the rest stay listed. A null id changes nothing.
	 */
	public int deleteArticlesContent(Integer magazineId)
	{
		int result = 0;

		if (magazineId != null)
		{
			ContentValues values = new ContentValues();
			values.put(ARTICLE_COL_Content, "");
			values.put(ARTICLE_COL_Hash, "");

			dbWriter.updateWithOnConflict(ARTICLE_TABLE, values, ARTICLE_COL_Magazine_Id + "=?",
					new String[]{Integer.toString(magazineId)}, SQLiteDatabase.CONFLICT_IGNORE);
		}

		return result;
	}

	/**
	 * Deletes the magazine's article rows and returns how many went; a null id deletes nothing and
	 * returns 0.
	 */
	public int deleteArticles(Integer magazineId)
	{
		return magazineId != null ? dbWriter.delete(ARTICLE_TABLE, String.format("%1$s=%2$d", ARTICLE_COL_Magazine_Id, magazineId), null) : 0;
	}

	/**
	 * Writes the article with its attachments, first author, polls and poll entries in one
	 * transaction. replace removes any stored row with this Id first, so Is_Read is read
	 * beforehand and written back, while FirstBody, Version and DateUpdate are not put and end up
	 * NULL. getArticlePolls must return a non-null list. A null article returns false.
	 */
	public boolean insertArticle(ArticleView articleView)
	{
		if (articleView != null)
		{
			dbWriter.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(ARTICLE_COL_Press_Id, articleView.Press_Id);
			values.put(ARTICLE_COL_Magazine_Id, articleView.Magazine_Id);
			values.put(ARTICLE_COL_Rubricator_Id, articleView.Rubricator_Id);
			values.put(ARTICLE_COL_Id, articleView.Id);
			values.put(ARTICLE_COL_Title, articleView.Title);
			values.put(ARTICLE_COL_Annotation, articleView.Annotation);
			values.put(ARTICLE_COL_Annotation2, articleView.Annotation2);
			values.put(ARTICLE_COL_Content, articleView.Content);
			values.put(ARTICLE_COL_SortIndex, articleView.SortIndex);
			values.put(ARTICLE_COL_GlobalAccess, articleView.GlobalAccess);
			values.put(ARTICLE_COL_TbnImages, articleView.TbnImages);
			values.put(ARTICLE_COL_Hash, articleView.Hash);
			values.put(ARTICLE_COL_MAIN_IMAGE, articleView.getArticleMainImage());
			// Stored as the text true or false, which selectArticle and isArticleRead parse back
			// with Boolean.parseBoolean.
			values.put(ARTICLE_COL_Is_Read, String.valueOf(isArticleRead(articleView.Id)));

			dbWriter.replace(ARTICLE_TABLE, null, values);

			if (articleView.Attachments != null && !articleView.Attachments.isEmpty())
			{
				// Each attachment is written by its own Id; attachments stored earlier for the
				// article but absent from this list are left in place.
				for (AttachmentView attach : articleView.Attachments)
				{
					values = new ContentValues();
					values.put(ATTACHEMENTS_COL_Article_Id, articleView.Id);
					values.put(ATTACHEMENTS_COL_Id, attach.getId());
					values.put(ATTACHEMENTS_COL_FileName, attach.getFileName());
					values.put(ATTACHEMENTS_COL_Size, attach.getSize());
					values.put(ATTACHEMENTS_COL_Link, attach.getLink());
					dbWriter.replace(ATTACHEMENTS_TABLE, null, values);
				}
			}

			//add authors
			if (articleView.getFirstAuthor() != null)
			{
				// Only the first author is kept; ArticleId is the key, so this replaces whatever
				// author was stored for the article before.
				values = new ContentValues();
				values.put(AUTHORS_ARTICLE_ID, articleView.Id);
				values.put(AUTHORS_NAME, articleView.getFirstAuthor().getName());
				values.put(AUTHORS_POST, articleView.getFirstAuthor().getPost());
				values.put(AUTHORS_IMAGE_ID, articleView.getFirstAuthor().getImageId());
				dbWriter.replace(AUTHORS_TABLE, null, values);
			}

			//add polls
			if (!articleView.getArticlePolls().isEmpty())
			{
				for (ArticlePoll articlePoll : articleView.getArticlePolls())
				{
					values = new ContentValues();
					// Polls are keyed by PollId and entries by their own Id, so writing an article
					// again updates its polls and entries in place.
					values.put(POLL_ID, articlePoll.getPollId());
					values.put(POLL_TITLE, articlePoll.getTitle());
					values.put(POLL_PARENT_ID, articleView.Id);
					values.put(POLL_VOTE_COUNT, articlePoll.getTotalVoteCount());
					dbWriter.replace(POLLS_TABLE, null, values);

					for (ArticlePollEntry pollEntry : articlePoll.getPollEntries())
					{
						values = new ContentValues();
						values.put(POLL_ENTRY_ID, pollEntry.getId());
						// Each entry records its poll's id, which selectArticle uses to regroup
						// entries under their poll.
						values.put(POLL_ENTRY_PARENT_ID, articlePoll.getPollId());
						values.put(POLL_ENTRY_TEXT, pollEntry.getText());
						values.put(POLL_ENTRY_VOTE_COUNT, pollEntry.getVoteCount());
						values.put(POLL_ENTRY_ORDER, pollEntry.getOrder());
						dbWriter.replace(POLL_ENTRIES_TABLE, null, values);
					}
				}
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Rebuilds the full article: one query for the row, one each for attachments, authors and
	 * polls, and one per poll for its entries. Results stays null when no article has this Id.
	 * Polls are set on the view only when at least one exists.
	 */
	public DataModel<ArticleView> selectArticle(int articleId)
	{
		DataModel<ArticleView> articleViewDataModel = new DataModel<>();
		List<ArticleView> articleList = new ArrayList<>();

		String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", ARTICLE_TABLE, ARTICLE_COL_Id, articleId);
		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			ArticleView articleView = new ArticleView();
			articleView.Press_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Press_Id));
			articleView.Magazine_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Magazine_Id));
			articleView.Rubricator_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Rubricator_Id));
			articleView.Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Id));
			articleView.Title = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Title));
			articleView.Annotation = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation));
			articleView.Annotation2 = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation2));
			articleView.SortIndex = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_SortIndex));
			articleView.GlobalAccess = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_GlobalAccess)) == 1;
			articleView.Content = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Content));
			articleView.Hash = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Hash));
			articleView.TbnImages = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_TbnImages));
			articleView.Attachments = new LinkedList<>();
			articleView.setReadFromDb(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Is_Read))));
			articleView.setArticleMainImage(cursor.getString(cursor.getColumnIndex(ARTICLE_COL_MAIN_IMAGE)));

			articleView.Attachments = new ArrayList<>();

			// The article cursor is closed here, before the related tables are queried.
			cursor.close();

			///Get attachments
			String attachSqlExpression = String
					.format("SELECT * FROM %1$s WHERE %2$s=%3$d", ATTACHEMENTS_TABLE, ATTACHEMENTS_COL_Article_Id, articleId);
			Cursor cursorAttach = dbReader.rawQuery(attachSqlExpression, null);
			while (cursorAttach.moveToNext())
			{
				AttachmentView attachView = new AttachmentView();
				attachView.setId(cursorAttach.getString(cursorAttach.getColumnIndex(ATTACHEMENTS_COL_Id)));
				attachView.setFileName(cursorAttach.getString(cursorAttach.getColumnIndex(ATTACHEMENTS_COL_FileName)));
				attachView.setSize(cursorAttach.getInt(cursorAttach.getColumnIndex(ATTACHEMENTS_COL_Size)));
				attachView.setLink(cursorAttach.getString(cursorAttach.getColumnIndex(ATTACHEMENTS_COL_Link)));
				articleView.Attachments.add(attachView);
			}
			cursorAttach.close();

			///get authors
			Cursor cursorAuthors = dbReader
					.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$s", AUTHORS_TABLE, AUTHORS_ARTICLE_ID, articleId), null);

			// The authors query formats the id with %3$s rather than %3$d, which gives the same
			// text for an int id.
			while (cursorAuthors.moveToNext())
			{
				ArticleAuthor articleAuthor = new ArticleAuthor();
				articleAuthor.setName(cursorAuthors.getString(cursorAuthors.getColumnIndex(AUTHORS_NAME)));
				articleAuthor.setPost(cursorAuthors.getString(cursorAuthors.getColumnIndex(AUTHORS_POST)));
				articleAuthor.setImageId(cursorAuthors.getString(cursorAuthors.getColumnIndex(AUTHORS_IMAGE_ID)));

				articleView.getAuthorList().add(articleAuthor);
			}
			cursorAuthors.close();

			///get Polls
			List<ArticlePoll> pollList = new ArrayList<>();
			Cursor cursorPolls = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", POLLS_TABLE, POLL_PARENT_ID, articleId),
					null);

			while (cursorPolls.moveToNext())
			{
				ArticlePoll articlePoll = new ArticlePoll();
				articlePoll.setTitle(cursorPolls.getString(cursorPolls.getColumnIndex(POLL_TITLE)));
				articlePoll.setTotalVoteCount(cursorPolls.getInt(cursorPolls.getColumnIndex(POLL_VOTE_COUNT)));
				articlePoll.setPollId(cursorPolls.getInt(cursorPolls.getColumnIndex(POLL_ID)));
				pollList.add(articlePoll);
			}
			cursorPolls.close();

			///get PollsEntries
			if (!pollList.isEmpty())
			{
				for (ArticlePoll articlePoll : pollList)
				{
					List<ArticlePollEntry> pollEntryList = new ArrayList<>();
					// One query runs per poll, so an article with three polls makes three entry
					// queries.
					Cursor cursorPollEntries = dbReader.rawQuery(
							String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", POLL_ENTRIES_TABLE, POLL_ENTRY_PARENT_ID, articlePoll.getPollId()),
							null);

					while (cursorPollEntries.moveToNext())
					{
						ArticlePollEntry articlePollEntry = new ArticlePollEntry();
						articlePollEntry.setVoteCount(cursorPollEntries.getInt(cursorPollEntries.getColumnIndex(POLL_ENTRY_VOTE_COUNT)));
						articlePollEntry.setText(cursorPollEntries.getString(cursorPollEntries.getColumnIndex(POLL_ENTRY_TEXT)));
						articlePollEntry.setOrder(cursorPollEntries.getInt(cursorPollEntries.getColumnIndex(POLL_ENTRY_ORDER)));
						articlePollEntry.setId(cursorPollEntries.getInt(cursorPollEntries.getColumnIndex(POLL_ENTRY_ID)));
						pollEntryList.add(articlePollEntry);
					}
					articlePoll.setPollEntries(pollEntryList);
					cursorPollEntries.close();
				}
				articleView.setArticlePolls(pollList);
			}
			articleList.add(articleView);
			articleViewDataModel.Results = articleList;
		}

		return articleViewDataModel;
	}

	/**
	 * A null id does nothing; otherwise only TbnImages of that article changes, and a missing
	 * article changes no row.
	 */
	public void updateArticleTbnImages(Integer articleId, String tbnImages)
	{
		if (articleId != null)
		{
			ContentValues cv = new ContentValues();
			cv.put(ARTICLE_COL_TbnImages, tbnImages);

			dbWriter.update(ARTICLE_TABLE, cv, String.format("%1$s=%2$d", ARTICLE_COL_Id, articleId), null);
		}
	}

	/**
	 * Marks the article read by storing the text true; an id of 0 is ignored, and a missing
	 * article changes no row.
	 */
	public void updateArticleIsRead(int articleId)
	{
		if (articleId != 0)
		{
			ContentValues cv = new ContentValues();
			cv.put(ARTICLE_COL_Is_Read, "true");
			dbWriter.update(ARTICLE_TABLE, cv, String.format("%s=%s", ARTICLE_COL_Id, articleId), null);
		}
	}

	/**
	 * False for id 0 or a missing row. Id is the key, so the loop reads at most one row.
	 */
	public boolean isArticleRead(int articleId)
	{
		boolean result = false;
		if (articleId != 0)
		{
			String sqlExpression = String.format("SELECT * FROM %s WHERE %s=%s", ARTICLE_TABLE, ARTICLE_COL_Id, articleId);
			Cursor cursor = dbReader.rawQuery(sqlExpression, null);
			while (cursor.moveToNext())
			{
				result = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Is_Read)));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Joins TbnImages of every article of the magazine with commas, in cursor order. Example: rows
	 * holding a.png and b.png,c.png give a.png,b.png,c.png. A null id returns null, and a magazine
	 * without articles gives an empty string.
	 */
	public String selectArticlesTbnImages(Integer magazineId)
	{
		String tbnImages = null;

		if (magazineId != null)
		{
			getReadableDatabase();
			String sqlExpression = String.format("SELECT %1$s FROM %2$s WHERE %3$s=%4$d", ARTICLE_COL_TbnImages, ARTICLE_TABLE,
					ARTICLE_COL_Magazine_Id, magazineId);
			Cursor cursor = dbReader.rawQuery(sqlExpression, null);

			tbnImages = "";

			while (cursor.moveToNext())
			{
				// While the text built so far is empty no comma is added, so an empty first value
				// means no leading comma; a NULL column is appended as the text null by Java
				// string concatenation.
				tbnImages += ((tbnImages.equals("")) ? cursor.getString(cursor.getColumnIndex(ARTICLE_COL_TbnImages)) :
						"," + cursor.getString(cursor.getColumnIndex(ARTICLE_COL_TbnImages)));
			}
			cursor.close();
		}

		return tbnImages;
	}

	/**
	 * Stores article list entries in one transaction; a null model or Results returns false and
	 * writes nothing.
	 */
	public boolean insertArticlesInfo(DataModel<ArticleInfoView> articleInfoViewDataModel)
	{
		if (articleInfoViewDataModel != null && articleInfoViewDataModel.Results != null)
		{
			dbWriter.beginTransaction();

			for (ArticleInfoView articleInfoView : articleInfoViewDataModel.Results)
			{
				ContentValues values = new ContentValues();
				values.put(ARTICLE_COL_Press_Id, articleInfoView.Press_Id);
				values.put(ARTICLE_COL_Magazine_Id, articleInfoView.Magazine_Id);
				values.put(ARTICLE_COL_Rubricator_Id, articleInfoView.Rubricator_Id);
				values.put(ARTICLE_COL_Id, articleInfoView.Id);
				values.put(ARTICLE_COL_Title, articleInfoView.Title);
				values.put(ARTICLE_COL_Annotation, articleInfoView.Annotation);
				values.put(ARTICLE_COL_Annotation2, articleInfoView.Annotation2);
				values.put(ARTICLE_COL_SortIndex, articleInfoView.SortIndex);
				values.put(ARTICLE_COL_GlobalAccess, articleInfoView.GlobalAccess);
				values.put(ARTICLE_COL_MAIN_IMAGE, articleInfoView.getArticleImage());
				// As in insertArticle, the read flag is fetched before the write so that it
				// survives. Content, Hash, TbnImages, FirstBody and Version are not put: a stored
				// row is updated, so what a download or an article fetch stored there stays.
				values.put(ARTICLE_COL_Is_Read, String.valueOf(isArticleRead(articleInfoView.Id)));

				// update returns the number of rows it changed: 1 for an article already stored,
				// whose other columns are kept, or 0 for a new one, which replace then inserts
				// with only these columns set.
				if (dbWriter.update(ARTICLE_TABLE, values, ARTICLE_COL_Id + "=?", new String[]{String.valueOf(articleInfoView.Id)}) == 0)
					dbWriter.replace(ARTICLE_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Ordered by SortIndex; Results stays null for a null id or a magazine without articles.
	 */
	public DataModel<ArticleInfoView> selectArticlesInfo(Integer magazineId)
	{
		DataModel<ArticleInfoView> articleInfoViewDataModel = new DataModel<ArticleInfoView>();

		if (magazineId != null)
		{
			List<ArticleInfoView> articleInfoList = new ArrayList<>();

			String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d ORDER BY %4$s ASC", ARTICLE_TABLE, ARTICLE_COL_Magazine_Id,
					magazineId, ARTICLE_COL_SortIndex);
			Cursor cursor = dbReader.rawQuery(sqlExpression, null);

			while (cursor.moveToNext())
			{
				ArticleInfoView articleInfoView = new ArticleInfoView();
				articleInfoView.Press_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Press_Id));
				articleInfoView.Magazine_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Magazine_Id));
				articleInfoView.Rubricator_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Rubricator_Id));
				articleInfoView.Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Id));
				articleInfoView.Title = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Title));
				articleInfoView.Annotation = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation));
				articleInfoView.Annotation2 = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation2));
				articleInfoView.SortIndex = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_SortIndex));
				articleInfoView.GlobalAccess = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_GlobalAccess)) == 1;
				articleInfoView.FirstBody = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_FirstBody));
				articleInfoView.Version = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Version));
				articleInfoView.setArticleImage(cursor.getString(cursor.getColumnIndex(ARTICLE_COL_MAIN_IMAGE)));

				articleInfoList.add(articleInfoView);
			}

			if (articleInfoList.size() > 0)
			{
				articleInfoViewDataModel.Results = articleInfoList;
			}

			cursor.close();
		}

		return articleInfoViewDataModel;
	}

	/**
	 * Id is the key, so Results holds at most one entry; it stays null for a null id or an unknown
	 * article.
	 */
	public DataModel<ArticleInfoView> selectArticleInfo(Integer articleId)
	{
		DataModel<ArticleInfoView> articleInfoViewDataModel = new DataModel<ArticleInfoView>();

		if (articleId != null)
		{
			List<ArticleInfoView> articleInfoList = new ArrayList<>();

			String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", ARTICLE_TABLE, ARTICLE_COL_Id, articleId);
			Cursor cursor = dbReader.rawQuery(sqlExpression, null);

			while (cursor.moveToNext())
			{
				ArticleInfoView articleInfoView = new ArticleInfoView();
				articleInfoView.Press_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Press_Id));
				articleInfoView.Magazine_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Magazine_Id));
				articleInfoView.Rubricator_Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Rubricator_Id));
				articleInfoView.Id = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Id));
				articleInfoView.Title = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Title));
				articleInfoView.Annotation = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation));
				articleInfoView.Annotation2 = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_Annotation2));
				articleInfoView.SortIndex = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_SortIndex));
				articleInfoView.GlobalAccess = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_GlobalAccess)) == 1;
				articleInfoView.FirstBody = cursor.getString(cursor.getColumnIndex(ARTICLE_COL_FirstBody));
				articleInfoView.Version = cursor.getInt(cursor.getColumnIndex(ARTICLE_COL_Version));

				articleInfoList.add(articleInfoView);
			}

			if (articleInfoList.size() > 0)
			{
				articleInfoViewDataModel.Results = articleInfoList;
			}

			cursor.close();
		}

		return articleInfoViewDataModel;
	}

	/**
	 * Writes rubrics by Id in one transaction without clearing the table; a null model or Results
	 * returns false.
	 */
	public boolean insertRubric(DataModel<RubricView> rubricViewDataModel)
	{
		if (rubricViewDataModel != null && rubricViewDataModel.Results != null)
		{
			dbWriter.beginTransaction();

			for (RubricView rubricView : rubricViewDataModel.Results)
			{
				ContentValues values = new ContentValues();
				values.put(RUBRIC_COL_Press_Id, rubricView.Press_Id);
				values.put(RUBRIC_COL_Id, rubricView.Id);
				values.put(RUBRIC_COL_Name, rubricView.Name);
				values.put(RUBRIC_COL_Annotation, rubricView.Annotation);
				values.put(RUBRIC_COL_SortNum, rubricView.SortNum);
				values.put(RUBRIC_COL_Rubrpath, rubricView.Rubrpath);

				dbWriter.replace(RUBRIC_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A pressId of 0 or less returns the rubrics of every press. Keys are rubric Ids, and null
	 * comes back when nothing matches.
	 */
	public HashMap<Integer, RubricView> selectRubricsToHashMap(int pressId)
	{
		HashMap<Integer, RubricView> result = new HashMap<>();
		Cursor cursor;
		// Built from pressId before the check, and used only when pressId is above 0.
		String selection = RUBRIC_COL_Press_Id + " = " + String.valueOf(pressId);

		if (pressId > 0)
		{
			cursor = dbReader.query(RUBRIC_TABLE, null, selection, null, null, null, null);
		}
		else
		{
			cursor = dbReader.query(RUBRIC_TABLE, null, null, null, null, null, null);
		}

		while (cursor.moveToNext())
		{
			RubricView rubric = new RubricView();

			rubric.Press_Id = cursor.getInt(cursor.getColumnIndex(RUBRIC_COL_Press_Id));
			rubric.Id = cursor.getInt(cursor.getColumnIndex(RUBRIC_COL_Id));
			rubric.Name = cursor.getString(cursor.getColumnIndex(RUBRIC_COL_Name));
			rubric.Annotation = cursor.getString(cursor.getColumnIndex(RUBRIC_COL_Annotation));
			rubric.SortNum = cursor.getInt(cursor.getColumnIndex(RUBRIC_COL_SortNum));
			rubric.Rubrpath = cursor.getString(cursor.getColumnIndex(RUBRIC_COL_Rubrpath));

			result.put(rubric.Id, rubric);
		}
		cursor.close();

		if (result.size() == 0)
		{
			return null;
		}

		return result;
	}

	/**
	 * Items are written without a transaction, each replacing any row with the same Article_Id.
	 * Sort_index counts from 0 in list order, so three items get 0, 1 and 2, which
	 * selectMobileMagazine orders by; rows from earlier calls that are not in this list keep their
	 * old positions.
	 */
	public boolean insertMobileMagazine(DataModel<MobileMagazineView> mobileMagazineViewDataModel)
	{
		if (mobileMagazineViewDataModel != null && mobileMagazineViewDataModel.Results != null)
		{
			int sortIndex = 0;

			for (MobileMagazineView mobileMagazineView : mobileMagazineViewDataModel.Results)
			{
				ContentValues values = new ContentValues();
				values.put(MOBILEMAGAZINE_COL_Press_Id, mobileMagazineView.Press_Id);
				values.put(MOBILEMAGAZINE_COL_Magazine_Id, mobileMagazineView.Magazine_Id);
				values.put(MOBILEMAGAZINE_COL_Id, mobileMagazineView.Id);
				values.put(MOBILEMAGAZINE_COL_Article_Id, mobileMagazineView.Article_Id);
				values.put(MOBILEMAGAZINE_COL_Link, mobileMagazineView.Link);
				values.put(MOBILEMAGAZINE_COL_Text, mobileMagazineView.Text);
				values.put(MOBILEMAGAZINE_COL_Announce, mobileMagazineView.Announce);
				values.put(MOBILEMAGAZINE_COL_DateUpdate, TimeUtils.getCurrentDateTimeString());
				values.put(MOBILEMAGAZINE_COL_SORT_INDEX, sortIndex++);

				dbWriter.insertWithOnConflict(MOBILEMAGAZINE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * True when a row matches all three ids; only the Id column is selected, since existence is
	 * all that is checked.
	 */
	public boolean isMobileMagazineExists(int pressId, int magazineId, int id)
	{
		boolean isExists = false;
		String sqlExpression = String.format("SELECT %1$s FROM %2$s WHERE %3$s=%4$d AND %5$s=%6$d AND %7$s=%8$d", MOBILEMAGAZINE_COL_Id,
				MOBILEMAGAZINE_TABLE, MOBILEMAGAZINE_COL_Press_Id, pressId, MOBILEMAGAZINE_COL_Magazine_Id, magazineId,
				MOBILEMAGAZINE_COL_Id, id);

		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		if (cursor.moveToFirst())
		{
			isExists = true;
		}
		cursor.close();

		return isExists;
	}

	/**
	 * Returns the items of one press and magazine in Sort_index order; Results stays null when
	 * none match.
	 */
	public DataModel<MobileMagazineView> selectMobileMagazine(int pressId, int magazineId)
	{
		DataModel<MobileMagazineView> mobileMagazineViewDataModel = new DataModel<>();
		List<MobileMagazineView> mobileMagazineList = new ArrayList<>();

		String sqlExpression = String.format("SELECT * FROM %1$s WHERE %2$s=%3$d AND %4$s=%5$d ORDER BY %6$s ASC", MOBILEMAGAZINE_TABLE,
				MOBILEMAGAZINE_COL_Press_Id, pressId, MOBILEMAGAZINE_COL_Magazine_Id, magazineId, MOBILEMAGAZINE_COL_SORT_INDEX);
		Cursor cursor = dbReader.rawQuery(sqlExpression, null);

		while (cursor.moveToNext())
		{
			MobileMagazineView mobileMagazineView = new MobileMagazineView();
			mobileMagazineView.Press_Id = cursor.getInt(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Press_Id));
			mobileMagazineView.Magazine_Id = cursor.getInt(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Magazine_Id));
			mobileMagazineView.Id = cursor.getInt(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Id));
			mobileMagazineView.Article_Id = cursor.getInt(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Article_Id));
			mobileMagazineView.Link = cursor.getString(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Link));
			mobileMagazineView.Text = cursor.getString(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Text));
			mobileMagazineView.Announce = cursor.getString(cursor.getColumnIndex(MOBILEMAGAZINE_COL_Announce));

			mobileMagazineList.add(mobileMagazineView);
		}
		cursor.close();

		if (mobileMagazineList.size() > 0)
		{
			mobileMagazineViewDataModel.Results = mobileMagazineList;
		}

		return mobileMagazineViewDataModel;
	}

	/**
	 * The where clause 1 matches every row, so the table is emptied and the number of deleted rows
	 * returned.
	 */
	public int deletePressToEditionAccess()
	{
		dbWriter.beginTransaction();
		int result = dbWriter.delete(PRESSTOEDITIONACCESS_TABLE, "1", null);
		dbWriter.setTransactionSuccessful();
		dbWriter.endTransaction();

		return result;
	}

	/**
	 * Because the table has no key, the old pairs are deleted first in their own committed
	 * transaction, then the new pairs are written in a second. A null model or Results returns
	 * false and deletes nothing.
	 */
	public boolean insertPressToEditionAccess(DataModel<PressToEditionAccessView> pressToEditionAccessViewModel)
	{
		if (pressToEditionAccessViewModel != null && pressToEditionAccessViewModel.Results != null)
		{
			deletePressToEditionAccess();

			dbWriter.beginTransaction();

			for (PressToEditionAccessView pressToEditionAccessView : pressToEditionAccessViewModel.Results)
			{
				ContentValues values = new ContentValues();
				values.put(PRESSTOEDITIONACCESS_COL_EditionAccess_Id, pressToEditionAccessView.EditionAccess_Id);
				values.put(PRESSTOEDITIONACCESS_COL_Press_Id, pressToEditionAccessView.Press_Id);

				dbWriter.replace(PRESSTOEDITIONACCESS_TABLE, null, values);
			}

			dbWriter.setTransactionSuccessful();
			dbWriter.endTransaction();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sorted by EditionAccess_Id; Results stays null when the table is empty.
	 */
	public DataModel<PressToEditionAccessView> selectPressToEditionAccess()
	{
		DataModel<PressToEditionAccessView> pressToEditionAccessDataModel = new DataModel<>();
		Cursor cursor;

		String sqlExpression = String.format("SELECT * FROM %1$s ORDER BY %2$s ASC", PRESSTOEDITIONACCESS_TABLE,
				PRESSTOEDITIONACCESS_COL_EditionAccess_Id);
		cursor = dbReader.rawQuery(sqlExpression, null);

		List<PressToEditionAccessView> pressToEditionAccessList = new ArrayList<>();

		while (cursor.moveToNext())
		{
			PressToEditionAccessView pressToEditionAccessView = new PressToEditionAccessView();
			pressToEditionAccessView.EditionAccess_Id = cursor.getInt(cursor.getColumnIndex(PRESSTOEDITIONACCESS_COL_EditionAccess_Id));
			pressToEditionAccessView.Press_Id = cursor.getInt(cursor.getColumnIndex(PRESSTOEDITIONACCESS_COL_Press_Id));

			pressToEditionAccessList.add(pressToEditionAccessView);
		}
		if (pressToEditionAccessList.size() > 0)
		{
			pressToEditionAccessDataModel.Results = pressToEditionAccessList;
		}
		cursor.close();

		return pressToEditionAccessDataModel;
	}
}
