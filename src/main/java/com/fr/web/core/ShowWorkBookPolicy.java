package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.file.CacheManager;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.report.web.event.Listener;
import com.fr.util.Consts;
import com.fr.web.Repository;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The policy of showing WorkBook on the page.
 */
public abstract class ShowWorkBookPolicy implements Serializable, Cloneable{

	/**
	 * Starts true and is only ever cleared by the static block below. While it is true,
	 * Execute.show may serve cached results.
	 */
	private static boolean shareAvailable = true;

    static{
        // Any failure while decoding is ignored. The buffer then stays empty or partial, JSON
        // parsing fails below, and shareAvailable keeps its default.
        byte[] bytes = FRCoreContext.getBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            RSADecode.decode(bytes, baos);
        } catch (Exception e2) {

        }

        // Caching is switched off only when all four keys are present and match: a matching MAC
        // address, a version equal to Consts.getVersion(), a deadline (epoch milliseconds) later
        // than now, and an edition above 1. Any missing key or parse error leaves the flag
        // unchanged.
        try{
            JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
            if (jo.has("macaddress") && BaseCoreUtils.matchMacAddress(jo.getString("macaddress"))
                    && jo.has("version") && ComparatorUtils.equals(Consts.getVersion(), jo.getString("version"))
                    && jo.has("deadline") && jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
                    && jo.has("edition") && jo.getInt("edition") > 1) {
                shareAvailable = false;
            }
        }catch(Exception ex) {

        }
    }
    /**
     * Normal page mode. With "__cache__" set to "true", executed books are shared through the CPT
     * cache, keyed by session and parameters. With "__layer__" set to "true", sheets run as layer reports.
     */
    public static final class Execute extends ShowWorkBookPolicy{

        /**
         * Execute the work book, reusing a cached result when requested.
         *
         * @param sessionID the ID of the session
         * @param workBook  the work book
         * @param parameterMap the parameter map
         * @return the showing report
         */
        public WorkBook show(String sessionID, WorkBook workBook, Map parameterMap) {
            // Every branch below assigns this, either from the cache or by executing the book.
            WorkBook wb = null;
            // The parameter must be exactly the string "true". Boolean TRUE or "TRUE" skips the
            // cache.
            if (shareAvailable && "true".equals(parameterMap.get("__cache__"))){
                // The key combines sessionID and the parameter map, so equal parameters in another
                // session do not share a result.
                CacheManager.BookKey key = new CacheManager.BookKey(sessionID, parameterMap);
                wb = FRContext.getCacheManager().getFromCPT(key);
                if (wb == null){
                    // The first caller for a key registers a lock object and computes the book.
                    // Later callers for the same key go to the else branch and wait on that
                    // object.
                    Object owned = null;
                    synchronized (lock_map) {
                        if (lock_map.get(key) == null){
                            owned = new Object();
                            lock_map.put(key, owned);
                        }
                    }
                    if (owned != null){
                        // If execute throws, the lock entry is still removed and waiters are
                        // notified, and they then execute the book themselves.
                        try {
                            wb = (WorkBook)workBook.execute(parameterMap);
                            // The result is stored before notifyAll, so woken waiters can read it
                            // from the cache.
                            FRContext.getCacheManager().putToCPT(key, wb);
                        } finally {
                            // The lock kept from the put above is used. Removal and notification
                            // happen together under it, so a caller arriving later misses the
                            // entry and runs its own cache lookup and execution.
                            synchronized (owned) {
                                lock_map.remove(key);
                                owned.notifyAll();
                            }
                        }
                    } else {
                        try {
                            // The owner may have finished between the get check and this get. In
                            // that case lock is null and the cache is read straight away.
                            Object lock = lock_map.get(key);
                            if (lock != null) {
                                synchronized (lock) {
                                    // The wait repeats until the owner has removed this lock, so
                                    // a spurious wakeup does not fall through early.
                                    while (lock_map.get(key) == lock) {
                                        lock.wait();
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A null here means the owner failed or the entry is gone, so the book
                        // is executed here.
                        wb = FRContext.getCacheManager().getFromCPT(key);
                        if (wb == null) {
                            wb = (WorkBook)workBook.execute(parameterMap);
                        }
                    }
                }
            }else if ("true".equals(parameterMap.get("__layer__"))){
                wb = (WorkBook)workBook.execute4View(parameterMap);
            }else{
                wb = (WorkBook)workBook.execute(parameterMap);
            }
            return wb;
        }

        public ToolBarManager[] toolbarManagers(Repository rep){
            return rep.getSessionIDInfor().getToolBarManagers4Page();
        }

        public String panelType() {
            return "page";
        }

        /**
         * Adds the WebPage listeners, if any, to the base config, taken from the first report's
         * web attributes.
         */
        public JSONObject panelConfig(Repository rep){
            JSONObject panelConfig = super.panelConfig(rep);
            // Only report 0 is consulted. Its settings apply to the whole book.
            ReportWebAttr wa = rep.getSessionIDInfor().getReport(0).getReportWebAttr();

            if(wa == null ){
                // With no report-level attributes, the server-wide configuration is used.
                wa = FRContext.getConfigManager().getReportWebAttr();
            }
            if (wa != null && wa.getWebPage()!= null){//如果设置了有效的Page
                WebPage webPage = wa.getWebPage();
                // Created lazily, so "listeners" is only written when there is at least one
                // listener.
                JSONArray ja = null;
                for (int i = 0, len = webPage.getListenerSize(); i < len; i++) {
                    Listener listener = webPage.getListener(i);
                    try{
                        if (ja == null){
                            ja = new JSONArray();
                        }
                        ja.put(listener.createJSONConfig(rep));
                    }catch (JSONException e){
                        // A listener that fails to serialize is logged and skipped, and the rest
                        // are still added.
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                if (ja != null){
                    try{
                        panelConfig.put("listeners", ja);
                    }catch (JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
            }
            return panelConfig;
        }
        /**
         * Maps a cache key to the monitor that waiters block on while the first caller executes.
         * Keys must implement equals and hashCode consistently with CacheManager.BookKey.
         */
        public static final Map lock_map = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Fill-in (write) mode. It is never cached and always runs execute4Write.
     */
    public static final class Execute4Write extends ShowWorkBookPolicy {

        /**
         * Show the report for writing.
         *
         * @param sessionID the ID of the session
         * @param workBook  the work book
         * @param parameterMap the parameter map
         * @return the showing report
         */
        public WorkBook show(String sessionID, WorkBook workBook, Map parameterMap) {
            return (WorkBook)workBook.execute4Write(parameterMap);
        }

        public ToolBarManager[] toolbarManagers(Repository rep){
        	return rep.getSessionIDInfor().getToolBarManagers4Write();
        }

        public String panelType() {
            return "write";
        }
        /**
         * Same listener handling as Execute, plus the optional write-only keys.
         */
        public JSONObject panelConfig(Repository rep){
            JSONObject jo = super.panelConfig(rep);
            ReportWebAttr wa = rep.getSessionIDInfor().getReport(0).getReportWebAttr();

            if(wa == null ){
                wa = FRContext.getConfigManager().getReportWebAttr();
            }
            if (wa != null && wa.getWebWrite()!= null){//如果设置了有效的Write
                WebWrite webWrite = wa.getWebWrite();
                JSONArray ja = null;
                for (int i = 0, len = webWrite.getListenerSize(); i < len; i++){
                    Listener listener = webWrite.getListener(i);
                    try{
                        if (ja == null){
                            ja = new JSONArray();
                        }
                        ja.put(listener.createJSONConfig(rep));
                    }catch(JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                if (ja != null){
                    try{
                        jo.put("listeners", ja);
                    }catch(JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                // The check is on getSelectedColor, but the value written comes from getColor.
                if (webWrite.getSelectedColor() != null){
                    try{
                        jo.put("selectedColor", webWrite.getColor());
                    }catch(JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                // The key is written only when the option is true. Clients must treat an absent
                // key as false.
                if (webWrite.isShowValue()){
                    try{
                        jo.put("showValue", true);
                    }catch(JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                // An empty CSS path is omitted rather than sent as "".
                if (!StringUtils.isEmpty(webWrite.getCssPath())){
                    try{
                        jo.put("cssPath", webWrite.getCssPath());
                    }catch(JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
            }
            return jo;
        }
    }

    /**
     * Form mode. It executes the same way as write mode but uses the form toolbars and WebForm
     * listeners.
     */
    public static final class Execute4Form extends ShowWorkBookPolicy {

        /**
         * Show the report for collecting data.
         *
         * @param sessionID the ID of the session
         * @param workBook  the work book
         * @param parameterMap the parameter map
         * @return the showing report
         */
        public WorkBook show(String sessionID, WorkBook workBook, Map parameterMap) {
            return (WorkBook)workBook.execute4Write(parameterMap);
        }

        public ToolBarManager[] toolbarManagers(Repository rep){
        	return rep.getSessionIDInfor().getToolBarManagers4Form();
        }

        public String panelType() {
            return "form";
        }

        public JSONObject panelConfig(Repository rep){
            JSONObject panelConfig = super.panelConfig(rep);
            ReportWebAttr wa = rep.getSessionIDInfor().getReport(0).getReportWebAttr();

            if(wa == null ){
                wa = FRContext.getConfigManager().getReportWebAttr();
            }
            if (wa != null && wa.getWebForm()!= null){//如果设置了有效的Form
                WebForm webForm = wa.getWebForm();
                JSONArray ja = null;
                for (int i = 0, len = webForm.getListenerSize(); i < len; i++) {
                    Listener listener = webForm.getListener(i);
                    try{
                        if (ja == null){
                            ja = new JSONArray();
                        }
                        ja.put(listener.createJSONConfig(rep));
                    }catch (JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                if (ja != null){
                    try{
                        panelConfig.put("listeners", ja);
                    }catch (JSONException e){
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
            }
            return panelConfig;
        }
    }

    /**
     * Shows the template unexecuted. The clone keeps callers from changing the given book.
     */
    public static final class NoExecute extends ShowWorkBookPolicy{

        /**
         * Show a copy of the report without executing it.
         *
         * @param sessionID the ID of the session
         * @param workBook  the work book
         * @param parameterMap the parameter map
         * @return the showing report
         */
        public WorkBook show(String sessionID, WorkBook workBook, Map parameterMap) {
            try{
                return (WorkBook)workBook.clone();
            }catch (CloneNotSupportedException ex){
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                // If cloning fails, the original instance is returned and is shared with the
                // caller.
                return workBook;
            }
        }

        public ToolBarManager[] toolbarManagers(Repository rep){
            // A null result means no toolbars. map4Tpl then emits an empty array.
            return null;
        }

        public String panelType() {
            return "page";
        }

    }

    /**
     * Show the work book.
     *
     * @param sessionID the ID of the session
     * @param workBook  the work book
     * @param parameterMap the parameter map
     * @return the showing report
     */
    public abstract WorkBook show(String sessionID,
                                  WorkBook workBook, Map parameterMap);

    /**
     * Fills the template context with the session ID, panel type and config, parameter-panel flag
     * and toolbar JSON.
     */
    public Map map4Tpl(Repository rep){
    	Map root = rep.checkoutTplContext();

        SessionIDInfor si = rep.getSessionIDInfor();

        //是否是debug
        boolean debug = si.getParameterValue("__isdebug__") != null;


        root.put("sessionID", si.getSessionID());
        root.put("panel_type", this.panelType());

        JSONObject panelcfg = this.panelConfig(rep);
       	String panel_config = null;
        try{
        	// The "__isdebug__" parameter needs only to be present, whatever its value. Its
        	// presence selects 4-space indented JSON.
        	if (debug){//缩进输出
        		panel_config = panelcfg.toString(4);
        	}else{
        		panel_config = panelcfg.toString();
        	}
        }catch(JSONException e){
        	// If indented output fails, the compact form is used, so panel_config is never left
        	// null.
        	panel_config = panelcfg.toString();
        }
        root.put("panel_config", panel_config);

        // Stored as the string "true" or "false", not as a Boolean.
        root.put("__pi__", rep.isShowParameterPanel() + "");

        ToolBarManager[] tbs = this.toolbarManagers(rep);
        JSONArray arrays = new JSONArray();
        // The null check inside the loop condition handles modes without toolbars.
        for (int i = 0; tbs != null && i < tbs.length; i++) {
        	arrays.put(tbs[i].toJSONConfig(rep));
        }
        String toolbar_conf = null;
        try{
        	if (debug){//缩进输出
        		toolbar_conf = arrays.toString(4);
        	}else{
        		toolbar_conf = arrays.toString();
        	}
        }catch(JSONException e){
        	toolbar_conf = arrays.toString();
        }

        root.put("toolbar_conf", toolbar_conf);

        return root;
    }


    public abstract String panelType();

    /**
     * The base is an empty object. Subclasses extend it, and it must never be null because map4Tpl
     * calls toString on it.
     */
    public JSONObject panelConfig(Repository rep){
        JSONObject panelConfig = new JSONObject();
        return panelConfig;
    }

    /**
     * 返回对应该模式的toolbarmanager
     * @return toolbarmanager数组
     */
    public abstract ToolBarManager[] toolbarManagers(Repository rep);
}
