/*
 * Keeps members and communities on the device as encrypted JSON blobs in three SQLite tables
 * reached through Store, with a third table linking member ids to community ids. The constructor
 * creates the tables. Writes serialize an object, encrypt it and insert or replace it with the
 * current time in creats. Reads run a query and decrypt each data blob back into an object. Every
 * public reader and writer catches and logs its own exceptions, so a failure shows up only as a
 * null result, a shorter list or a row that was not written.
 */
package galnofen.android.membership.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.services.Store;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.Member;

import org.json.JSONObject;

public class MembershipStore {


    /**
     * The same charset turns JSON text into bytes before encryption and back after decryption, so
     * both directions must agree for a stored blob to parse again.
     */
    private static final String UTF8 = "UTF-8";

    private static final Logger LOGGER = new Logger(MembershipStore.class);

    //table
    private static final String TABLE_MEMBER = "MembershipMember";
    private static final String TABLE_COMMUNITY = "MembershipCommunity";
    private static final String TABLE_MEMBER_COMMUNITY_RELATIONSHIP = "MembershipMemberCommunityRelationship";

    //sql
    private static final String SQL_QUERY_MEMBERS_IN_COMMUNITY_WITH_COMMUNITYID =
            "SELECT M.data FROM " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + " as R, "+ TABLE_MEMBER + " as M WHERE R.communityId = ? AND M.id = R.memberId;";

    /**
     * The join keeps only link rows whose community id has a row in the community table, so a link
     * to a community that was never stored is skipped rather than returned as null.
     */
    private static final String SQL_QUERY_MEMBER_COMMUNITIES_WITH_MEMBERID =
            "SELECT C.data FROM " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + " as R, " + TABLE_COMMUNITY + " as C WHERE R.memberId = ? AND C.id = R.communityId;";

    private static final String SQL_QUERY_COMMUNITY_TABLE_WITH_COMMUNITYID =
            "SELECT data FROM " + TABLE_COMMUNITY + " WHERE id = ?;";
    private static final String SQL_QUERY_MEMBER_TABLE_WITH_MEMBERID =
            "SELECT data FROM " + TABLE_MEMBER + " WHERE id = ?;";


    /**
     * Because id is the primary key, upserting an id that already exists replaces its data and
     * resets creats to the new time instead of adding a second row.
     */
    private static final String SQL_INSERT_MEMBER_TABLE = "INSERT OR REPLACE INTO " + TABLE_MEMBER + "(id, data, creats) VALUES (?,?,?);";
    private static final String SQL_INSERT_COMMUNITY_TABLE = "INSERT OR REPLACE INTO " + TABLE_COMMUNITY + "(id, data, creats) VALUES (?,?,?);";
    /**
     * The relationship key is the (memberId, communityId) pair, so linking the same pair twice
     * leaves one row with the later creats.
     */
    private static final String SQL_INSERT_MEMBER_COMMUNITY_RELATIONSHIP_TABLE = "INSERT OR REPLACE INTO " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + "(memberId, communityId, creats) VALUES (?,?,?);";


    /**
     * These delete statements empty the tables but keep them, unlike the drop statements below.
     */
    private static final String SQL_CLEAN_MEMBER_TABLE = "DELETE FROM " + TABLE_MEMBER + ";";
    private static final String SQL_CLEAN_COMMUNITY_TABLE = "DELETE FROM " + TABLE_COMMUNITY + ";";
    private static final String SQL_CLEAN_MEMBER_COMMUNITY_RELATIONSHIP_TABLE = "DELETE FROM " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + ";";
    private static final String SQL_CREATE_MEMBER_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MEMBER + "(" +
                    "id text not null, " +
                    "data blob, " +
                    "creats INTEGER, " +
                    "PRIMARY KEY (id));";

    private static final String SQL_CREATE_COMMUNITY_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_COMMUNITY + "(" +
                    "id text not null, " +
                    "data blob, " +
                    "creats INTEGER, " +
                    "PRIMARY KEY (id));";

    private static final String SQL_CREATE_MEMBER_COMMUNITY_RELATIONSHIP_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + "(" +
                    "memberId text, " +
                    "communityId text, " +
                    "creats INTEGER, " +
                    "PRIMARY KEY (memberId, communityId));";
    /**
     * Removes only link rows; the member row and the community rows stay in their tables.
     */
    private static final String SQL_DELETE_FROM_MEMBER_COMMUNITY_RELATIONSHIP_TABLE_WITH_MEMBERID =
            "DELETE FROM " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP+ " WHERE memberId = ?;";
    private static final String SQL_DELETE_FROM_MEMBER_COMMUNITY_RELATIONSHIP_TABLE =
            "DELETE FROM " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + " WHERE memberId = ? AND communityId = ?;";


