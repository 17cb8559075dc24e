/*
 * Checks the content provider that exposes last-played videos, favourites and installed apps.
 * setUp creates YingshiProvider before TitanDataProvider and empties the DAO tables. Each test
 * then writes rows through the SQL DAOs and reads them back through a ContentResolver at the
 * provider's authority. Rows are checked column by column, and writes through the resolver are
 * expected to change nothing.
 */
package com.yunos.tv.dao.provider.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.yunos.tv.dao.provider.YingshiProvider;
import com.yunos.tv.dao.sql.SqlFavorDao;
import com.yunos.tv.dao.sql.SqlLastplayDao;
import com.yunos.tv.dao.sql.appstore.SqlAppInstalledDao;
import com.yunos.tv.dao.sql.appstore.SqlAppWhiteListDao;
import com.yunos.tv.entity.Program;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch and app history the launcher reads through TitanDataProvider. */
@RunWith(RobolectricTestRunner.class)
public class TitanDataProviderTest {
    private static final String AUTHORITY = TitanDataProvider.AUTHORITY;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // both providers start with the app; YingshiProvider opens the app database
        Robolectric.buildContentProvider(YingshiProvider.class)
                .create("com.yunos.tv.yingshi.boutique.provider.YingshiProvider");
        Robolectric.buildContentProvider(TitanDataProvider.class).create(AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Cleared in every setUp so each test starts from empty tables whatever an earlier test
        // left behind; only the two packages these tests add are removed from the installed-app
        // table.
        SqlLastplayDao.deleteAll(false);
        SqlFavorDao.deleteAll();
        SqlAppInstalledDao.getSqlAppInstalledDao().delete("com.example.player");
        SqlAppInstalledDao.getSqlAppInstalledDao().delete("com.example.system");
    }

    @Test
    public void videoHistoryRowsOpenTheDetailAtTheLastPosition() throws Exception {
        Program p = new Program();
        p.id = "42";
        p.name = "Series";
        p.picUrl = "http://pic/42";
        p.showType = 2;
        p.lastplayPosition = 600;
        SqlLastplayDao.addLastPlayProgram(p, false, false);

        // With one program stored, exactly one row is expected back.
        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/video_history?count=5"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("42", c.getString(c.getColumnIndex("item_id")));
        assertEquals("Series", c.getString(c.getColumnIndex("name")));
        // The action ends with a query built from this program: id 42, showType 2, isPrevue false
        // and the last position 600 set above.
        assertTrue(c.getString(c.getColumnIndex("action")).endsWith("id=42&showType=2&isPrevue=false&last_playPosition=600"));
        // picUrl is not a column of its own: it sits inside the JSON held by txt_data.
        assertEquals("http://pic/42", new JSONObject(c.getString(c.getColumnIndex("txt_data"))).getString("picUrl"));
        c.close();
    }

    @Test
    public void favouritesAreAVideoList() {
        Program p = new Program();
        p.id = "7";
        p.name = "Kept";
        SqlFavorDao.updateFavor(p, true);
        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/video_favor"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void appHistoryHidesSystemAppsOutsideTheWhiteList() {
        SqlAppInstalledDao dao = SqlAppInstalledDao.getSqlAppInstalledDao();
        dao.add("com.example.player", "Player", 1000L, 3, "1.2", 2048L, false, "", false);
        // Settings differs from Player by its true flag; the counts below show it is hidden (1
        // row) until it is white-listed (2 rows).
        dao.add("com.example.system", "Settings", 1000L, 1, "1.0", 1024L, true, "", false);

        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/app_history"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("com.example.player", c.getString(c.getColumnIndex("packageName")));
        c.close();

        // Putting the package on the white list makes the provider return the hidden app too, so
        // the count goes from 1 to 2.
        SqlAppWhiteListDao.getSqlAppWhiteListDao().replace("com.example.system", "", "Settings", 1);
        Cursor withWhite = resolver.query(Uri.parse("content://" + AUTHORITY + "/app_history"), null, null, null, null);
        assertEquals(2, withWhite.getCount());
        withWhite.close();
        // Removed again because setUp does not clear the white list, so the entry would outlive
        // this test.
        SqlAppWhiteListDao.getSqlAppWhiteListDao().delete("com.example.system");
    }

    @Test
    public void othersCannotChangeTheData() {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/video_history");
        ContentValues v = new ContentValues();
        v.put("item_id", "1");
        // Insert gives null and update and delete report zero rows, and a query on an unknown path
        // gives a null cursor rather than throwing.
        assertNull(resolver.insert(uri, v));
        assertEquals(0, resolver.update(uri, v, null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/unknown"), null, null, null, null));
    }
}
