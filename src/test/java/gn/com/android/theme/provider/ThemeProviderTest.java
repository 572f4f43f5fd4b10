/*
 * Drives one theme catalog row through insert, lookup by its returned uri, update, lookup by
 * selection and delete, all through the application's content resolver. Columns are read by index
 * against THEME_QUERY_COLUMNS. A listener registered with the DataHelper singleton records each
 * change the provider reports, and the last assertion checks that exactly insert, update and
 * delete arrived, in that order. The listener is removed in finally because the singleton outlives
 * this test.
 */
package gn.com.android.theme.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import gn.com.android.theme.module.DataHelper;
import gn.com.android.theme.module.IDbNotify;
import gn.com.android.theme.provider.ThemeModel.Columns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeProviderTest {

	/** The theme catalog through the content resolver, as the program uses it. */
	@Test
	public void catalogRowLivesThroughInsertQueryUpdateDelete() {
		final List<String> told = new ArrayList<String>();
		IDbNotify notify = new IDbNotify() {
			public void insert(String identify) { told.add("insert " + identify); }
			// Records only the first selection argument, so the message reads "update 1357" only
			// because the update below selects by identify with args {"1357"}.
			public void update(String where, String[] args) { told.add("update " + args[0]); }
			public void delete(String identify) { told.add("delete " + identify); }
		};
		// a listener added after all were removed, as a teardown would
		DataHelper.getInstance().removeAllNotifier();
		DataHelper.getInstance().addNotifier(notify);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		try {
			ContentValues values = new ContentValues();
			values.put(Columns.IDENTIFY, "1357");
			values.put(Columns.EN_NAME, "Blue");
			values.put(Columns.PATH, "/storage/sdcard0/主题/blue.gnz");
			Uri row = resolver.insert(Columns.CONTENT_URI, values);

			Cursor c = resolver.query(row, Columns.THEME_QUERY_COLUMNS, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals("Blue", c.getString(Columns.EN_NAME_INDEX));
			// The insert set neither the system flag nor the preview list, so these asserts fix
			// what a new row reads back: "0" and an empty string, not null.
			assertEquals("0", c.getString(Columns.SYSTEM_FLAG_INDEX));
			assertEquals("", c.getString(Columns.PRE_IMGS_INDEX));
			c.close();

			values = new ContentValues();
			// Two image names joined by "$" are stored and read back as one unchanged string, as
			// the assert on PRE_IMGS_INDEX checks.
			values.put(Columns.PRE_IMGS, "a.png$b.png");
			String[] args = { "1357" };
			assertEquals(1, resolver.update(Columns.CONTENT_URI, values, Columns.IDENTIFY + "=?", args));
			c = resolver.query(Columns.CONTENT_URI, Columns.THEME_QUERY_COLUMNS, Columns.IDENTIFY + "=?", args, null);
			assertTrue(c.moveToFirst());
			assertEquals("a.png$b.png", c.getString(Columns.PRE_IMGS_INDEX));
			c.close();

			assertEquals(1, resolver.delete(Columns.CONTENT_URI, Columns.IDENTIFY + "=?", args));
			c = resolver.query(Columns.CONTENT_URI, Columns.THEME_QUERY_COLUMNS, null, null, null);
			// The unfiltered query must find no row, so this holds only while the table held
			// nothing besides the inserted row.
			assertFalse(c.moveToFirst());
			c.close();
			// The whole-list comparison also fails on any extra or repeated notification.
			assertEquals("[insert 1357, update 1357, delete 1357]", told.toString());
		} finally {
			DataHelper.getInstance().removeNotifier(notify);
		}
	}
}
