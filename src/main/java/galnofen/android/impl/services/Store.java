/*
 * Opens the SDK's shared SQLite database and holds an AES encryptor whose key is generated on
 * first use and kept in shared preferences. The schema is empty at version 1; modules create their
 * tables through sql or getDb.
 */
package galnofen.android.impl.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's SQLite database ("galnofen.db"); the modules create their own tables in it. Its
 * encryptor seals the data the modules keep there with a key made once per install.
 */
public class Store extends SQLiteOpenHelper {

    private static final String DB_NAME = "galnofen.db";

    private final Encryptor encryptor;

    public Store(Context context) {
        super(context, DB_NAME, null, 1);
        this.encryptor = new Encryptor(context.getSharedPreferences("galnofen_store", Context.MODE_PRIVATE));
    }

    /**
     * Empty because tables are created by the modules, not here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void sql(String sql) {
        getDb().execSQL(sql);
    }

    public SQLiteDatabase getDb() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls reuse it.
        return getWritableDatabase();
    }

    public Encryptor getEncryptor() {
        return encryptor;
    }

    /**
     * AES-CBC with a random IV put before the sealed bytes.
     */
    public static class Encryptor {

        private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

        private final SecretKeySpec key;
        private final SecureRandom random = new SecureRandom();

        /**
         * Reuses the key saved under "key" in the preferences; without one it makes 16 random
         * bytes (AES-128), saves them as Base64 with commit, and uses them.
         */
        Encryptor(SharedPreferences prefs) {
            String saved = prefs.getString("key", null);
            byte[] raw;
            if (saved == null) {
                raw = new byte[16];
                random.nextBytes(raw);
                prefs.edit().putString("key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
            } else {
                raw = Base64.decode(saved, Base64.NO_WRAP);
            }
            this.key = new SecretKeySpec(raw, "AES");
        }

        public byte[] encrypt(byte[] plain) throws Exception {
            byte[] iv = new byte[16];
            // A new random IV on each call makes equal plaintexts seal to different bytes.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            // Output is the IV then the ciphertext; 5 plain bytes pad to one 16-byte block, giving
            // 16 + 16 = 32 bytes, and 16 plain bytes give 16 + 32 = 48.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        }

        public byte[] decrypt(byte[] data) throws Exception {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Expects the layout encrypt writes: the first 16 bytes as IV and the rest as
            // ciphertext; input shorter than 16 bytes fails.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        }
    }
}
