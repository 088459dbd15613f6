package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.cache.CacheEventAdapter;
import com.fr.base.cache.CacheException;
import com.fr.base.cache.FRCache;
import com.fr.base.cache.Unity;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.cache.store.MemoryStore;
import com.fr.base.cache.store.Status;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.project.ProjectConstants;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.TableDataAdapter;
import com.fr.report.WorkBook;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

/**
 * 缓存管理：配置包括 Basic、DBConfig 和 CPTConfig 三块；
 * 负责数据库查询结果与模板的缓存存取。
 */
public class CacheManager extends XMLFileManager {
    private File cacheDirectory = null;
    private int maxMemSize = 48 * 1024 * 1024;//48M
    private CacheConfiguration dbConfig = new CacheConfiguration();
    private CacheConfiguration cptConfig = new CacheConfiguration();
    
    private FRCache db_cache;
    private FRCache cpt_cache;

    private interface PoolKey {
    }

    public static class BookKey implements PoolKey {
        private String path;
        private String parameter_string;

        private transient volatile int hit_count;

        public BookKey(String path, Map parameter) {
            this.path = path;
            this.parameter_string = parameter.toString();
        }

        public int hashCode() {
            return path.hashCode() + parameter_string.hashCode();
        }

        public boolean equals(Object another) {
            if (!(another instanceof BookKey)) {
                return false;
            }
            BookKey bk = (BookKey) another;
            return ComparatorUtils.equals(path, bk.path) && ComparatorUtils.equals(parameter_string, bk.parameter_string);
        }
    }


    private static class DBKey implements PoolKey {
        private DatabaseConnection database;
        private String query;

        public DBKey(DatabaseConnection database, String query) {
            this.database = database;
            this.query = query;
        }

        public int hashCode() {
            return database.hashCode() + query.hashCode();
        }

        public boolean equals(Object another) {
            if (!(another instanceof DBKey)) {
                return false;
            }
            DBKey bk = (DBKey) another;
            return database.equals(bk.database) && query.equals(bk.query);
        }
    }

    public CacheManager() {
    	status = Status.STATUS_ALIVE;
    	addShutdownHookIfRequired();
    }

