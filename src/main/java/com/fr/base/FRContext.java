/*
 * Process-wide static registry of report managers, each built on its first get and filled from a
 * named XML resource read through the current Env. Every manager getter and setter is static
 * synchronized, so lazy creation locks FRContext.class and happens once per manager until a setter
 * replaces it or setCurrentEnv clears it. getResourceStream is the only path from a manager to its
 * file; it yields null when no Env is set or reading fails, and the manager then stays as freshly
 * constructed. Locale, logger and default values are held alongside without locking.
 */
package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FaceManager;
import com.fr.base.file.FunctionManager;
import com.fr.base.file.ScheduleManager;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.web.ui.WidgetManager;

import java.io.InputStream;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 上下文.
 */
public class FRContext {
	/**
	 * Each manager field stays null until its getter's first call or a setter; null means the next
	 * get reloads from the current Env.
	 */
	private static  FunctionManager functionManager = null;
	private static  PrivilegeManager privilegeManager = null;
	private static  FaceManager faceManager = null;
	private static  ScheduleManager scheduleManager = null;					//定时任务管理器
	private static  ConfigManager configManager = null;					    //配置管理器
	private static  DatasourceManager datasourceManager = null;				//数据源管理器
	private static  CacheManager cacheManager = null;                       //缓存管理器
	private static  WidgetManager widgetManager = null;						//Web组件管理器
	private static  ClusterConfigManager clusterConfigManager = null;       //集群配置管理器
	
	private static Locale locale = Locale.CHINA;
	private static Logger logger = null;
	private static DefaultValues defaultValues = null;
	
	private static Env env = null;
	
	private FRContext() {
		
	}
	
