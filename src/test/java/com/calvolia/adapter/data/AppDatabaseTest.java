package com.calvolia.adapter.data;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.mscapp.Host;
import com.calvolia.runtime.StringUtil;
import com.calvolia.security.Base64Coder;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DataBase object of page scripts: the plain store (CSV import, keyed update, transactions) and the password-locked one. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

	private DeviceApp app;

	@Before
	public void setUp() {
		Host.prepareStorage();
	}

	@After
	public void tearDown() {
		if (app != null) {
			app.stop();
		}
	}

	@Test
	public void plainDatabaseImportsUpdatesAndKeepsOnlyCommittedWork() throws Exception {
		File db = DeviceApp.jsdata("people.db", new byte[0]);
		db.delete();
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		DeviceApp.jsdata("p.csv", "name,age\nann,31\nbob,42\n".getBytes("UTF-8"));
		// the key column is not the file's first
		DeviceApp.jsdata("p2.csv", "age,name\n32,ann\n20,cid\n".getBytes("UTF-8"));
		app = new DeviceApp("", "var db = new DataBase('');"
				+ "var steps = [db.open('jsdata:people.db'), db.exec('create table people (name text, age text)'),"
				+ " db.updateTable('people', 'jsdata:p.csv'), db.increUpdateTable('people', 'jsdata:p2.csv', 'name')];"
				+ "db.beginTranns(); db.exec(\"insert into people values ('dan', '50')\"); db.rollback(); db.endTranns();"
				+ "db.beginTranns(); db.exec(\"insert into people values ('eve', '27')\"); db.commit(); db.endTranns();"
				// a file that is not there leaves the table as it is; a query may give its own LIMIT or end with ';'
				+ "var more = [db.updateTable('people', 'jsdata:gone.csv'), db.query('SELECT name FROM people LIMIT 2').rows, db.query('select name from people;').rows];"
				+ "var rs = db.query('select name, age from people order by name'), rows = [];"
				+ "for (var r = 0; r < rs.rows; r++) rows.push(rs.getValue(r, 0) + '=' + rs.getValueByCol(r, 'age'));"
				+ "var missing = db.open('jsdata:none.db'); db.close();");
		assertEquals("0,0,0,0", app.eval("steps.join()"));
		assertEquals("ann=32,bob=42,cid=20,eve=27", app.eval("rows.join()"));
		assertEquals("-1,2,4", app.eval("more.join()"));
		assertEquals("2", app.eval("rs.cols"));
		assertEquals("-1", app.eval("missing"));
	}

	@Test
	public void lockedDatabaseOpensOnlyWithItsPassword() throws Exception {
		// over 1 MB, so open keeps the app's file instead of copying the bundled one again
		File file = DeviceApp.jsdata("safe.db", new byte[0]);
		file.delete();
		SQLiteDatabase big = SQLiteDatabase.openOrCreateDatabase(file, null);
		big.execSQL("create table pad (b blob)");
		big.execSQL("insert into pad values (?)", new Object[] { new byte[1100 * 1024] });
		big.close();
		DeviceApp.jsdata("t.csv", "a\nx\ny\n".getBytes("UTF-8"));
		app = new DeviceApp("", "var db = new DataBase('encode');"
				+ "var steps = [db.open('jsdata:safe.db'), db.usePW(), db.exec('create table t (a text)'),"
				+ " db.updateTable('t', 'jsdata:t.csv'), db.resetPW('secret')]; db.close();"
				+ "function count() { var again = new DataBase('encode'); again.open('jsdata:safe.db');"
				+ " var key = again.usePW(), rs = again.query('select count(*) from t');"
				+ " var n = rs == null ? 'locked' : rs.getValue(0, 0); again.close(); return key + ':' + n; }");
		assertEquals("0,0,0,0,0", app.eval("steps.join()"));
		assertEquals("0:2", app.eval("count()"));

		app.writeJsdata("dh_mt.xml", Base64Coder.encode("other", StringUtil.defaultKey(), "utf-8").getBytes("UTF-8"));
		assertEquals("-1:locked", app.eval("count()"));
	}
}