    public synchronized TableDataAdapter get(DatabaseConnection dc, String query, long start) {
        TableDataAdapter result = null;
        if (db_cache != null) {
        	result =  (TableDataAdapter)db_cache.getObject(new DBKey(dc, query));
        } else {
            db_cache = new FRCache(dbConfig);
            db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
				public void notifyElementExpired(FRCache fc, Unity unity) {
					TableDataAdapter vs = (TableDataAdapter)unity.getObjectValue();
					try {
						vs.tryDestroy();
					} catch (Exception ex) {
						throw new CacheException(ex.getMessage(), ex);
					} 
				}

				public void notifyElementRemoved(FRCache fc, Unity unity) throws CacheException{
					TableDataAdapter vs = (TableDataAdapter)unity.getObjectValue();
					try {
						vs.tryDestroy();
					} catch (Exception ex) {
						throw new CacheException(ex.getMessage(), ex);
					} 
				}

				public void dispose() {
					MemoryStore memoryStore = db_cache.getStore();
					Object[] keys = memoryStore.getKeyArray();
					for(int i = 0; i < keys.length; i++) {
						TableDataAdapter vs = (TableDataAdapter)memoryStore.get(keys[i]).getObjectValue();
						try {
							vs.tryDestroy();
						} catch (Exception ex) {
							throw new CacheException(ex.getMessage(), ex);
						} 
					}
				}
            });
        }
        if (result == null) {
            result = DBTableData.createCacheableAdapter(dc, query, start);
            db_cache.put(new DBKey(dc, query), result);
        }
        return result;
    }

    //池中取不到cpt时,再去重新读入cpt
    public synchronized WorkBook getFromCPT(BookKey myPoolKey) {
        if (cpt_cache != null) {
        	return (WorkBook)cpt_cache.getObject(myPoolKey);
        }
        return null;
    }

    public synchronized void putToCPT(BookKey myPoolKey, WorkBook wb) {
        if (cpt_cache == null) { //最好是永不过期
        	cptConfig.setMemoryStoreEvictionPolicy("DISK_CPT"); //disk only
        	cptConfig.setMaxElementsOnDisk(100); //磁盘最多保存100个对象
            cpt_cache = new FRCache(cptConfig);
            cpt_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
				public void dispose() {
				}
            });
        }
        cpt_cache.put(myPoolKey, wb);
    }

	/**
	 * @return Returns the cacheDirectory.
	 */
	public File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = new File(Consts.getEnvHome(), ProjectConstants.CACHE_FILE_NAME);
        }
		return cacheDirectory;
	}

	/**
	 * @param cacheDirectory The cacheDirectory to set.
	 */
	public void setCacheDirectory(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
	}

    /**
     * @return Returns the maxMemSize.
     */
    public int getMaxMemSize() {
        return maxMemSize;
    }

    /**
     * @param maxMemSize The maxMemSize to set.
     */
    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    /**
     * Returns the dbConfig.
     *
     * @return the dbConfig.
     */
    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    /**
     * Sets the dbConfig.
     *
     * @param dbConfig the dbConfig to set.
     */
    public void setDbConfig(CacheConfiguration dbConfig) {
        this.dbConfig = dbConfig;
    }
    
    public CacheConfiguration getCptConfig() {
        return cptConfig;
    }

    public void setCptConfig(CacheConfiguration cptConfig) {
        this.cptConfig = cptConfig;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String xmlVersion = reader.getElementValue();
                if (xmlVersion != null) {
                    SynchronizedVersion.getSynchronizedVersion(Thread.currentThread())
                            .setXmlVersionByString(xmlVersion);
                }
            } else if ("Basic".equals(tagName)) {
                String cacheD = reader.getAttr("cacheDirectory");
                if (cacheD != null) {
                    setCacheDirectory(new File(cacheD));
                }
                
                String maxSize = reader.getAttr("maxMemSize");
                if(maxSize != null) {
                	setMaxMemSize(Integer.parseInt(maxSize));
                }
            }else if("DBConfig".equals(tagName)){
            	if (dbConfig == null) {
                    CacheConfiguration cc = new CacheConfiguration();
                	reader.readXMLObject(cc);
                    setDbConfig(cc);
                } else {
                	reader.readXMLObject(getDbConfig());
                }
            }else if("CPTConfig".equals(tagName)){
            	if (getCptConfig() == null) {
                    CacheConfiguration cc = new CacheConfiguration();
                	reader.readXMLObject(cc);
                    setCptConfig(cc);
                } else {
                	reader.readXMLObject(getCptConfig());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheParameters");
        writer.startTAG("Basic").attr("cacheDirectory", getCacheDirectory().getAbsolutePath()).attr("maxMemSize", getMaxMemSize()).end();
        if (dbConfig != null) {
            writer.startTAG("DBConfig");
            dbConfig.writeXML(writer);
            writer.end();
        }
        if (cptConfig != null) {
            writer.startTAG("CPTConfig");
            cptConfig.writeXML(writer);
            writer.end();
        }
        writer.end();
    }
    
    Status status = Status.STATUS_UNINITIALISED;
    
    /**
     * The shutdown hook thread is present to manage the scenerio where the JVM is
     * exited without the CacheManger shutdown method being called.
     */
    Thread shutdownHook;
    
    private void addShutdownHookIfRequired() {
        boolean shutdownHookRequired = true;

        if (!shutdownHookRequired) {
            return;
        }

        Thread hook = new Thread(new Runnable() {
                public void run() {
                    if (status.equals(Status.STATUS_SHUTDOWN)) {
                        return;
                    }

                    synchronized (CacheManager.class) {
                        if (status.equals(Status.STATUS_SHUTDOWN)) {
                            return;
                        }
                        if (CacheManager.this.status.equals(Status.STATUS_ALIVE)) {
                            CacheManager.this.shutdown();
                        }
                    }
                }
            },
            "CacheManager Shutdown Hook");

        Runtime.getRuntime().addShutdownHook(hook);
        shutdownHook = hook;
    }

    private void removeShutdownHook() {
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException e) {
                FRContext.getLogger().log(Level.WARNING, "IllegalStateException due to attempt to remove a shutdownhook while the VM is actually shutting down.", e);
            }
            shutdownHook = null;
        }
    }
    
    /**
     * Shuts down the CacheManager.
     * <p/>
     * It is recommended this method be called in an application's shutdown code.
     */
    public void shutdown() {
        synchronized (CacheManager.class) {
            if (status.equals(Status.STATUS_SHUTDOWN)) {
                return;
            }
            if (db_cache != null) {
            	db_cache.dispose();
            }
            Utils.deleteFile(cacheDirectory);
            status = Status.STATUS_SHUTDOWN;
            removeShutdownHook();
        }
    }
}
