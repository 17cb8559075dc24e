/*
 * Queries YingshiProvider through the app's ContentResolver after writing rows with SqlFavorDao
 * and SqlLastplayDao. The tests cover newest-first order, removal, the home history form (one JSON
 * string per row, capped by count), ad exclusion and unknown paths. setUp registers the provider
 * under AUTHORITY and wipes both stores, so each test starts empty. Short sleeps between writes
 * give rows distinct times, so the newest-first checks are deterministic.
 */
package com.yunos.tv.dao.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.yunos.tv.dao.sql.SqlFavorDao;
import com.yunos.tv.dao.sql.SqlLastplayDao;
import com.yunos.tv.entity.Program;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites and play history other apps read through YingshiProvider. */
@RunWith(RobolectricTestRunner.class)
public class YingshiProviderTest {
    private static final String AUTHORITY = "com.yunos.tv.yingshi.boutique.provider.YingshiProvider";

    /**
     * Kept for calling getType directly; queries go through resolver, which routes to this
     * provider by AUTHORITY.
     */
    private YingshiProvider provider;
    private ContentResolver resolver;

    /**
     * Builds a minimal Program with an id, a name and a picUrl derived from the id.
     */
    private static Program program(String id, String name) {
        Program p = new Program();
        p.id = id;
        p.name = name;
        p.picUrl = "http://pic/" + id;
        return p;
    }

    @Before
    public void setUp() {
        provider = Robolectric.buildContentProvider(YingshiProvider.class).create(AUTHORITY).get();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both stores outlive a single test, so they are cleared here before each one.
        SqlFavorDao.deleteAll();
        SqlLastplayDao.deleteAll(false);
    }

    @Test
    public void favouritesListNewestFirst() throws Exception {
        SqlFavorDao.updateFavor(program("1", "First"), true);
        // The 5 ms gap keeps the two dates apart, so "date desc" puts id "2" first.
        Thread.sleep(5);
        SqlFavorDao.updateFavor(program("2", "Second"), true);

        // Only id and name are projected, and "date desc" puts the newest favourite first.
        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/favor_list"),
                new String[]{"id", "name"}, null, null, "date desc");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("2", c.getString(c.getColumnIndex("id")));
        assertEquals("Second", c.getString(c.getColumnIndex("name")));
        c.close();
    }

    @Test
    public void removedFavouriteLeavesTheList() {
        SqlFavorDao.updateFavor(program("1", "First"), true);
        // Updating the same program with false removes it, leaving zero rows.
        SqlFavorDao.updateFavor(program("1", "First"), false);

        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/favor_list"), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void homeHistoryComesAsJsonLimitedByCount() throws Exception {
        Program a = program("10", "Film A");
        a.lastplayPosition = 1234;
        // The first flag is false here; adsAreNotHistory passes true and gets no listed row.
        SqlLastplayDao.addLastPlayProgram(a, false, false);
        Thread.sleep(5);
        SqlLastplayDao.addLastPlayProgram(program("11", "Film B"), false, false);

        // from=home returns each row as a JSON string, and count=1 keeps only the newest, "11".
        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/history_list?from=home&count=1"),
                null, null, null, null);
        assertEquals(1, c.getCount());
        JSONObject row = new JSONObject(c.getString(0));
        assertEquals("11", row.getString("id"));
        c.close();

        Cursor all = resolver.query(Uri.parse("content://" + AUTHORITY + "/history_list?from=home&count=5"),
                null, null, null, null);
        // count=5 exceeds the two rows, so both come back, and the older Film A still carries
        // lastplayPosition 1234 in its JSON.
        assertEquals(2, all.getCount());
        assertEquals(1234, new JSONObject(all.getString(1)).getInt("lastplayPosition"));
        all.close();
    }

    @Test
    public void homeHistoryCursorKeepsItsRowsWhileFavouritesAreRead() throws Exception {
        SqlLastplayDao.addLastPlayProgram(program("30", "Film C"), false, false);
        SqlFavorDao.updateFavor(program("31", "Fav D"), true);
        Thread.sleep(5);
        SqlFavorDao.updateFavor(program("32", "Fav E"), true);

        // The history cursor is opened before the favourites query and still holds its one row,
        // "30", after favourites have been read.
        Cursor history = resolver.query(Uri.parse("content://" + AUTHORITY + "/history_list?from=home&count=5"),
                null, null, null, null);
        Cursor favourites = resolver.query(Uri.parse("content://" + AUTHORITY + "/favor_list?from=home&count=5"),
                null, null, null, null);
        assertEquals(2, favourites.getCount());
        assertEquals(1, history.getCount());
        assertEquals("30", new JSONObject(history.getString(0)).getString("id"));
        favourites.close();
        history.close();
    }

    @Test
    public void adsAreNotHistory() {
        // With the first flag true the row counts as an ad, and history_list lists nothing.
        SqlLastplayDao.addLastPlayProgram(program("20", "Ad"), true, false);
        Cursor c = resolver.query(Uri.parse("content://" + AUTHORITY + "/history_list"), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void unknownPathGivesNoCursorAndNoType() {
        // An unknown path gives a null cursor from query, while getType throws
        // IllegalArgumentException for it but names a MIME type for a known path.
        assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/nothing"), null, null, null, null));
        try {
            provider.getType(Uri.parse("content://" + AUTHORITY + "/nothing"));
            // Reached only if getType returned instead of throwing.
            assertTrue("an unknown path must be refused", false);
        } catch (IllegalArgumentException expected) {
            // refused
        }
        assertEquals("vnd.android.cursor.dir/vnd.alitvyingshi.lastplay",
                provider.getType(Uri.parse("content://" + AUTHORITY + "/history_list")));
    }
}
