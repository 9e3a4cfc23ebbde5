/*
 * Exercises DataBaseHelper through the helper from EkioskContext and through fresh helpers on
 * files of their own. Magazines, an article parsed from JSON, the account records, a catalogue and
 * a download status are each written and then read back. Two tests build older database files by
 * hand. One is a version 2 file that the helper must upgrade to version 9. The other is the first
 * file name with an Article table widened by ALTER TABLE, whose rows copyFromOneToSecondDB must
 * carry into the current database.
 */
package action_media.ekiosk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.CatalogView;
import action_media.ekiosk.view.MagazineView;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database, as the started app opens it: what the jobs store is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    /**
     * Builds a press 52 issue whose number and cover path come from its id. Stored copies are
     * compared by equals against issues built with an empty date, so only the date argument
     * differs between the built and expected copies.
     */
    private static MagazineView magazine(int id, String date) {
        MagazineView magazine = new MagazineView();
        magazine.setId(id);
        magazine.setPressId(52);
        magazine.setNumber(String.valueOf(id));
        magazine.setDate(date);
        magazine.setMonthFrom(3);
        magazine.setCoverImage("covers/" + id + ".png");
        return magazine;
    }

    @Test
    public void magazinesKeepTheirDownloadFlagAcrossARefresh() {
        DataBaseHelper db = EkioskContext.getDataBaseHelper();
        // Two issues are stored, then only 7001 is flagged as downloaded.
        db.insertMagazineList(Arrays.asList(magazine(7001, "2015-03-01T00:00:00"), magazine(7002, "2015-04-01T00:00:00")));
        db.updateMagazineDownloadStatus(7001, true);
        // The list comes again from the server: the downloaded issue stays downloaded
        db.insertMagazineList(Collections.singletonList(magazine(7001, "2015-03-01T00:00:00")));

        // Both issues must survive the second insert, which held only 7001, and the expected order
        // puts 7002 first.
        List<MagazineView> stored = db.selectMagazineList(52, null, false).Results;
        assertEquals(Arrays.asList(magazine(7002, ""), magazine(7001, "")), stored);
        // Cover and start month must survive the refresh along with the download flag.
        assertEquals("covers/7001.png", stored.get(1).getCoverImage());
        assertEquals(3, stored.get(1).getMonthFrom());
        assertTrue(db.isMagazineDonloaded(7001));
        // Stored just now, so not due for an update for a day; an issue never stored is due
        assertFalse(db.isMagazineReadyToUpdate(7001));
        assertTrue(db.isMagazineReadyToUpdate(9999));
    }

    @Test
    public void articleComesBackWithAttachmentsAuthorAndPoll() throws Exception {
        // A reply with one article carrying one attachment, one author and one poll, turned into
        // an ArticleView by fromJSON before it is stored.
        JSONObject reply = new JSONObject("{\"Results\":[{\"Id\":123,\"Press_Id\":52,\"Magazine_Id\":7001,"
                + "\"Rubricator_Id\":15,\"Title\":\"Налоги\",\"Annotation\":\"a\",\"Annotation2\":\"b\",\"XmlContent\":\"\","
                + "\"Content\":\"<div class='header'></div>\",\"GlobalAccess\":true,\"SortIndex\":3,"
                + "\"Attachments\":[{\"Id\":\"f1\",\"FileName\":\"form.pdf\",\"Size\":1258291,\"Link\":\"http://media.example/form.pdf\"}],"
                + "\"AuthorList\":[{\"Name\":\"Иванов\",\"Post\":\"редактор\",\"ImageId\":\"i9\"}],"
                + "\"PollOpinionList\":[{\"Id\":5,\"Title\":\"Вопрос\",\"TotalVoteCount\":4,"
                + "\"OptionList\":[{\"Id\":51,\"Text\":\"Да\",\"VoteCount\":3,\"Order\":1}]}]}]}");
        DataBaseHelper db = EkioskContext.getDataBaseHelper();
        db.insertArticle(ArticleView.fromJSON(reply));

        // selectArticle wraps its rows in Results; id 123 must give exactly the stored article.
        ArticleView stored = db.selectArticle(123).Results.get(0);
        assertEquals("Налоги", stored.Title);
        assertEquals("form.pdf", stored.Attachments.get(0).getFileName());
        // 1258291 bytes divided by 1048576 is about 1.2, so the size must read as 1,2 МБ, with a
        // comma as the decimal mark.
        assertEquals("1,2 МБ", stored.Attachments.get(0).getSizeString());
        assertEquals("редактор", stored.getFirstAuthor().getPost());
        // The option's own VoteCount of 3 must be kept, apart from the poll's total of 4.
        assertEquals(3, stored.getArticlePolls().get(0).getPollEntries().get(0).getVoteCount());
    }

    @Test
    public void accountCatalogAndDownloadStatusAreReadBack() {
        DataBaseHelper db = EkioskContext.getDataBaseHelper();
        // Token, profile and access records are each wrapped in id2BaseModel with only Data set.
        id2BaseModel<id2TokenModel> token = new id2BaseModel<>();
        token.Data = new id2TokenModel();
        token.Data.Token = UUID.randomUUID();
        db.insertToken(token);
        id2BaseModel<id2ProfileModel> profile = new id2BaseModel<>();
        profile.Data = new id2ProfileModel();
        profile.Data.Email = "reader@example.org";
        // Date(0) is compared with equals, so the stored date must come back to the same
        // millisecond.
        profile.Data.Birthday = new Date(0);
        db.insertProfile(profile);
        id2BaseModel<id2AccessListModel> access = new id2BaseModel<>();
        access.Data = new id2AccessListModel();
        Id2AccessModel edition = new Id2AccessModel();
        edition.EditionAccessId = 11;
        edition.EndDate = new Date(0);
        access.Data.AccessList = Collections.singletonList(edition);
        db.insertAccessList(access);
        DataModel<CatalogView> catalogs = new DataModel<>();
        CatalogView catalog = new CatalogView();
        catalog.Id = 1;
        catalog.Name = "Бухгалтерия и финансы";
        catalogs.Results = Collections.singletonList(catalog);
        db.insertCatalog(catalogs);
        DownloadStatusModel status = new DownloadStatusModel();
        status.MagazineId = 7001;
        status.TotalArticlesCount = 10;
        // The same status is stored twice with a changed count; the test expects a count of 4 and
        // one row, so a repeat insert for a magazine must not add a second row.
        db.insertDownloadStatus(status);
        status.DownloadedArticlesCount = 4;
        db.insertDownloadStatus(status);

        assertEquals(token.Data.Token, db.selectToken().Data.Token);
        assertEquals("reader@example.org", db.selectProfile().Data.Email);
        assertEquals(new Date(0), db.selectProfile().Data.Birthday);
        assertEquals(11, db.selectAccess().Data.AccessList.get(0).EditionAccessId);
        assertEquals(new Date(0), db.selectAccess().Data.AccessList.get(0).EndDate);
        assertEquals("Бухгалтерия и финансы", db.selectCatalogDataModel().Results.get(0).Name);
        assertEquals(4, db.selectDownloadStatus(7001).DownloadedArticlesCount);
        assertEquals(1, db.selectDownloadStatusCount());
        // A magazine with no stored status must give null, not an empty status.
        assertNull(db.selectDownloadStatus(7002));
    }

    /** A version 2 database (Attachements, no Updatable yet) opened by the app's helper is upgraded to 9. */
    @Test
    public void aVersion2DatabaseIsUpgraded() {
        // Plain SQLite writes a bare file with two tables and version 2, so that the helper finds
        // version 2 when it opens the file.
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v2.db"), null);
        old.execSQL("CREATE TABLE MobileMagazine (Article_Id INTEGER PRIMARY KEY, Text TEXT)");
        old.execSQL("CREATE TABLE Article (Id INTEGER PRIMARY KEY, Title TEXT)");
        old.setVersion(2);
        old.close();

        // Opening through the helper must run the upgrade and leave the version at 9.
        assertEquals(9, new DataBaseHelper(context, "v2.db").getReadableDatabase().getVersion());
    }

    /** The first database file, whose Article got Is_Read by ALTER TABLE, is carried over at the start. */
    @Test
    public void theFirstDatabaseFileIsCarriedOverColumnByColumn() {
        DataBaseHelper db = EkioskContext.getDataBaseHelper();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ekiosk.db"), null);
        // Every current table but Article is copied into the old file. android_metadata is skipped
        // because Android creates that table itself when it opens a file, and a second CREATE for
        // it would fail.
        Cursor tables = db.getReadableDatabase().rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name NOT IN ('Article','android_metadata')", null);
        while (tables.moveToNext()) {
            old.execSQL(tables.getString(0));
        }
        tables.close();
        // Article is made in its older form, and Is_Read is added later, as the first file had it,
        // with true stored as text.
        old.execSQL("CREATE TABLE Article (Id INTEGER PRIMARY KEY, Magazine_Id INTEGER, Title TEXT)");
        old.execSQL("ALTER TABLE Article ADD COLUMN Is_Read TEXT DEFAULT false");
        old.execSQL("INSERT INTO Article (Id, Magazine_Id, Title, Is_Read) VALUES (123, 7001, 'Налоги', 'true')");
        old.close();

        // The copy must match columns by name, so that Is_Read, added last in the old table, still
        // reaches isArticleRead.
        db.copyFromOneToSecondDB();

        // Both the title and the read flag of article 123 must have reached the current database.
        assertEquals("Налоги", db.selectArticle(123).Results.get(0).Title);
        assertTrue(db.isArticleRead(123));
    }
}
