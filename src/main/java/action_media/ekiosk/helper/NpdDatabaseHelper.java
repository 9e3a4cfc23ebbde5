/*
 * Copies a prebuilt SQLite database out of the app's assets, then reads and writes NPD data in it.
 * Rubrics and documents share one table and are linked by parent uid; a document's outline nodes
 * live in a second table keyed by the document's uid. Rubric trees are written recursively in one
 * transaction and rebuilt recursively on read, where a row whose module id reads as 0 counts as a
 * rubric. onCreate and onUpgrade do nothing, so the tables must already exist in the file that
 * unzipNpdDatabase copies into place.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdListNode;
import action_media.ekiosk.model.npd.NpdListNodeType;
import action_media.ekiosk.model.npd.NpdNode;
import action_media.ekiosk.model.npd.NpdRubric;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.logging.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class NpdDatabaseHelper extends BaseDatabaseHelper implements BaseColumns {
    public static final String DATABASE_PATH = "/data/data/action_media.ekiosk/databases/";
    public static final String DATABASE_NAME = "ekiosk_npd.db";
    private static final int DATABASE_VERSION = 1;

    private static final String  NPD_TABLE = "Npd_Docs";
    private static final String  NPD_LIST_TABLE = "Npd_List";

    private static final String NPD_UID = "Npd_Uid";
    private static final String NPD_TITLE = "Npd_Title";
    private static final String NPD_BEGIN_DATE = "Npd_Begin_Date";
    private static final String NPD_MODULE_ID = "Npd_Module_Id";
    private static final String NPD_PARENT_UID = "Npd_Parent_Uid";
    private static final String NPD_NEEDS_UPDATE = "NeedsUpdate";
    private static final String NPD_NODE_ANCHOR = "Anchor";
    private static final String NPD_NODE_TYPE = "Type";
    private static final String NPD_NODE_TITLE = "Title";
    private static final String NPD_NODE_SPECIAL_NUMBERING = "Special_Num";
    private static final String NPD_NODE_PARENT = "Parent";
    private static final String NPD_NODE_STRUCT_ID = "Structure_Id";

    /**
     * Static, so every instance shares the handles last opened by the two-argument constructor;
     * the other constructors leave them as they are, and they stay null until that constructor has
     * run once.
     */
    private static SQLiteDatabase dbReader;
    private static SQLiteDatabase dbWriter;

    public NpdDatabaseHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version,
                             DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public NpdDatabaseHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * If no database file exists yet, SQLiteOpenHelper creates an empty one here and onCreate adds
     * nothing. unzipNpdDatabase would then find the file and return, so the unzip has to run
     * before this constructor.
     */
    public NpdDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        dbReader = getReadableDatabase();
        dbWriter = getWritableDatabase();
    }

    /**
     * Copies from the asset zip only when no file exists at the database path, so an existing
     * database is never overwritten.
     */
    public static void unzipNpdDatabase() {
        final int BUFFER_SIZE = 1024;

        // Where SQLiteOpenHelper opens it: the app's own database directory.
        File database = EkioskContext.getContext().getDatabasePath(DATABASE_NAME);
        if(database.exists()) {
            Log.d("Npd Database already exists");
            return;
        }

        try {
            InputStream in = EkioskContext.getContext().getAssets().open("ekiosk_npd.zip");
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
            byte[] buff = new byte[BUFFER_SIZE];

            // Each entry is written from the start of the same target file, so an archive with
            // several entries leaves only the last one's bytes.
            while (zin.getNextEntry() != null) {
                FileOutputStream fout = new FileOutputStream(database);
                int n;

                while ((n = zin.read(buff)) != -1) {
                    fout.write(buff, 0, n);
                }

                fout.close();

                zin.closeEntry();
            }

            zin.close();
        } catch (IOException e) {
            // An I/O failure is only printed; the method returns normally either way.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The root rubric gets parent uid -1, the value getRootNpdRubric looks for. All rows of the
     * tree are committed together at endTransaction.
     */
    public boolean insertNpd(NpdRubric npdRubric) {
        dbWriter.beginTransaction();
        forEachNode(npdRubric, -1L);
        dbWriter.setTransactionSuccessful();
        dbWriter.endTransaction();

        return false;
    }

    /**
     * No module id is written for a rubric; getNpdRubricsByParentUid keeps only rows whose module
     * id reads as 0. replace uses INSERT OR REPLACE, so a row clashing on a unique key is
     * overwritten rather than failing.
     */
    private boolean insertNpdRubric(NpdRubric npdRubric, long parentUid) {
        ContentValues valuesRubric = new ContentValues();

        valuesRubric.put(NPD_UID, npdRubric.getUid());
        valuesRubric.put(NPD_TITLE, npdRubric.getTitle());
        valuesRubric.put(NPD_PARENT_UID, parentUid);

        dbWriter.replace(NPD_TABLE, null, valuesRubric);

        return false;
    }

    /**
     * A document's parent uid comes from the document itself, not from the rubric being walked.
     * needsUpdate is stored as 1 or 0.
     */
    public boolean insertNpdDocument(NpdDocument npdDocument) {
        ContentValues values = new ContentValues();

        values.put(NPD_TITLE, npdDocument.getTitle());
        values.put(NPD_UID, npdDocument.getUid());
        values.put(NPD_BEGIN_DATE, npdDocument.getRevisionDate());
        values.put(NPD_MODULE_ID, npdDocument.getModuleId());
        values.put(NPD_PARENT_UID, npdDocument.getParentUid());
        values.put(NPD_NEEDS_UPDATE, npdDocument.needsUpdate() ? 1 : 0);

        dbWriter.replace(NPD_TABLE, null, values);

        return false;
    }

    /**
     * Depth-first: each rubric row is written before its children, which get that rubric's uid as
     * their parent. A node that is neither type is skipped along with its subtree.
     */
    private void forEachNode(NpdNode n, long parentUid) {
        if (n instanceof NpdDocument) {
            insertNpdDocument((NpdDocument) n);
        } else if (n instanceof NpdRubric) {
            NpdRubric npdRubric = (NpdRubric) n;
            insertNpdRubric(npdRubric, parentUid);

            List<NpdNode> children = n.getChildren();
            for (NpdNode child : children) {
                forEachNode(child, npdRubric.getUid());
            }
        }
    }

    /**
     * If several rows share the uid, the last one read wins; with no match the rubric keeps its
     * constructed values. Returns null when there are no child rubrics, even if the row exists.
     */
    public NpdRubric getNpdRubricByUid(long uid) {
        NpdRubric npdRubric = new NpdRubric();
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_UID, uid), null);
        while (res.moveToNext()) {
            npdRubric.setUid(res.getLong(res.getColumnIndex(NPD_UID)));
            npdRubric.setTitle(res.getString(res.getColumnIndex(NPD_TITLE)));
        }
        res.close();

        List<NpdNode> children = new ArrayList<>();
        children.addAll(getNpdRubricsByParentUid(npdRubric.getUid()));

        npdRubric.setChildren(children);

        return npdRubric.getChildren().isEmpty() ? null : npdRubric;
    }

    /**
     * Like getNpdRubricByUid but matched on parent uid, so when a parent has several children the
     * fields come from the last row read.
     */
    public NpdRubric getNpdRubricByParentUid(long parentUid) {
        NpdRubric npdRubric = new NpdRubric();
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_PARENT_UID, parentUid), null);
        while (res.moveToNext()) {
            npdRubric.setUid(res.getLong(res.getColumnIndex(NPD_UID)));
            npdRubric.setTitle(res.getString(res.getColumnIndex(NPD_TITLE)));
        }
        res.close();

        List<NpdNode> children = new ArrayList<>();
        children.addAll(getNpdRubricsByParentUid(npdRubric.getUid()));

        npdRubric.setChildren(children);

        return npdRubric.getChildren().isEmpty() ? null : npdRubric;
    }


    /**
     * Rows with a non-zero module id are documents and are skipped here.
     */
    public List<NpdRubric> getNpdRubricsByParentUid(long parentUid) {
        List<NpdRubric> npdRubrics = new ArrayList<>();
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_PARENT_UID, parentUid), null);
        while (res.moveToNext()) {
            if (res.getInt(res.getColumnIndex(NPD_MODULE_ID)) != 0) {
                continue;
            }

            NpdRubric rubricFromCursor = new NpdRubric();
            rubricFromCursor.setUid(res.getLong(res.getColumnIndex(NPD_UID)));
            rubricFromCursor.setTitle(res.getString(res.getColumnIndex(NPD_TITLE)));
            npdRubrics.add(rubricFromCursor);
        }
        res.close();

        // A rubric without sub-rubrics gets as its only child the document from
        // getNpdDocumentByParentUid, which is null when none matches. Example: rubric 11 under 10
        // with just document 12 under it comes back as [11] holding [12].
        for (final NpdRubric rubric : npdRubrics) {
            List<NpdNode> children = new ArrayList<>();
            children.addAll(getNpdRubricsByParentUid(rubric.getUid()));
            if (children.isEmpty()) {
                children.add(getNpdDocumentByParentUid(rubric.getUid()));
            }
            rubric.setChildren(children);
        }

        return npdRubrics;
    }

    public NpdDocument getNpdDocumentByUid(long uid) {
        NpdDocument npdDocument = null;
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_UID, uid), null);
        while (res.moveToNext()) {
            npdDocument = npdDocFromCursor(res);
        }
        res.close();

        return npdDocument;
    }

    /**
     * Returns the last matching row, so at most one document per parent; null when none matches.
     */
    public NpdDocument getNpdDocumentByParentUid(long parentUid) {
        NpdDocument npdDocument = null;
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_PARENT_UID, parentUid), null);
        while (res.moveToNext()) {
            npdDocument = npdDocFromCursor(res);
        }
        res.close();

        return npdDocument;
    }

    public List<NpdDocument> getNpdDocumentsForUpdate() {
        List<NpdDocument> npdDocuments = new ArrayList<>();
        // %3$s formats 1 as text, giving the condition NeedsUpdate=1.
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$s", NPD_TABLE, NPD_NEEDS_UPDATE, 1), null);
        while (res.moveToNext()) {
            npdDocuments.add(npdDocFromCursor(res));
        }
        res.close();

        return npdDocuments;
    }

    /**
     * The cursor must already sit on a row of NPD_TABLE; needsUpdate is true only when the stored
     * value is 1.
     */
    private NpdDocument npdDocFromCursor(Cursor res) {
        NpdDocument npdDocument = new NpdDocument();
        npdDocument.setUid(res.getLong(res.getColumnIndex(NPD_UID)));
        npdDocument.setRevisionDate(res.getString(res.getColumnIndex(NPD_BEGIN_DATE)));
        npdDocument.setModuleId(res.getInt(res.getColumnIndex(NPD_MODULE_ID)));
        npdDocument.setTitle(res.getString(res.getColumnIndex(NPD_TITLE)));
        // Read as long, as rubric uids are written.
        npdDocument.setParentUid(res.getLong(res.getColumnIndex(NPD_PARENT_UID)));
        npdDocument.setNeedsUpdate(res.getInt(res.getColumnIndex(NPD_NEEDS_UPDATE)) == 1);

        return npdDocument;
    }

    /**
     * Reads the row with parent uid -1 that insertNpd writes for the root; returns null when the
     * root has no child rubrics.
     */
    public NpdRubric getRootNpdRubric() {
        NpdRubric npdRubric = new NpdRubric();
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d", NPD_TABLE, NPD_PARENT_UID, -1), null);
        while (res.moveToNext()) {
            npdRubric.setUid(res.getLong(res.getColumnIndex(NPD_UID)));
            npdRubric.setTitle(res.getString(res.getColumnIndex(NPD_TITLE)));
        }
        res.close();

        List<NpdNode> children = new ArrayList<>();
        children.addAll(getNpdRubricsByParentUid(npdRubric.getUid()));

        npdRubric.setChildren(children);

        return npdRubric.getChildren().isEmpty() ? null : npdRubric;
    }

    /**
     * Every node is stored with uid as its parent, and all rows commit together at endTransaction.
     */
    public boolean insertNpdDocumentList(List<NpdListNode> npdListNodes, long uid) {
        dbWriter.beginTransaction();
        for (final NpdListNode node : npdListNodes) {
            ContentValues values = new ContentValues();

            values.put(NPD_NODE_TITLE, node.getTitle());
            values.put(NPD_NODE_ANCHOR, node.getAnchor());
            values.put(NPD_NODE_PARENT, uid);
            // A node without a type gets no row, although its title, anchor and parent were
            // already gathered.
            if (node.getType() != null) {
                values.put(NPD_NODE_TYPE, node.getType().getTypeName());
            } else {
                continue;
            }
            values.put(NPD_NODE_SPECIAL_NUMBERING, node.getSpecialNumbering());
            values.put(NPD_NODE_STRUCT_ID, node.getStructId());

            dbWriter.replace(NPD_LIST_TABLE, null, values);
        }
        dbWriter.setTransactionSuccessful();
        dbWriter.endTransaction();

        return false;
    }

    public List<NpdListNode> getNpdListByDocumentId(long uid) {
        List<NpdListNode> npdListNodes = new ArrayList<>();
        // Rows come back in ascending structure id order. Rows whose type text
        // NpdListNodeType.fromString maps to null are dropped.
        Cursor res = dbReader.rawQuery(String.format("SELECT * FROM %1$s WHERE %2$s=%3$d ORDER BY %4$s ASC", NPD_LIST_TABLE, NPD_NODE_PARENT, uid, NPD_NODE_STRUCT_ID), null);
        while (res.moveToNext()) {
            NpdListNode npdListNode = new NpdListNode();

            npdListNode.setTitle(res.getString(res.getColumnIndex(NPD_NODE_TITLE)));
            npdListNode.setAnchor(res.getString(res.getColumnIndex(NPD_NODE_ANCHOR)));
            npdListNode.setStructId(res.getInt(res.getColumnIndex(NPD_NODE_STRUCT_ID)));
            npdListNode.setSpecialNumbering(res.getString(res.getColumnIndex(NPD_NODE_SPECIAL_NUMBERING)));
            npdListNode.setType(NpdListNodeType.fromString(res.getString(res.getColumnIndex(NPD_NODE_TYPE))));

            if (npdListNode.getType() == null) {
                continue;
            }

            npdListNodes.add(npdListNode);
        }
        res.close();

        // An empty result gives null, not an empty list.
        return npdListNodes.isEmpty() ? null : npdListNodes;
    }
}