    private static final String SQL_DROP_MEMBER_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_MEMBER + ";";

    private static final String SQL_DROP_COMMUNITY_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_COMMUNITY + ";";

    private static final String SQL_DROP_MEMBER_COMMUNITY_RELATIONSHIP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_MEMBER_COMMUNITY_RELATIONSHIP + ";";


    // where all SQL query happens
    private final Store store;

    private final SerializerManager serializerManager;

    /**
     * createDB uses CREATE TABLE IF NOT EXISTS, so building a second store on the same database
     * leaves existing tables and rows as they are.
     */
    public MembershipStore(SerializerManager serializerManager, Store store) {
        this.serializerManager = serializerManager;
        this.store = store;

        //initialise database
        createDB();

    }


    /**
     * Serializes the object to a JSONObject, takes its text as UTF-8 bytes and hands them to the
     * Store's encryptor; any failure is thrown to the caller, whose catch logs it.
     */
    private <T> byte[] encrypt(Class<T> clazz, T t) throws Exception {
        JSONObject jo = serializerManager.serialize(clazz, t);
        return store.getEncryptor().encrypt(jo.toString().getBytes(UTF8));
    }

    /**
     * Reverses encrypt in the opposite order: decrypt the bytes, decode them as UTF-8, parse the
     * JSON and deserialize it into the requested class.
     */
    private <T> T decrypt(Class<T> clazz , byte[] encrypted) throws Exception {
        return serializerManager.deserialize(clazz, new JSONObject(new String(store.getEncryptor().decrypt(encrypted), UTF8)));
    }

    /**
     * After this the tables still exist, so reads return null or empty lists and upserts work
     * right away.
     */
    public void clearDB() {
        store.sql(SQL_CLEAN_MEMBER_TABLE);
        store.sql(SQL_CLEAN_COMMUNITY_TABLE);
        store.sql(SQL_CLEAN_MEMBER_COMMUNITY_RELATIONSHIP_TABLE);
    }

    public void createDB() {
        store.sql(SQL_CREATE_MEMBER_TABLE);
        store.sql(SQL_CREATE_COMMUNITY_TABLE);
        store.sql(SQL_CREATE_MEMBER_COMMUNITY_RELATIONSHIP_TABLE);
    }

    /**
     * After the tables are dropped, queries and inserts fail and are logged, so getters return
     * null or empty lists until createDB runs again.
     */
    public void deleteDB() {
        store.sql(SQL_DROP_MEMBER_TABLE);
        store.sql(SQL_DROP_COMMUNITY_TABLE);
        store.sql(SQL_DROP_MEMBER_COMMUNITY_RELATIONSHIP_TABLE);
    }

    /**
     * Returns null both when no row has this id and when the query or decryption fails; the caller
     * cannot tell these cases apart.
     */
    public Community getCommunity(String communityId) {

        Community community = null;
        Cursor cursor = null;
        try {
            cursor = store.getDb().rawQuery(SQL_QUERY_COMMUNITY_TABLE_WITH_COMMUNITYID, new String[]{communityId});

            //if the community is found
            if (cursor.moveToNext()) {

                // id is the primary key, so there is at most one row and a single moveToNext is
                // enough.
                community = decrypt(Community.class, cursor.getBlob(0));//we only fetch data column, the index will be 0.

            }
        }catch (Exception e) {
            LOGGER.d(e);
        } finally {
            // cursor stays null if rawQuery threw, hence the check; closing in finally releases it
            // on both the success and the error path.
            if(cursor!= null)cursor.close();
        }

        return community;
    }

    /**
     * No links for the community gives an empty list. If decrypting, say, the third row throws,
     * the loop stops and the first two members are still returned.
     */
    public ArrayList<Member> getCommunityMembers(String communityId) {
        ArrayList<Member> result = new ArrayList<Member>();
        Cursor cursor = null;

        try {
            cursor = store.getDb().rawQuery(SQL_QUERY_MEMBERS_IN_COMMUNITY_WITH_COMMUNITYID,
                    new String[]{communityId});

            //for each member found in the community
            while (cursor.moveToNext()) {
                result.add(decrypt(Member.class, cursor.getBlob(0)));//we only fetch data column, the index will be 0.
            }

        }catch (Exception e) {
            LOGGER.d(e);
        } finally {
            if(cursor!= null)cursor.close();
        }

        return result;
    }

