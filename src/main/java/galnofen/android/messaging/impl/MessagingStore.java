/*
 * Saves every record as an encrypted blob beside a few plain key columns, so that rows can be
 * found without decrypting them. Writes are upserts: a second write with the same key replaces the
 * row and resets its creation time. Reads decrypt each matching row back into a JSON object. A
 * read that fails is logged, and it returns the rows decoded so far.
 */
package galnofen.android.messaging.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import galnofen.android.impl.services.Store;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Keeps messages and their acknowledgments in two SQLite tables through Store. A message row
 * belongs to the sender on this device that sent or received it (owner); incoming rows are the
 * ones a find lists. The data column holds a JSON record encrypted with the store's encryptor.
 */
public class MessagingStore {

    private static final String UTF8 = "UTF-8";

    private static final Logger LOGGER = new Logger(MessagingStore.class);

    private static final String TABLE_MESSAGE = "MessagingMessage";
    private static final String TABLE_ACKNOWLEDGMENT = "MessagingAcknowledgment";

    /**
     * The key (id, owner) lets one message be kept once for each sender on this device, for
     * example once as sent and once as received.
     */
    private static final String SQL_CREATE_MESSAGE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + "(" +
                    "id text not null, " +
                    "type text, " +
                    "owner text, " +
                    "incoming INTEGER, " +
                    "data blob, " +
                    "creats INTEGER, " +
                    "PRIMARY KEY (id, owner));";

    /**
     * Keyed by messageId alone, so each message holds at most one acknowledgment and a newer one
     * replaces the older.
     */
    private static final String SQL_CREATE_ACKNOWLEDGMENT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_ACKNOWLEDGMENT + "(" +
                    "messageId text not null, " +
                    "data blob, " +
                    "creats INTEGER, " +
                    "PRIMARY KEY (messageId));";

    /**
     * The replace also resets creats to the current time, so a message stored again moves to the
     * end of the incoming order.
     */
    private static final String SQL_INSERT_MESSAGE =
            "INSERT OR REPLACE INTO " + TABLE_MESSAGE + "(id, type, owner, incoming, data, creats) VALUES (?,?,?,?,?,?);";
    private static final String SQL_INSERT_ACKNOWLEDGMENT =
            "INSERT OR REPLACE INTO " + TABLE_ACKNOWLEDGMENT + "(messageId, data, creats) VALUES (?,?,?);";

    /**
     * Only rows stored with incoming = 1 (bound from true in upsertMessage) are listed, ordered by
     * when they were last written.
     */
    private static final String SQL_QUERY_INCOMING_MESSAGES =
            "SELECT data FROM " + TABLE_MESSAGE + " WHERE type = ? AND owner = ? AND incoming = 1 ORDER BY creats;";
    private static final String SQL_QUERY_MESSAGE =
            "SELECT data FROM " + TABLE_MESSAGE + " WHERE id = ? AND owner = ?;";
    private static final String SQL_QUERY_ACKNOWLEDGMENT =
            "SELECT data FROM " + TABLE_ACKNOWLEDGMENT + " WHERE messageId = ?;";

    private final Store store;

    public MessagingStore(Store store) {
        this.store = store;
        // IF NOT EXISTS keeps existing rows when a new MessagingStore opens the same database.
        store.sql(SQL_CREATE_MESSAGE_TABLE);
        store.sql(SQL_CREATE_ACKNOWLEDGMENT_TABLE);
    }

    private byte[] encrypt(JSONObject json) throws Exception {
        // The JSON text is encoded as UTF-8 before encryption, and decrypt reads it back in the
        // same charset.
        return store.getEncryptor().encrypt(json.toString().getBytes(UTF8));
    }

    private JSONObject decrypt(byte[] encrypted) throws Exception {
        return new JSONObject(new String(store.getEncryptor().decrypt(encrypted), UTF8));
    }

    private ArrayList<JSONObject> query(String sql, String... args) {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = store.getDb().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Column 0 is the data blob, the only column each query selects.
                result.add(decrypt(cursor.getBlob(0)));
            }
        } catch (Exception e) {
            // A failed decrypt of one row ends the loop; the caller gets the rows before it, not
            // an exception.
            LOGGER.d(e);
        } finally {
            // The cursor is closed on both paths so that failed reads do not leak it.
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * @return The acknowledgment's wire form, or null when the message has none.
     */
    public JSONObject getAcknowledgment(String messageId) {
        ArrayList<JSONObject> rows = query(SQL_QUERY_ACKNOWLEDGMENT, messageId);
        // messageId is the primary key, so there is at most one row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @return The incoming records of one message type for one owner, oldest first.
     */
    public ArrayList<JSONObject> getIncomingMessages(String type, String owner) {
        return query(SQL_QUERY_INCOMING_MESSAGES, type, owner);
    }

    /**
     * @return The owner's record of the message, or null.
     */
    public JSONObject getMessage(String messageId, String owner) {
        ArrayList<JSONObject> rows = query(SQL_QUERY_MESSAGE, messageId, owner);
        // id and owner together form the primary key, so this is the owner's single row or null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void upsertAcknowledgment(String messageId, JSONObject acknowledgment) throws Exception {
        SQLiteStatement statement = store.getDb().compileStatement(SQL_INSERT_ACKNOWLEDGMENT);
        try {
            statement.bindString(1, messageId);
            statement.bindBlob(2, encrypt(acknowledgment));
            statement.bindLong(3, System.currentTimeMillis());
            statement.executeInsert();
        } finally {
            // The compiled statement is released even when binding or encryption throws, and the
            // exception still reaches the caller.
            statement.close();
        }
    }

    public void upsertMessage(String messageId, String type, String owner, boolean incoming, JSONObject record) throws Exception {
        SQLiteStatement statement = store.getDb().compileStatement(SQL_INSERT_MESSAGE);
        try {
            statement.bindString(1, messageId);
            statement.bindString(2, type);
            statement.bindString(3, owner);
            // SQLite has no boolean type, so the flag is stored as 1 or 0 to match the incoming =
            // 1 filter.
            statement.bindLong(4, incoming ? 1 : 0);
            statement.bindBlob(5, encrypt(record));
            statement.bindLong(6, System.currentTimeMillis());
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

}
