package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.dav.LocalEnv;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FaceManager;
import com.fr.base.file.FunctionManager;
import com.fr.base.file.ScheduleManager;
import com.fr.base.core.project.ProjectConstants;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.report.script.FunctionDef;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.WidgetManager;
import com.fr.web.schedule.ScheduleTask;

/**
 * The managers FRContext hands out: read from the env's resources, defaults when the file is
 * absent, written back with writeResource and read again; and the locale of Inter.
 */
public class FRContextSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void managersKeepDefaultsWhenAbsentAndAreMadeOnce() throws Exception {
        // Each test gets its own empty fr.home and env folder, so every manager starts from its
        // absent-file defaults.
        System.setProperty("fr.home", tmp.newFolder("home").getAbsolutePath());
        FRContext.setCurrentEnv(new LocalEnv(tmp.getRoot().getAbsolutePath()));
        // setCurrentEnv keeps these two, so they are dropped here
        FRContext.setCacheManager(null);
        FRContext.setClusterConfigManager(null);
        ConfigManager config = FRContext.getConfigManager();
        // The same instance both times: a manager is made once per env, not on every call.
        assertSame(config, FRContext.getConfigManager());
        assertEquals("ReportServer", config.getServletMapping());
        assertEquals("UTF-8", config.getServerCharset());
        assertFalse(FRContext.getDatasourceManager().getConnectionNameIterator().hasNext());
        assertEquals(0, FRContext.getFunctionManager().getFunctionDefCount());
        assertEquals(0, FRContext.getScheduleManager().getScheduleTaskCount());
        assertEquals(0, FRContext.getWidgetManager().getWidgetConfigNames().length);
        // These numbers are the managers' defaults; changing a default means changing them here.
        assertEquals(7, FRContext.getFaceManager().getDayOfMonth());
        assertFalse(FRContext.getPrivilegeManager().isEnable());
        assertFalse(FRContext.getClusterConfigManager().isUseCluster());
        // 48 * 1024 * 1024 = 50331648 bytes.
        assertEquals(48 * 1024 * 1024, FRContext.getCacheManager().getMaxMemSize());
        assertSame(FRContext.getCacheManager(), FRContext.getCacheManager());

        // a new env drops the managers read from the old one
        FRContext.setCurrentEnv(new LocalEnv(tmp.getRoot().getAbsolutePath()));
        assertNotSame(config, FRContext.getConfigManager());
    }

    @Test
    public void eachManagerWritesWhatItReadsBack() throws Exception {
        System.setProperty("fr.home", tmp.newFolder("home").getAbsolutePath());
        LocalEnv env = new LocalEnv(tmp.getRoot().getAbsolutePath());

        ConfigManager config = new ConfigManager();
        config.setServletMapping("Reports");
        config.setSupportGzip(false);
        // Each manager is written under its own ProjectConstants name, and FRContext must read
        // that same name for the value to come back.
        env.writeResource(config, ProjectConstants.Config_NAME);

        DatasourceManager ds = new DatasourceManager();
        ds.putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:s", "sa", ""));
        env.writeResource(ds, ProjectConstants.Datasource_NAME);

        FunctionManager fm = new FunctionManager();
        fm.addFunctionDef(new FunctionDef("MYSUM", "sums", "com.example.MySum"));
        env.writeResource(fm, ProjectConstants.Functions_NAME);

        CacheManager cache = new CacheManager();
        cache.setMaxMemSize(1024);
        cache.getDbConfig().setTimeToLiveSeconds(30);
        env.writeResource(cache, ProjectConstants.Cache_NAME);

        ClusterConfigManager cluster = new ClusterConfigManager();
        cluster.setUseCluster(true);
        env.writeResource(cluster, ProjectConstants.ClusterConfig_Name);

        WidgetManager wm = new WidgetManager();
        wm.putWidgetConfig("ok", new Button("OK"));
        env.writeResource(wm, ProjectConstants.WidgetConfig_Name);

        FaceManager face = new FaceManager();
        face.setDayOfMonth(3);
        face.setHomeTitle("Home");
        env.writeResource(face, ProjectConstants.Face_Name);

        ScheduleManager sm = new ScheduleManager();
        sm.addScheduleTask(new ScheduleTask("nightly"));
        env.writeResource(sm, ProjectConstants.Schedule_NAME);

        PrivilegeManager pm = new PrivilegeManager();
        pm.setEnable(true);
        env.writeResource(pm, ProjectConstants.Privilege_Name);

        // The env is set only after every file is written, so the managers are read from the files
        // and not from defaults.
        FRContext.setCurrentEnv(env);
        FRContext.setCacheManager(null);
        FRContext.setClusterConfigManager(null);
        assertEquals("Reports", FRContext.getConfigManager().getServletMapping());
        assertFalse(FRContext.getConfigManager().isSupportGzip());
        assertEquals("jdbc:h2:mem:s", ((JDBCDatabaseConnection) FRContext.getDatasourceManager().getConnection("h2")).getURL());
        FunctionDef f = FRContext.getFunctionManager().getFunctionDef(0);
        assertEquals("MYSUM", f.getName());
        assertEquals("com.example.MySum", f.getClassName());
        assertEquals(1024, FRContext.getCacheManager().getMaxMemSize());
        assertEquals(30, FRContext.getCacheManager().getDbConfig().getTimeToLiveSeconds());
        assertTrue(FRContext.getClusterConfigManager().isUseCluster());
        assertEquals("OK", ((Button) FRContext.getWidgetManager().getWidgetConfig("ok").getWidget()).getText());
        assertEquals(3, FRContext.getFaceManager().getDayOfMonth());
        assertEquals("Home", FRContext.getFaceManager().getHomeTitle());
        assertEquals("nightly", FRContext.getScheduleManager().getScheduleTask(0).getName());
        assertTrue(FRContext.getPrivilegeManager().isEnable());

        // a file that cannot be parsed leaves the defaults
        new File(tmp.getRoot(), "resources/config.xml").delete();
        // With config.xml gone, the only ConfigManager file left ends in an unclosed tag. The
        // manager must fall back to its default mapping rather than fail.
        File broken = new File(tmp.getRoot(), "resources/ReportServerParameter.rxml");
        java.io.FileWriter w = new java.io.FileWriter(broken);
        w.write("<ConfigManager><ServerAttr");
        w.close();
        // Setting the env again drops the managers already read, so the broken file is read anew.
        FRContext.setCurrentEnv(env);
        assertEquals("ReportServer", FRContext.getConfigManager().getServletMapping());
    }

    @Test
    public void languageAndLocaleChangeTheTexts() {
        // The locale is static state, so this test sets it itself before reading texts.
        FRContext.setLocale(Locale.US);
        assertEquals("Print", Inter.getLocText("Print"));
        // Language 4 is Locale.TAIWAN, which has its own text for Print.
        FRContext.setLanguage(4);
        assertEquals(Locale.TAIWAN, FRContext.getLocale());
        assertEquals("\u5217\u5370", Inter.getLocText("Print"));
        // A null locale is ignored and the previous one stays.
        FRContext.setLocale(null);
        assertEquals(Locale.TAIWAN, FRContext.getLocale());
        // An unknown language number falls back to Locale.CHINA, whose Print text is Print itself.
        FRContext.setLanguage(99);
        assertEquals(Locale.CHINA, FRContext.getLocale());
        assertEquals("Print", Inter.getLocText("Print"));
        // A key with no text at all comes back as the key.
        assertEquals("No_Such_Key", Inter.getLocText("No_Such_Key"));
    }
}