    /**
     * Same lookup as getCommunity on the member table: null means either no row with this id or a
     * failed read.
     */
    public Member getMember(String memberId) {

        Member member = null;
        Cursor cursor = null;
        try {
            cursor = store.getDb().rawQuery(SQL_QUERY_MEMBER_TABLE_WITH_MEMBERID, new String[]{memberId});

            //if the member is found
            if (cursor.moveToNext()) {

                member = decrypt(Member.class, cursor.getBlob(0));//we only fetch data column, the index will be 0.

            }
        } catch (Exception e) {
            LOGGER.d(e);
        } finally {
            if(cursor!= null)cursor.close();
        }

        return member;

    }

    /**
     * Mirror of getCommunityMembers through the same link table; a decrypt failure part way
     * through returns the communities read before it.
     */
    public  ArrayList<Community>  getMemberCommunities(String memberId) {
        ArrayList<Community> result = new ArrayList<Community>();
        Cursor cursor = null;

        try {
            cursor = store.getDb().rawQuery(SQL_QUERY_MEMBER_COMMUNITIES_WITH_MEMBERID,
                    new String[]{memberId});

            while (cursor.moveToNext()) {
                result.add(decrypt(Community.class, cursor.getBlob(0)));//we only fetch data column, the index will be 0.
            }

        } catch (Exception e) {
            LOGGER.d(e);
        } finally {
            if(cursor!= null)cursor.close();
        }

        return result;
    }

    /**
     * Binds the member id as a SQL argument; a failure is only logged, so the caller gets no sign
     * that the links remain.
     */
    public void removeAllCommunityRelationshipsForMember(String memberId) {


        try {

            store.getDb().execSQL(SQL_DELETE_FROM_MEMBER_COMMUNITY_RELATIONSHIP_TABLE_WITH_MEMBERID,
                    new Object[]{memberId});

        } catch (Exception e) {
            LOGGER.d(e);
        }

    }

    public void removeCommunityRelationship(String memberId, String communityId) {


        try {

            store.getDb().execSQL(SQL_DELETE_FROM_MEMBER_COMMUNITY_RELATIONSHIP_TABLE,
                    new Object[]{memberId, communityId});

        } catch (Exception e) {
            LOGGER.d(e);
        }

    }

    /**
     * If getting the id or encrypting throws, executeInsert is never reached and nothing is
     * written; the error is only logged.
     */
    public void upsertCommunity(Community community) {

        SQLiteStatement stmt = null;

        try {

            stmt = store.getDb().compileStatement(SQL_INSERT_COMMUNITY_TABLE);
            stmt.bindString(1, community.getCommunityId());
            stmt.bindBlob(2, encrypt(Community.class,community));
            // creats records the time of the latest upsert in milliseconds since the epoch,
            // because replace overwrites the earlier value.
            stmt.bindLong(3, System.currentTimeMillis());

            stmt.executeInsert();

        } catch (Exception e) {
            LOGGER.d(e);
        } finally {
            // The compiled statement is closed on every path; it is null only when
            // compileStatement itself threw.
            if (stmt != null) stmt.close();
        }
    }

    public void upsertMember(Member member) {

        SQLiteStatement stmt = null;

        try {

            stmt = store.getDb().compileStatement(SQL_INSERT_MEMBER_TABLE);
            stmt.bindString(1, member.getMemberId());
            stmt.bindBlob(2, encrypt(Member.class,member));
            stmt.bindLong(3, System.currentTimeMillis());

            stmt.executeInsert();

        } catch (Exception e) {
            LOGGER.d(e);
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Nothing here checks that the member or the community row exists; the read joins simply skip
     * links that have no matching row.
     */
    public void upsertMemberCommunityRelationship(String memberId, String communityId) {
        SQLiteStatement stmt = null;

        try {

            stmt = store.getDb().compileStatement(SQL_INSERT_MEMBER_COMMUNITY_RELATIONSHIP_TABLE);
            stmt.bindString(1, memberId);
            stmt.bindString(2, communityId);
            stmt.bindLong(3, System.currentTimeMillis());
            stmt.executeInsert();

        }catch(Exception e) {
            LOGGER.d(e);
        } finally  {
            if (stmt != null) stmt.close();
        }

    }

}