    public static synchronized FunctionManager getFunctionManager() {
        if (functionManager == null) {
        	// The field is assigned before reading, so if readInputStreamXML throws, the partly
        	// read manager stays cached and later calls return it without retrying.
        	functionManager = new FunctionManager();
            // A null stream (no Env, no file, or a read error) skips parsing and leaves the
            // manager as constructed.
            InputStream input = getResourceStream("functions.xml");
            if(input!=null) {
                try {
                	functionManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    // Only a warning is logged; the exception does not reach the caller, who gets
                    // the manager as filled so far.
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }
        return functionManager;
    }
    
    /**
     * Replacing a manager skips any XML load; passing null makes the next get reload from the
     * current Env.
     */
    public static synchronized void setFunctionManager(FunctionManager functionManager) {
        FRContext.functionManager = functionManager;
    }

    public static synchronized PrivilegeManager getPrivilegeManager() {
        if (privilegeManager == null) {
        	privilegeManager = new PrivilegeManager();
            InputStream input = getResourceStream("privilege.xml");
            if(input!=null) {
                try {
                	privilegeManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }
        return privilegeManager;
    }
    
    public static synchronized void setPrivilegeManager(PrivilegeManager privilegeManager) {
        FRContext.privilegeManager = privilegeManager;
    }
    
    public static synchronized FaceManager getFaceManager() {
        if (faceManager == null) {
        	faceManager = new FaceManager();
            InputStream input = getResourceStream("face.xml");
            if(input!=null) {
                try {
                	faceManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }
        return faceManager;
    }
    
    public static synchronized void setFaceManager(FaceManager faceManager) {
        FRContext.faceManager = faceManager;
    }
    
    public static synchronized DatasourceManager getDatasourceManager() {
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            // datasource.xml is also what refreshDatasourceManager rereads to replace this
            // instance.
            InputStream input = getResourceStream("datasource.xml");
            if(input!=null) {
                try {
                    datasourceManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            } 
        }
		// Runs on every call, not only on first load, passing the calling thread to
		// SynchronizedVersion.removeSynchronizedVersion.
		SynchronizedVersion.removeSynchronizedVersion(Thread.currentThread());
        return datasourceManager;
    }
    
    public static synchronized void refreshDatasourceManager() {
        // The replacement is built in a local variable: a read error logs and returns with the old
        // manager still installed, while a missing datasource.xml installs an empty new manager.
        DatasourceManager ds = new DatasourceManager();
        InputStream input = getResourceStream("datasource.xml");
        if(input!=null) {
            try {
                ds.readInputStreamXML(input);
            } catch (Exception exp) {
                getLogger().log(Level.WARNING, exp.getMessage(), exp);
                return;
            }
        } 
		SynchronizedVersion.removeSynchronizedVersion(Thread.currentThread());
        // The swap is the last step, so callers going through the class lock see either the old
        // manager or a fully read new one.
        datasourceManager = ds;
    }
    
    public static synchronized WidgetManager getWidgetManager() {
    	if (widgetManager == null) {
    		widgetManager = new WidgetManager();
            InputStream input = getResourceStream("widgets.xml");
            if(input!=null) {
                try {
                	widgetManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }
        return widgetManager;
    }
    
    public static synchronized void setWidgetManager(WidgetManager widgetManager) {
        FRContext.widgetManager = widgetManager;
    }
    
    /**
     * 获取集群配置信息管理器。
     * @return 集群配置信息管理器
     */
    public static synchronized ClusterConfigManager getClusterConfigManager(){
    	if(clusterConfigManager == null){
    		clusterConfigManager = new ClusterConfigManager();
            InputStream input = getResourceStream("cluster.xml");
            if(input!=null) {
                try {
                	clusterConfigManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
    	}
        
    	return clusterConfigManager;
    }
    
    public static synchronized void setClusterConfigManager(ClusterConfigManager clusterConfigManager) {
        FRContext.clusterConfigManager = clusterConfigManager;
    }
    
    /**
     * 获取缓存信息管理器。
     * @return 缓存信息管理器
     */
    public static synchronized CacheManager getCacheManager(){
    	if(cacheManager == null){
    		cacheManager = new CacheManager();
            InputStream input = getResourceStream("cache.xml");
            if(input!=null) {
                try {
                	cacheManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
    	}
        
    	return cacheManager;
    }
    
   
    public static synchronized void setCacheManager(CacheManager cacheManager) {
        FRContext.cacheManager = cacheManager;
    }
    
    public static synchronized void setDatasourceManager(DatasourceManager datasourceManager) {
        FRContext.datasourceManager = datasourceManager;
    }
    
    public static synchronized ScheduleManager getScheduleManager() {
        if (scheduleManager == null) {
            scheduleManager = new ScheduleManager();
            InputStream input = getResourceStream("schedule.xml");
            if(input!=null) {
                try {
                    scheduleManager.readInputStreamXML(input);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            } 
        }
        return scheduleManager;
    }
    
    public static synchronized void setScheduleManager(ScheduleManager scheduleManager) {
        FRContext.scheduleManager = scheduleManager;
    }
    
    /**
     * 取得配置管理器
     */
    public static synchronized ConfigManager getConfigManager() {
        if(configManager == null) {
        	configManager = new ConfigManager();
            InputStream config= getResourceStream("config.xml");
            // Falls back to ReportServerParameter.rxml only when config.xml gives no stream
            // (absent, unreadable, or no Env); if both give none, the manager stays unread.
            if(config == null) {
                config= getResourceStream("ReportServerParameter.rxml");
            }
            if(config!= null) {
                try {
                	configManager.readInputStreamXML(config);
                } catch (Exception exp) {
                    getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            } 
        }
        return configManager;
    }
    
    public static synchronized void setConfigManager(ConfigManager sm) {
        FRContext.configManager = sm;
    }
    
	/**
	 * Return the locale.
	 * 
	 * @return java.util.Locale.
	 */
	public static Locale getLocale() {
		return locale;
	}
    
    /**
     * Set the locale.
     * 
     * @param _locale
     *            java.util.Locale.
     */
    public static void setLocale(Locale _locale) {
        // A null locale is ignored and the previous one kept.
        if(_locale == null)
            return;
        locale = _locale;
    }
    
    /**
     * 设置语言环境
     * @param lang
     */
    public static void setLanguage(int lang) {
    	// Codes 1 to 4 pick CHINA, US, JAPAN and TAIWAN; any other value, including 0, falls back
    	// to CHINA.
    	switch(lang) {
	    	case 1:
	    		locale = Locale.CHINA;
	    		break;
	    	case 2:
	    		locale = Locale.US;
	    		break;
	    	case 3:
	    		locale = Locale.JAPAN;
	    		break;
	    	case 4:
	    		locale = Locale.TAIWAN;
	    		break;
	    	default:
	    		locale = Locale.CHINA;
	    		break;
    	}
    }
    
    public static Logger getLogger(){
        if (logger == null) {
        	// Logger.getLogger returns the same named logger each time, so the setup below
        	// attaches to the shared "FR" logger.
        	logger = Logger.getLogger("FR");
            // With parent handlers off, only the console handler below prints, and the WARNING
            // level drops INFO records, such as the load messages in getResourceStream, unless the
            // level is later lowered.
            logger.setLevel(Level.WARNING);
            logger.setUseParentHandlers(false);
            logger.addHandler(new ConsoleHandler() {
                /**
                 * 记录日志
                 * @param log 日志记录
                 */
                public void publish(LogRecord log) {
                	log.setSourceClassName("");
                    super.publish(log);
                }
            });
        }
        return logger;
    }
	
	public static DefaultValues getDefaultValues() {
		// Created on the first call with a no-argument DefaultValues; a later
		// setDefaultValues(null) makes the next get build a fresh one.
		if(defaultValues == null) {
			defaultValues = new DefaultValues();
		}
		return defaultValues;
	}
	
	public static void setDefaultValues(DefaultValues values){
		defaultValues = values;
	}
	
	//读环境有该资源的输入流
	private static InputStream getResourceStream(String name){
		// With no Env set, every manager getter builds an unread manager and caches it.
		Env tmpEnv = getCurrentEnv();
		if(tmpEnv == null){
			return null;
		}
		// Any exception from readResource is swallowed and reported as null, the same result as a
		// missing resource, so callers cannot tell the two apart.
		try{
			InputStream tmpIn = tmpEnv.readResource(name);
            if (tmpIn != null) {
                getLogger().log(Level.INFO, new StringBuffer().append("Load the file \"").append(name).append("\".").toString());
            }
			return tmpIn;
		}catch(Exception e){
			return null;
		}
	}
    
    public static Env getCurrentEnv(){
    	// Returns whatever setCurrentEnv last stored, or null before the first call.
    	return env;
    }
    
    public static void setCurrentEnv(Env tmp) {
    	env = tmp;
    	
    	// 清空经由原env读取填充的相关管理器对象，使得后续操作从新env中读取
    	configManager = null;
    	datasourceManager = null;
    	widgetManager = null;
    	faceManager = null;
    	functionManager = null;
    	privilegeManager = null;
    	scheduleManager = null;
    }
}
