package com.fr.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.FRContext;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.core.list.FRCacheList;
import com.fr.base.file.CacheManager;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.TableDataAdapter;
import com.fr.report.WorkBook;

/**
 * CacheManager's query and template caches, FRCache's expiry, eviction and events, and
 * FRCacheList's memory and disk parts.
 */
public class CacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void home() {
        // The cache manager puts its cache folder under fr.home, so each test's cache ends up in
        // <temp root>/cache.
        System.setProperty("fr.home", tmp.getRoot().getAbsolutePath());
        // Drops the shared cache manager so the next getCacheManager builds a new one under this
        // test's fr.home.
        FRContext.setCacheManager(null);
    }

    @Test
    public void cacheManagerKeepsQueriesAndTemplatesUntilShutdown() throws Exception {
        CacheManager cm = FRContext.getCacheManager();
        assertEquals(new File(tmp.getRoot(), "cache"), cm.getCacheDirectory());
        // Only one query result is kept in memory, so each new query pushes out the one before it.
        cm.getDbConfig().setMaxElementsInMemory(1);
        JDBCDatabaseConnection dc = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:cache", "sa", "");
        TableDataAdapter one = cm.get(dc, "select 1 as A", -1);
        assertSame(one, cm.get(dc, "select 1 as A", -1));
        assertEquals("A", one.getColumnName(0));
        // the second query evicts the first, so the first is queried anew
        TableDataAdapter two = cm.get(dc, "select 2 as B", -1);
        assertNotSame(one, cm.get(dc, "select 1 as A", -1));
        assertNotSame(two, cm.get(dc, "select 2 as B", -1));

        // templates are kept on disk: every read gives a copy
        CacheManager.BookKey key = new CacheManager.BookKey("a.cpt", new HashMap());
        assertNull(cm.getFromCPT(key));
        WorkBook wb = new WorkBook();
        cm.putToCPT(key, wb);
        // A new key with the same path and an equal map finds the entry, so keys compare by value.
        WorkBook back = cm.getFromCPT(new CacheManager.BookKey("a.cpt", new HashMap()));
        assertNotNull(back);
        assertNotSame(wb, back);
        assertTrue(cm.getCacheDirectory().isDirectory());

        // Shutdown deletes the whole cache directory, including the templates written to it.
        cm.shutdown();
        assertFalse(cm.getCacheDirectory().exists());
    }

    @Test
    public void frCacheExpiresEvictsAndTellsItsListeners() throws Exception {
        final List events = new ArrayList();
        CacheConfiguration config = new CacheConfiguration();
        config.setMaxElementsInMemory(2);
        config.setMemoryStoreEvictionPolicy("LFU");
        // Idle time 0 sets no idle limit here. Only the 1 s time to live expires entries.
        config.setTimeToIdleSeconds(0);
        config.setTimeToLiveSeconds(1);
        FRCache cache = new FRCache(config);
        cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            public void notifyElementExpired(FRCache fc, Unity unity) {
                events.add("expired " + unity.getObjectKey());
            }

            public void notifyElementRemoved(FRCache fc, Unity unity) {
                events.add("removed " + unity.getObjectKey() + "=" + unity.getObjectValue());
            }

            public void dispose() {
                events.add("dispose");
            }
        });
        cache.put("a", "1");
        cache.put("b", "2");
        // This hit gives a one more use than b, so under LFU the put of c evicts b.
        assertEquals("1", cache.getObject("a"));
        cache.put("c", "3"); // b is the least hit
        cache.put("a", "4"); // replacing tells the old value's removal
        assertNull(cache.getObject("b"));
        // 1.1 s is past the 1 s time to live of c, which was put before this sleep.
        Thread.sleep(1100);
        assertNull(cache.getObject("c"));
        cache.dispose();
        // Eviction is reported as a removal too. Expiry is reported only when c is read after it
        // has lived too long, and dispose comes last.
        assertEquals("[removed b=2, removed a=1, expired c, dispose]", events.toString());
        assertEquals(0, cache.getStore().getSize());
    }

    @Test
    public void frCacheListKeepsItsLastRowsInMemoryAndTheRestOnDisk() throws Exception {
        // With 3 and ten rows, the disk part is three files in one data folder, as checked below.
        FRCacheList list = new FRCacheList(3, "T");
        for (int i = 0; i < 10; i++) {
            list.add("v" + i);
        }
        assertEquals(10, list.size());
        // The list writes under the cache manager's directory, which home() placed in the temp
        // folder.
        File dir = new File(FRContext.getCacheManager().getCacheDirectory().getPath());
        File[] dataDirs = dir.listFiles();
        assertEquals(1, dataDirs.length);
        assertEquals(3, dataDirs[0].listFiles().length);
        for (int i = 0; i < 10; i++) {
            assertEquals("v" + i, list.get(i));
        }
        // the order holds across the file boundaries after inserts and removals
        list.add(4, "new");
        assertEquals("v3", list.get(3));
        assertEquals("new", list.get(4));
        assertEquals("v4", list.get(5));
        assertEquals(11, list.size());
        assertEquals("v9", list.get(10));
        assertEquals("v0", list.remove(0));
        assertEquals("v1", list.get(0));
        assertEquals("v9", list.get(9));
        assertEquals("v5", list.set(5, "five"));
        assertEquals("five", list.get(5));
        list.clear();
        assertEquals(0, list.size());
        // clear also deletes the list's data folder.
        assertFalse(dataDirs[0].exists());
    }
}
