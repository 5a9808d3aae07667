/*
 * Robolectric tests of the core utilities against fixed expectations. They cover HFJson with and
 * without a generated mapper, HFDataBase through its create and upgrade callbacks, the AES,
 * HMAC-SHA1, MD5 and RSA coders, HFDownloadTaskManager against a throttled MockWebServer, and
 * HFXml parsing into nested maps and item lists. Each test is self-contained except that files go
 * into the app's files and cache directories.
 */
package com.garnonia.hyperion.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.util.Base64;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfdatabase.HFDataBase;
import com.garnonia.hyperion.core.hfdatabase.IHFDBCreateCallback;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadListener;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTask;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTaskManager;
import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hfendecrypt.RSACoder;
import com.garnonia.hyperion.core.hfendecrypt.SHACoder;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hfjson.MappedModel;
import com.garnonia.hyperion.core.hfxml.HFXml;
import com.garnonia.hyperion.core.hfxml.HFXmlItem;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperionUtilitiesTest {

    /**
     * Has no mapper beside it, so HFJson must fall back to its fields, including the nested list
     * of the same type.
     */
    public static class Item {
        String title;
        int count;
        List<Item> children;
    }

    @Test
    public void jsonUsesGeneratedMappersElseFields() throws Exception {
        // MappedModel has a mapper beside it; only that mapper sets byMapper, so true shows it was
        // used, and the unknown "extra" field is tolerated.
        MappedModel mapped = HFJson.parse("{\"name\":\"n\",\"extra\":[1]}", MappedModel.class);
        assertTrue(mapped.byMapper);
        assertEquals("n", mapped.name);

        Item item = new Item();
        item.title = "a";
        item.count = 3;
        item.children = new ArrayList<Item>();
        item.children.add(new Item());
        item.children.get(0).title = "b";
        Item back = HFJson.parse(HFJson.serialize(item), Item.class);
        assertEquals("a", back.title);
        assertEquals(3, back.count);
        assertEquals("b", back.children.get(0).title);

        Map<String, Item> map = new HashMap<String, Item>();
        map.put("k", item);
        // The map is serialized with Item as the value type and parsed back by key, so "k" should
        // still have count 3.
        assertEquals(3, HFJson.parseMap(HFJson.serialize(map, Item.class), Item.class).get("k").count);
        // parseList also goes through the mapper for each element.
        List<MappedModel> list = HFJson.parseList("[{\"name\":\"x\"},{\"name\":\"y\"}]", MappedModel.class);
        assertEquals("y", list.get(1).name);
    }

    @Test
    public void databaseCreatesWritesAndReadsBack() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        final List<String> calls = new ArrayList<String>();
        // The callback records each lifecycle call in order; onCreate builds the table that the
        // later statements use.
        IHFDBCreateCallback callback = new IHFDBCreateCallback() {
            @Override
            public void onCreate(HFDataBase database) {
                calls.add("create");
                database.execDML("CREATE TABLE t_note(id INTEGER PRIMARY KEY, body TEXT)");
            }

            @Override
            public void onUpgrade(HFDataBase database, int oldVersion, int newVersion) {
                calls.add("upgrade " + oldVersion + ">" + newVersion);
            }

            @Override
            public void onDowngrade(HFDataBase database, int oldVersion, int newVersion) {
                calls.add("downgrade");
            }
        };
        HFDataBase db = new HFDataBase();
        // A new database file at version 1 triggers onCreate only.
        assertTrue(db.create(dir.getPath(), "notes.db", 1, callback));
        assertTrue(db.execDML("INSERT INTO t_note(body) VALUES('first')"));
        ContentValues values = new ContentValues();
        values.put("body", "second");
        assertTrue(db.insert("t_note", null, values, 1));
        // A query that matches no rows returns null, not an empty result set.
        assertNull(db.execQuery("SELECT * FROM t_note WHERE body = 'none'"));
        // A statement that fails returns false instead of throwing.
        assertFalse(db.execDML("INSERT INTO missing VALUES(1)"));

        // The result set starts on the first row, so the first value is read before any next();
        // next() then moves to the second row, and a further call returns false.
        HFDBResultSet rows = db.execQuery("SELECT * FROM t_note ORDER BY id");
        assertEquals(2, rows.getRowCount());
        assertEquals("first", rows.getStringValue(rows.getColumnIndexByKey("body")));
        assertTrue(rows.next());
        assertEquals("second", rows.getString(rows.getColumnIndex("body")));
        assertFalse(rows.next());
        rows.close();
        db.close();

        HFDataBase reopened = new HFDataBase();
        // Reopening the same file at version 2 calls onUpgrade(1, 2) and not onCreate, which gives
        // the recorded list [create, upgrade 1>2].
        assertTrue(reopened.create(dir.getPath(), "notes.db", 2, callback));
        reopened.close();
        assertEquals("[create, upgrade 1>2]", calls.toString());
    }

    @Test
    public void codersMatchKnownVectors() throws Exception {
        // AES with a 16-character key has to reproduce this fixed ciphertext, and the ciphertext
        // decrypts back to hello.
        assertEquals("OuG/HtvQGRTDeeep6ZO/WQ==", AESCoder.encrypt("hello", "1234567890abcdef"));
        assertEquals("hello", AESCoder.decrypt("OuG/HtvQGRTDeeep6ZO/WQ==", "1234567890abcdef"));
        // Input that is not a valid ciphertext makes decrypt return null rather than throw.
        assertNull(AESCoder.decrypt("not base64 cipher", "1234567890abcdef"));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                SHACoder.encodeHmacSHA1toString("what do ya want for nothing?", "Jefe"));
        // The MD5 hex digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Coder.encodeToString("abc"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // With length 16 the result is the middle of the 32-character hex digest, characters 8 to
        // 23: 3cd24fb0d6963f7d out of 900150983cd24fb0d6963f7d28e17f72.
        assertEquals("3cd24fb0d6963f7d", MD5Coder.getMd5ByFile(file, 16));

        // A fresh key pair is generated on each run; the private key is passed as unwrapped Base64
        // and signed with the BC provider, then checked with the JDK verifier and the public key.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String signed = RSACoder.sign("payload", key, "UTF-8", "BC", "SHA1withRSA");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("payload".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(signed, Base64.DEFAULT)));
        // PKCS1 encryption produces one block the size of the modulus, so 256 bytes means the
        // generator's default 2048-bit key.
        assertEquals(256, RSACoder.encodeByPublicKey("k".getBytes("UTF-8"), pair.getPublic().getEncoded(),
                "RSA/None/PKCS1Padding").length);
    }

    @Test
    public void downloadTaskIsQueuedOnceAndEndsInItsFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 7-byte body is sent 2 bytes every 100 ms, about 400 ms in all, so the task is still
        // running when the duplicate add and containsTask run.
        server.enqueue(new MockResponse().setBody("payload").throttleBody(2, 100, TimeUnit.MILLISECONDS));
        server.start();
        final File[] done = new File[1];
        HFDownloadListener listener = new HFDownloadListener() {
            @Override
            public void onProgress(long downloadSize, long totalSize) {
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, File file) {
                done[0] = file;
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, Throwable error, File file) {
                done[0] = file;
            }
        };
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk").getPath();
        String url = server.url("/app.apk").toString();
        HFDownloadTaskManager manager = HFDownloadTaskManager.getInstance();
        assertTrue(manager.addDownloadTask(new HFDownloadTask("t1", url, path, listener)));
        // A second task with the same id is rejected while the first is still queued or running.
        assertFalse(manager.addDownloadTask(new HFDownloadTask("t1", url, path, listener)));
        assertTrue(manager.containsTask("t1"));
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper so the listener callbacks
        // posted there can run.
        for (int i = 0; i < 100 && done[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();
        // Either callback fills done; the path and the 7-byte length show the whole body was
        // written to the requested file.
        assertEquals(path, done[0].getPath());
        assertEquals(7, done[0].length());
        // The task is dropped from the manager once it finishes.
        assertFalse(manager.containsTask("t1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void xmlBecomesNestedMapsAndItemLists() {
        // The root element becomes a map key, child elements become nested maps or text, and the
        // repeated item element becomes a list of HFXmlItem whose content is a string or a map.
        Map<String, Object> root = HFXml.parse(
                "<config><common><environment>stg</environment></common><item>a</item><item><x>1</x></item></config>");
        Map<String, Object> config = (Map<String, Object>) root.get("config");
        assertEquals("stg", ((Map<String, Object>) config.get("common")).get("environment"));
        List<HFXmlItem> items = (List<HFXmlItem>) config.get("item");
        assertEquals("a", items.get(0).getContent());
        assertEquals("1", ((Map<String, Object>) items.get(1).getContent()).get("x"));
        // An empty element still parses to a non-null map, while malformed input gives null.
        assertNotNull(HFXml.parse("<a/>"));
        assertNull(HFXml.parse("not xml <"));
    }
}
