package com.calvolia.adapter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.security.Base64Coder;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App databases for scripts: the plain store (CSV import, keyed update) and the password-locked one. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private String dir;

    @Before
    public void setUp() {
        MscMain.appId = "demo";
        dir = RuntimeEnvironment.getApplication().getFilesDir() + "/jsdata/";
        new File(dir).mkdirs();
    }

    private void write(String name, String text) throws Exception {
        FileWriter w = new FileWriter(dir + name);
        w.write(text);
        w.close();
    }

    @Test
    public void importsCsvAndUpdatesRowsByKey() throws Exception {
        SQLiteDatabase.openOrCreateDatabase(dir + "people.db", null).close();
        write("p.csv", "name,age\nann,31\nbob,42\n");
        write("p2.csv", "name,age\nann,32\ncid,20\n");
        DbManager db = new DbManager(dir);
        assertEquals(0, db.open("jsdata:people.db"));
        assertEquals(0, db.exec("create table people (name text, age text)"));
        assertEquals(0, db.updateTable("people", "jsdata:p.csv"));
        assertEquals(0, db.increUpdateTable("people", "jsdata:p2.csv", new String[] { "name" }));
        Cursor c = db.query("select name, age from people order by name");
        assertEquals(3, c.getCount());
        assertEquals("ann", c.getString(0));
        assertEquals("32", c.getString(1));
        c.moveToLast();
        assertEquals("cid", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void reopensWithTheResetPasswordOnly() throws Exception {
        SQLiteDatabase big = SQLiteDatabase.openOrCreateDatabase(dir + "safe.db", null);
        // over 1 MB, so open keeps the file instead of copying it again from the assets
        big.execSQL("create table pad (b blob)");
        big.execSQL("insert into pad values (?)", new Object[] { new byte[1100 * 1024] });
        big.close();

        EncryptedDbManager db = new EncryptedDbManager(dir);
        assertEquals(0, db.open("jsdata:safe.db"));
        assertEquals(0, db.usePassword());
        assertEquals(0, db.exec("create table t (a text)"));
        write("t.csv", "a\nx\ny\n");
        assertEquals(0, db.updateTable("t", "jsdata:t.csv"));
        assertEquals(0, db.resetPassword("secret"));
        db.close();

        EncryptedDbManager again = new EncryptedDbManager(dir);
        assertEquals(0, again.open("jsdata:safe.db"));
        assertEquals(0, again.usePassword());
        Cursor c = again.query("select count(*) from t");
        assertEquals(2, c.getInt(0));
        c.close();
        again.close();

        write("dh_mt.xml", Base64Coder.encode("other", StringUtil.defaultKey(), "utf-8"));
        EncryptedDbManager wrong = new EncryptedDbManager(dir);
        assertEquals(0, wrong.open("jsdata:safe.db"));
        assertEquals(-1, wrong.usePassword());
        assertNull(wrong.query("select count(*) from t"));
        wrong.close();
    }
}
