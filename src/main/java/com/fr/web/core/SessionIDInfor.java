/*
 * Holds one viewer session's state for a report. That state is the source workbook, the parameters
 * collected for it, a workbook computed from them by a ShowWorkBookPolicy, and the pages cut from
 * that computed book. Request handlers call its methods to render the page template and parameter
 * panel, to serve widget dictionaries, tree nodes and cell presentations as JSON, and to edit,
 * insert, delete and submit form data in the computed book. getWorkBook2Show computes that book on
 * first use from getParameterMap4Execute. clearPageIterator drops it together with the cached
 * pages and page images, so the next call recomputes it. Instances are only built through the
 * nested Gen implementations, which take the template from the classpath, a reportlet path or
 * multi-report info.
 */
package com.fr.web.core;

import com.fr.base.ArrayUtils;
import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.StringUtils;
import com.fr.base.background.Background;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.print.PrintUtils;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.NameWidget;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportTemplate;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.FormException;
import com.fr.report.core.FormReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ExcelImporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.ParameterUI;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.TreeLayerNameSpace;
import com.fr.report.script.core.parser.Ambiguity;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.report.web.ui.CheckBoxGroup;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.RadioGroup;
import com.fr.report.web.ui.TreeEditor;
import com.fr.report.web.ui.Widget;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.HttpServletReportletRequest;
import com.fr.web.ParameterConsts;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class defines the information saved in session.
 */
public final class SessionIDInfor implements Serializable {
	
    private static final long serialVersionUID = -1280663059607778203L;
    private String sessionID;
    private String remoteAddress;
    /**
     * Milliseconds from System.currentTimeMillis, stamped by the constructor and by every later
     * renew call.
     */
    private long lastTime;  
    /**
     * Cached title: getReportletTitle fills it on the first call that finds it blank, so later
     * calls skip the whole lookup chain.
     */
    private String title;
    protected ShowWorkBookPolicy policy;
    
    /**
     * Where the template came from; titleFromReportletPath derives a title from it, and
     * MultiReportletInfo stores it with a "MultiReport:" prefix.
     */
    private String bookPath;
    private WorkBook book;// 报表模板
    /**
     * Raw request parameters; a value may itself be a JSONObject whose entries
     * getParameterMap4Execute lifts to the top level.
     */
    private Map parameterMap4Execute;
    /**
     * Shared by all tree requests of this session: keys are layer numbers as strings ("1", "2",
     * ...) and values are the model of the node at that layer, which formulas read through
     * TreeLayerNameSpace.
     */
    private Map layerMap;// 树形编辑器需要用到的，存储每一层的值
    
    /**
     * Null means not yet computed; only getWorkBook2Show fills it and only clearPageIterator
     * resets it.
     */
    private WorkBook book2Show;// 计算后的报表,每次提交后都不一样。
    
    /**
     * Set by config4ParameterPanel; widget reads it when ftype is "parameter", so the panel must
     * have been built first or such requests return nothing.
     */
    private Report paramSheet; //参数面板
    
    /**
     * Built lazily from the computed book by toPageIterator, released and nulled by
     * clearPageIterator.
     */
    protected PageIterator pageIterator = null;
    
    /**
     * Pages already pulled from pageIterator, in order, so page n sits at index n-1.
     */
    private List reportPageList = new ArrayList();// 用来集成所有的page
    /**
     * Attachment ids registered through addReportPageImage, so clearReportPageImages can remove
     * them from AttachmentDealWith.
     */
    private List reportPageImageList = new ArrayList();// 用来保存所有的报表模块的图片.为了释放
    
    private boolean isGenPDF4Print = false;
    
    /**
     * A WorkBook template is kept as it is and a single Report is wrapped into a new WorkBook; any
     * other template type leaves book null. The final renew call stamps lastTime with the creation
     * time.
     */
    private SessionIDInfor(String sessionID, String remoteAddress, String title, ShowWorkBookPolicy policy, String bookPath, 
    		               ReportTemplate tpl, Map parameterMap4Execute) {
        this.sessionID = sessionID;
        this.remoteAddress = remoteAddress;
        this.title = title;
        this.policy = policy;
        this.layerMap = new HashMap();
       
        this.bookPath = bookPath;
        
        if(tpl instanceof WorkBook) {
            this.book = (WorkBook)tpl;
        } else if(tpl instanceof Report) {
            this.book = WorkBook.createWorkBook((Report)tpl);
        }
        
        this.parameterMap4Execute = parameterMap4Execute;
       
        this.renew();
    }

    public String getSessionID() {
        return this.sessionID;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * 最后使用报表连接的时间.
     */
    public long getLastTime() {
        return this.lastTime;
    }
    
    /**
     * 更新连接的访问时间
     */
    public void renew() {
    	this.lastTime = System.currentTimeMillis();
    }
 
    /**
     * 应用请求传递过来的参数
     */
    public void applySessionIDInforParameters(HttpServletRequest request) {
        // Merges the session-relevant request parameters into the stored map, creating it if
        // absent; a key already present is overwritten by the new request's value.
        Map map = WebUtils.parameters4SessionIDInfor(request);
        
        if(this.parameterMap4Execute == null){
        	 this.parameterMap4Execute =  new HashMap();
        }
        
        this.parameterMap4Execute.putAll(map);
    }   
    
    /**
     * 取得Reportlet的标题,依次从模板、配置文件、模板路径中获取
     */
    public String getReportletTitle() {
    	//从模板中获取标题
    	if(StringUtils.isBlank(title)) {
    		// Sources are tried in order only while title is still blank: the template's sheets,
    		// the server's web attribute, the template path, and finally the localized "Reportlet"
    		// text. The first non-blank result stays in the field.
    		title = titleFromReportlet();
    	}
    	
    	//读配置文件的默认标题
    	if(StringUtils.isBlank(title) && FRContext.getConfigManager().getReportWebAttr() != null) {
    		title = FRContext.getConfigManager().getReportWebAttr().getTitle();
    	}
    	
    	//根据cpt的路径切割
    	if(StringUtils.isBlank(title)){
    		title = titleFromReportletPath();
    	}
    	
    	//标题还为空就默认是 Reportlet
    	if(StringUtils.isBlank(title)) {
    		title = Inter.getLocText("Reportlet");
    	}
    	
    	return title;
    }
    
    //从模板中获取title
    protected String titleFromReportlet() {
    	// Walks the sheets in order and stops at the first one whose web attribute yields a
    	// non-blank title; returns null when none does or the book has no sheets.
    	String str = null;
    	int count = book.getReportCount();
    	for (int i = 0; StringUtils.isBlank(str) && i < count; i++) {
        	Report rpt = book.getReport(i);
        	if (rpt.getReportWebAttr() != null) {
        		str = rpt.getReportWebAttr().getTitle();
        	}
        }
    	return str;
    }
    
    protected String titleFromReportletPath() {
    	// The local title shadows the field. Example: "demo/sales.cpt" loses ".cpt" and everything
    	// up to the last slash, giving "sales". Any path starting with "multireport:" in any
    	// letter case gives "MultiReport", and a null path returns null so the caller tries the
    	// next source.
    	String title = bookPath;
    	if(title == null) {
    		return null;
    	}
    	if(title.toLowerCase().startsWith("multireport:")){
    		title = "MultiReport";
    	}else if(title.toLowerCase().endsWith(".cpt")) {
    		title = title.substring(0, title.length() - 4);
    		
            int index = title.lastIndexOf("/");
            if (index != -1)
                title = title.substring(index + 1);
    		
    	} else {
    		int index = title.lastIndexOf(".");
            if (index != -1)
                title = title.substring(index);
    	}
    	return title;
    }
    
    /**
     * 服务器端的打印机数组
     */
    public String[] getServerPrinterNames(){
    	// Uses the printer from getPrinter, or else from the server's web attribute. If no printer
    	// names result, null or empty, the system's printer names are returned instead.
    	String[] printerNames = null;
    	Printer printer = getPrinter();
    	ConfigManager configManager = FRContext.getConfigManager();
    	if(printer == null) {
    		ReportWebAttr attr = configManager.getReportWebAttr();
    		if(attr != null) {
    			printer = attr.getPrinter();
    		}
    	}
    	
    	if(printer != null){
    		printerNames = printer.getPrinters();
    	}
    	
    	//服务器端无打印机时，仍然采用系统默认打印机
    	if(ArrayUtils.isEmpty(printerNames)) {
    		printerNames = PrintUtils.getSystemPrinterNameArray();
    	}
    	
    	return printerNames;
    }

   
    /**
     * 创建Teplate使用的Map
     */
    public Map context4PageTpl(HttpServletRequest request) {
        // Builds the model for the page template. The request-based map gets charset, session id
        // and title before the link strings are rendered, so CSS and JS source entries can refer
        // to those keys.
        Map map = WebUtils.createTemplateMap(request);
        
        map.put("charset", FRContext.getConfigManager().getServerCharset());     
        map.put("sessionID", this.getSessionID());
        map.put("reportlet_title", this.getReportletTitle());
        map.put("csslink", writeCssLink(map));
        
        map.put("jslink", writeJsLink(map));
        
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        try {
            // The script is rendered from a classpath template with the policy's own map; an
            // IOException is only logged, and whatever was written so far is still used.
            ReportUtils.dealWithTemplate("/com/fr/web/core/js/tpl_script.js", writer, this.policy.map4Tpl(new Repository(request,this)));
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        writer.flush();
        writer.close();
        
        map.put("script", stringWriter.getBuffer());
        
        return map;
    }
    
    /**
     * Each source entry is expanded as a template against the map and written as one link element
     * per line. An entry whose rendering throws is dropped silently and the rest are still
     * written.
     */
    private String writeCssLink(Map map){
    	String[] srcs = this.getImportedCss();
    	StringBuffer sb = new StringBuffer("");
    	for(int i=0; i<srcs.length; i++) {
    		try {
    			String src = TemplateUtils.render(srcs[i], map);
    			sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(src).append("\"></link>").append("\n");
			} catch (Exception e) {
			}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Same scheme as writeCssLink, producing one script element per source line; entries that fail
     * to render are left out.
     */
    private String writeJsLink(Map map){
    	String[] srcs = this.getImportedJs();
    	StringBuffer sb = new StringBuffer("");
    	for(int i=0; i<srcs.length; i++) {
    		try {
    			String src = TemplateUtils.render(srcs[i], map);
        		sb.append("<script type=\"text/javascript\" src=\"");
        		sb.append(src);
        		sb.append("\"></script>").append("\n");	
			} catch (Exception e) {
			}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * 获取需要导入的Css资源
     * <P>
     * 注意: 报表模板与服务器配置中css资源的合集
     * @return css资源
     */
    public String[] getImportedCss() {
        // The HashSet removes entries listed both by the template and by the server config, but it
        // does not keep their order, so the links on the page may come out in any order.
        Set set = new HashSet();
        
        //WorkBook
        set.addAll(Arrays.asList(ReportUtils.getImportedCssFromWorkBook(book)));

        //global
        set.addAll(Arrays.asList(FRContext.getConfigManager().getImportedCss()));
        
        return (String[])set.toArray(new String[set.size()]);
    }
    
    /**
     * 获取需要导入的JS资源
     * <P>
     * 注意: 报表模板与服务器配置中js资源的合集
     * @return js资源
     */
    private String[] getImportedJs() {
        Set set = new HashSet();
        
        set.addAll(Arrays.asList(ReportUtils.getImportedJsFromWorkBook(book)));
       
        //global
        set.addAll(Arrays.asList(FRContext.getConfigManager().getImportedJs()));
        
        return (String[])set.toArray(new String[set.size()]);
    }
    
    /**
     * 生成. 与界前台JS对应的Map. 生成的Map转换成JSON字串
     */
    public JSONObject config4ParameterPanel(HttpServletRequest request) throws JSONException {
        // Returns an empty JSON object when the request has __pi__ set to "false", when there is
        // no parameter attribute, when the window is not to be shown, or when there is no UI or
        // panel. Otherwise it returns the panel's HTML and its display settings.
        JSONObject json = new JSONObject();
        
        // 用户有要求不需要参数界面时，直接回掉
        if (!ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "__pi__"), "false")) {

            ReportParameterAttr parameterAttr = this.getReportParameterAttr();
            if (parameterAttr != null) {
                ParameterUI parameterUI = parameterAttr.getParameterUI();
                // 用户有设置不弹参数界面或者参数面板为空，直接回调
                if (parameterAttr.isShowWindow() && parameterUI != null) {
                    WorkSheet parameterSheet = parameterUI.createParameterPanel(this.book);
                    if (parameterSheet != null) {
						Repository repo = new Repository(request, this);
						Tag tag = HTMLWriterUtils.writeJSReport(parameterSheet, 0, new FormCellWriter(repo, 0, "parameter"), repo);
						
						// Kept so that later widget requests with ftype "parameter" look up cells
						// in this same sheet.
						paramSheet = parameterSheet;
						
	                    json.put("html", tag.toHtml());
	                    json.put("showType", parameterAttr.getWindowPosition());
	                    json.put("alignLocation", parameterAttr.getAlign());
	                    // The window title is only sent for window position 0.
	                    if(parameterAttr.getWindowPosition()==0){
	                    	json.put("paramWindowTitle", parameterAttr.getParameterWindowTitle());
	                    }
	                    json.put("delay", parameterAttr.isDelayPlaying());
	                    json.put("parambg", HTMLWriterUtils.jsonBackground(parameterAttr.getBackground(), new Repository(request,this)));
                    }
                }
            }
        }
        
        return json;
        
    }
     
    /**
     * Flattens JSONObject values into one map, then copies the raw entries on top, so a top-level
     * key beats a nested one. Example: {"p":{"a":1,"b":2},"a":9} yields a=9, b=2 and p still
     * holding its JSONObject. Reserved names in ParameterConsts.ALL are removed last. A fresh map
     * is returned on every call.
     */
    public synchronized Map getParameterMap4Execute() {
    	Map parameterMap = new HashMap();
    	if (this.parameterMap4Execute != null){

    		Set set  = parameterMap4Execute.keySet();
    		Iterator iter = set.iterator();
    		while(iter.hasNext()){
    			String key = (String)iter.next();
    			Object value = parameterMap4Execute.get(key);
    			if(value instanceof JSONObject){
    				Map m = ((JSONObject)value).toMap();
    				Set ss = m.keySet();
    				Iterator it = ss.iterator();
    				while(it.hasNext()){
    					 String k = (String)it.next();
    					 parameterMap.put(k, m.get(k));
    				}	
    			} 
    			
    		}
    		
    		parameterMap.putAll(this.parameterMap4Execute);
    	}
    	
    	for(int i=0; i<ParameterConsts.ALL.length; i++) {
    		if(parameterMap.containsKey(ParameterConsts.ALL[i])) {
    			parameterMap.remove(ParameterConsts.ALL[i]);
    		}
    	}
    	
        return parameterMap;
    }

    /**
     * 计算后用于展示的报表, 首次使用时生成
     */
    private WorkBook getWorkBook2Show() {
    	// Synchronized so that concurrent first calls run policy.show only once; later calls
    	// return the same book until clearPageIterator resets it.
    	synchronized(this) {
    		if (book2Show == null){
        		Map parameterMap = getParameterMap4Execute();
        		book2Show = policy.show(this.bookPath, this.book, parameterMap);
        	}
            return book2Show;
    	}
    }
    
    
    public ReportSettings getReportSettings() {
    	// Read from the template; unlike the getters below it has no server-config fallback.
    	return ReportUtils.getReportSettingsFromWorkBook(this.book);
    }
    
    public Background getBrowserBackground(){
    	// The template's setting comes first; the server's web attribute is used only when the
    	// template has none. The printer and email getters below follow the same order.
    	Background background = ReportUtils.getBrowserBackgroundFromWorkBook(this.book);
    	if(background == null) {
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			background = attr.getBackground();
    		}
    	}
    	
    	return background;
    }
    
    public Printer getPrinter(){
    	Printer printer = ReportUtils.getPrinterFromWorkBook(this.book);
    	if(printer == null) {
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			printer = attr.getPrinter();
    		}
    	}
    	
    	return printer;
    }
    
    public EmailManager getEmailManager(){
    	EmailManager emailManager = ReportUtils.getEmailManagerFromWorkBook(this.book);
    	if(emailManager == null) {
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			emailManager = attr.getEmailManager();
    		}
    	}
    	
    	return emailManager;
    }
    
    public ToolBarManager[] getToolBarManagers4Page(){
    	
    	// Index 0 selects the page-view toolbars, while the form and write variants below use 1
    	// and 2. The fallback order is template, then server config, then the built-in default, so
    	// the result is never null.
    	ToolBarManager[] tbs = ReportUtils.getToolBarFromWorkBook(this.book, 0);
    	
    	if(tbs == null){
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			WebPage webPage = attr.getWebPage();
    			if(webPage != null) {
    				tbs = webPage.getToolBarManagers();
    			}
    		}
    	}
    	
    	if(tbs == null){
    		tbs = new ToolBarManager[] {ToolBarManager.createDefaultToolBar()};
    	}
    	
    	return tbs;
    }

    public ToolBarManager[] getToolBarManagers4Form() {
    	ToolBarManager[] tbs = ReportUtils.getToolBarFromWorkBook(this.book, 1);
    	
    	if(tbs == null){
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			WebForm webForm = attr.getWebForm();
    			if(webForm != null) {
    				tbs = webForm.getToolBarManagers();
    			}
    		}
    	}
    	
    	if(tbs == null){
    		tbs = new ToolBarManager[] {ToolBarManager.createDefaultFormToolBar()};
    	}
    	return tbs;
    }
    
    public ToolBarManager[] getToolBarManagers4Write() {
    	ToolBarManager[] tbs = ReportUtils.getToolBarFromWorkBook(this.book, 2);
    	
        if(tbs == null){
    		ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
    		if(attr != null) {
    			WebWrite webWrite = attr.getWebWrite();
    			if(webWrite != null) {
    				tbs = webWrite.getToolBarManagers();
    			}
    		}
    	}
    	
    	if(tbs == null){
    		tbs = new ToolBarManager[] {ToolBarManager.createDefaultWriteToolBar()};
    	}
    	return tbs;
    }
    
    /**
     * 把报表执行的结果的值验证公式返回给前台了，前台用js验证有没有通过验证公式
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @exception Exception 函数中出现异常会抛出异常
     */
    public void checkValueVerify(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// Recalculates every form sheet of the computed book and collects its failing value
    	// verifiers as JSON. Nothing is written to the response when there are none.
    	JSONArray array = null;
    	
    	int num = getWorkBook2Show().getReportCount();
    	for (int i = 0; i < num; i++) {
    		Report rpt = getWorkBook2Show().getReport(i);
    		if (rpt instanceof FormReport) {
    			// Recalculating with the current parameters first makes the verifiers check
    			// up-to-date cell values.
    			rpt.recalculate(rpt.prepare4Recalculate(getParameterMap4Execute()));
    			ValueVerifier[] vs = ((FormReport)rpt).checkValueVerifiers();
    			for (int j = 0; j < vs.length; j++) {
    				ValueVerifier v = vs[j];
    				int type = v.getType();
    				// Entries of type 0 are skipped. Type 1 carries the verifier's own message,
    				// type 2 the localized parse-error text, and any other type only the formula.
    				if (type == 0) {
    					continue;
    				}
    				if (array == null) {
    					array = new JSONArray();
    				}
    				JSONObject ob = new JSONObject();
					array.put(ob);
					// Drops the first character of the formula content before sending it.
					ob.put("formula", v.getFormula().getContent().substring(1));
					if (type == 1) {
						ob.put("message", v.getMessage());
					} else if (type == 2) {
						ob.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
					}
    			}
    		}
    	}
    	
    	if (array != null && array.length() > 0) {
    		PrintWriter writer = WebUtils.createPrintWriter(response);
    		array.write(writer);
    		writer.flush();
            writer.close();
    	}
    }
    
    /**
     * 导入Excel数据
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws Exception 函数中出现异常会抛出异常
     */
	public void importExcelData(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Parses the multipart upload and uses only the first file; with no files it returns
		// without writing anything.
		ServletContext application = request.getSession().getServletContext();
		SmartUpload smartUpload = new SmartUpload();
		smartUpload.initialize(application, request, response);
		smartUpload.upload();
		SmartFiles files = smartUpload.getFiles();
		if (files.getSize() == 0) {
			return;
		}
		SmartFile smartFile = files.getFile(0);
		String contentType = smartFile.getContentType();
		PrintWriter writer = WebUtils.createPrintWriter(response);
		// Requires a non-blank content type and a name ending in ".xls". The match is
		// case-sensitive, so "DATA.XLS" gets "typewrong".
		if (!StringUtils.isBlank(contentType) && smartFile.getFileName().endsWith(".xls")) {
			InputStream is = new ByteArrayInputStream(smartFile.getBytes());
			try {
				// Imports into the computed book with the current parameters. Any exception
				// becomes the reply "wrong", and the finally block closes the writer and stream in
				// both cases.
				ExcelImporter.importExcel2Book(getWorkBook2Show(), is, getParameterMap4Execute());
				writer.write("success");
			} catch (Exception e) {
				writer.write("wrong");
			} finally {
				writer.flush();
				writer.close();
				is.close();
			}
		} else {
			writer.write("typewrong");
			writer.flush();
			writer.close();
		}
	}

    /**
     * 有几张页签
     */
    public int getReportCount(){
    	// Counts the sheets of the template, not of the computed book.
    	return book.getReportCount();
    }
    
    /**
     * 获取第几张报表的报表名
     * @param index 第几张报表的下标
     */
    public String getReportName(int index){
    	return book.getReportName(index);
    }
    
    /**
     * 获取第几张报表的模板
     * @param index 第几张报表的下标
     */
    public Report getReport(int index){
    	return book.getReport(index);
    }
    
    /**
     * 获取第几张报表，已经计算好数据的
     * @param index 第几张报表的下标
     */
    public Report getReport2Show(int index){
    	// Unlike getReport, this triggers the computation on first use and returns the computed
    	// sheet.
    	return getWorkBook2Show().getReport(index);
    }
    
    
    /**
     * 获取页面所属报表的下标, 找不到时返回-1
     */
    public int getPageOwnerIndex(ReportPage page) {
        // Compares by identity against the computed book's sheets; returns -1 for a null page or
        // one whose source sheet is not among them.
        if (getWorkBook2Show() == null || page == null)
            return -1;

        Report report = page.getSourceReport();
        for (int i = 0, size = getWorkBook2Show().getReportCount(); i < size; i++) {
            if (getWorkBook2Show().getReport(i) == report)
                return i;
        }

        return -1;
    }
    
    protected ReportParameterAttr getReportParameterAttr(){   	
        return ReportUtils.getReportParameterAttrFromWorkBook(this.book);  
    }


    public Object getParameterValue(String key) {
    	// Reads the raw map, so nested JSONObject entries are not flattened here and reserved
    	// names are not removed.
    	return parameterMap4Execute != null ? parameterMap4Execute.get(key) : null;
    }
    
    /**
     * 返回Report, 不计算过的
     */
    public WorkBook getWorkBook() {
    	return this.book;
    }
    
    /**
     * 取得分页迭代器, 没有时生成
     */
    private PageIterator toPageIterator() {
    	// Uses the computed book, so calling this may trigger its computation.
    	if (pageIterator == null) {
    		pageIterator = getWorkBook2Show().generateReportPageIterator();
    	}
    	return pageIterator;
    }
    
    /**
     * 修改报表中单元格数据
     */
    public void modifyCellElementValue(String reportletContent) throws Exception{
    	// Parses the UTF-8 content with TemplateImporter, expecting a WorkBook. Sheets are matched
    	// to the computed book by position, and each cell's value is copied to the cell at the
    	// same column and row, creating that cell when missing.
    	InputStream inputStream = new ByteArrayInputStream(reportletContent.getBytes("UTF-8"));
        TemplateImporter importer = new TemplateImporter();
        WorkBook wb = (WorkBook)importer.generate(inputStream);
        
        WorkBook showbook = getWorkBook2Show();
        int count = wb.getReportCount();
        for(int i=0; i<count; i++){
        	Report report = wb.getReport(i);
        	Report sbreport = showbook.getReport(i);
        	
        	Iterator it = report.cellIterator();
        	while(it.hasNext()) {
        		CellElement cel = (CellElement)(it.next());
        		CellElement sbcel = sbreport.getCellElement(cel.getColumn(), cel.getRow());
        		if(sbcel == null) {
        			sbcel = new DefaultCellElement(cel.getColumn(), cel.getRow());
        			sbreport.addCellElement(sbcel, false);//复制的话，就不考虑添加后继承了
        		}
        		
        		//仅第一次修改记录修改之前的值，后续就不修改了
        		if(sbcel.getAttribute(CellElementAttribute.ORIGINAL) == null) {
        			sbcel.setAttribute(CellElementAttribute.ORIGINAL, sbcel.getValue());
        		}
        		
        		// The value is overwritten on every call, while ORIGINAL keeps the value from
        		// before the first change.
        		sbcel.setValue(cel.getValue());
        	}
        }
    	
    }    
   
    /**
     * 根据单元格上的控件, 以JSON数组形式输出其数据字典的数据
     * @param request 请求对象
     * @param response 返回对象
     */
    public void widget(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String idx = WebUtils.getHTTPRequestParameter(request, "location");
    	String type = WebUtils.getHTTPRequestParameter(request, "ftype");
    	
        // The location parameter is JSON such as {"reportIndex":0,"column":2,"row":5}; a missing
        // key makes getInt throw.
        JSONObject json = new JSONObject(idx);
        int i = json.getInt("reportIndex");
        int column = json.getInt("column");
        int row = json.getInt("row");
        
        Report report = null;
        // Without ftype the cell comes from the computed book and out-of-range indexes return
        // quietly. With "parameter" it comes from paramSheet. Any other ftype leaves report null
        // and returns with no output.
        if(type == null) {
        	WorkBook book = getWorkBook2Show();
	        if (i < 0 || book.getReportCount() <= i || column < 0 || row < 0){
	            return;
	        }
	        report = book.getReport(i);
        } else if("parameter".equals(type)) {
        	report = paramSheet;
        }
        
        if(report == null) {
        	return;
        }
        
		CellElement cell = report.getCellElement(column, row);
        if (cell == null) {
            return;
        }
        Widget widget = cell.getWidget();
        
        if (widget == null) {
            return;
        }
        
        if (widget instanceof NameWidget) {
            // A named widget is swapped for its configured definition when usePreWidget holds.
            // Otherwise it becomes null, so the reply is an empty array and a severe message is
            // logged.
            widget = usePreWidget ? FRContext.getWidgetManager().getWidgetConfig(((NameWidget)widget).getName()).toWidget() : null;
            if (!usePreWidget) {
            	FRContext.getLogger().log(Level.SEVERE, "This edition cannot support pre-widget, please buy other editions!");
            }
        }
        
        JSONArray jsonArray = new JSONArray();
        // Combo boxes, checkbox groups and radio groups list their dictionaries, and tree editors
        // build tree nodes. Any other widget type replies with "[]".
        if (widget instanceof ComboBox) {
        	boolean isRemoveRepeat = ((ComboBox)widget).isRemoveRepeat();
            jsonArray = loadMvListData(((ComboBox)widget).getDictionary(), report, request, cell, isRemoveRepeat);
        } else if (widget instanceof CheckBoxGroup) {
        	boolean isRemoveRepeat = ((CheckBoxGroup)widget).isRemoveRepeat();
            jsonArray = loadMvListData(((CheckBoxGroup)widget).getDictionary(), report, request, cell, isRemoveRepeat);
        } else if (widget instanceof RadioGroup) {
        	boolean isRemoveRepeat = ((RadioGroup)widget).isRemoveRepeat();
            jsonArray = loadMvListData(((RadioGroup)widget).getDictionary(), report, request, cell, isRemoveRepeat);
        } else if (widget instanceof TreeEditor) {
        	jsonArray = loadTreeData((TreeEditor)widget, report, request, cell);  
        }
                
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(CodeUtils.jsonEncode(jsonArray));
        writer.flush();
        writer.close();
    }
   
    private JSONArray loadTreeData(TreeEditor treeEditor, Report report, HttpServletRequest request, CellElement cell) throws Exception{
        // A fresh static calculator bound to the report. Ajax trees load one layer per request,
        // while other trees are built whole in a single reply.
        Calculator calculator = Calculator.createStaticCalculator();
        calculator.setCurrentReport(report);
        if(treeEditor.getTreeAttr().isAjax()){
            return loadAjaxTreeData(treeEditor, report, calculator, request, cell);
        }else{
            return loadDirectTreeData(treeEditor, report, calculator, request);
        }
    }
    
    private JSONArray loadDirectTreeData(TreeEditor treeEditor, Report report, Calculator calculator, HttpServletRequest request)  throws Exception{
        JSONArray jsonArray = new JSONArray();
        TreeNodeAttr[] treeNodeAttrs = treeEditor.getTreeNodeAttr();
        List list = new ArrayList();
        // Parameters are pushed before the dependence values from the request, so both are visible
        // to dictionary formulas.
        calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap4Execute));
        calculator.pushNameSpace(new DependenceNameSpace(WebUtils.getHTTPRequestParameter(request,"dependence")));
        JSONArray jsonNodes = JQNode.QNode.createTreeNode(generatedTreeData(treeNodeAttrs, list, calculator));
        return jsonNodes;
    }
    
    private List generatedTreeData(TreeNodeAttr[] treeNodeAttrs, List list, Calculator calculator)  throws Exception{
        // Root nodes get parent id "0", and list collects every node in depth-first order.
        traversalTreeData("0", 0, treeNodeAttrs, list, calculator);
        return list;
    }
    
    /**
     * 节点的id是按照节点在整个树的位置定位的   形如：1-1-2-3
     * */
    
    private void traversalTreeData(String parentId, int depth, TreeNodeAttr[] treeNodeAttrs, List list,Calculator calculator) throws Exception{
        // Recursion ends once every layer in treeNodeAttrs has been visited, so the tree is at
        // most that many levels deep.
        if(depth == treeNodeAttrs.length){
            return;
        }
        int num = 1;
        Dictionary dic = treeNodeAttrs[depth].getDictionary();
       
        dic.reset();
        Iterator iter = dic.entrys(calculator);
        Condition condition = dic.getCondition();
        while(iter.hasNext()){
        	
            Dictionary.MV mv = (Dictionary.MV)iter.next();
            Object model = mv.getModel();
            // Records this entry's model for its layer before the condition and deeper layers are
            // evaluated, so child formulas see their parent's value.
            layerMap.put(depth + 1 + "", model);
            // 树每层的值变量
        	calculator.pushNameSpace(new TreeLayerNameSpace(layerMap));
            Object view = mv.getView();
            
            // Only entries that pass the condition are numbered, so ids stay contiguous. Example:
            // the third passing child of node "1-2" gets id "1-2-3".
            if(condition == null || condition.eval(model, calculator)){
                Object textValue = null;
                String nodeId = "";
                if(depth == 0){
                    nodeId = "" + num;
                }else {
                    nodeId = parentId + "-" + num;
                }
                
                JQNode.QNode qnode = new JQNode.QNode(nodeId, parentId, toJSONString(model), toJSONString(view));
                list.add(qnode);
                
                // Descends right away, so each node's subtree is appended to the list directly
                // after the node.
                traversalTreeData(nodeId, depth + 1, treeNodeAttrs, list,calculator);
                num ++;
            }
        }
    }
    
    private JSONArray loadAjaxTreeData(TreeEditor treeEditor, Report report,  Calculator calculator, HttpServletRequest request, CellElement cell) throws Exception {
        JSONArray jsonArray = new JSONArray();
        
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        String text = WebUtils.getHTTPRequestParameter(request, "text");
        String value = WebUtils.getHTTPRequestParameter(request, "value");
        String checkstate = WebUtils.getHTTPRequestParameter(request, "checkstate");
        
        int layer = 0;
        
        if(id != null) {
            // The layer equals the number of dash-separated parts in the id. Example: id "1-2"
            // gives layer 2, so its children come from treeNodeAttrs[2]. With no id, the layer is
            // 0 and the root layer is returned.
            layer = id.split("-").length;
            
        } 
       
        if(value != null) {
        	
        	// Stores the clicked node's value under its own layer number, which the child
        	// dictionary can read as that layer's variable.
        	layerMap.put(layer + "", value);
        	// 树每层的值变量
        	calculator.pushNameSpace(new TreeLayerNameSpace(layerMap));
            
        }
        jsonArray = loadTreeNode(treeEditor, id, layer, calculator, request, cell,treeEditor.isRemoveRepeat());
        return jsonArray;        
    }
    
    private JSONArray loadTreeNode(TreeEditor treeEditor, String id, int layer, Calculator calculator, HttpServletRequest request, CellElement cell, boolean isRemoveRepeat) throws Exception {
    	JSONArray jsonArray = new JSONArray();
    	if (treeEditor.getTreeNodeAttr() == null) {
    		return jsonArray;
    	}
    	// Precondition: layer must be smaller than the number of configured layers, or this index
    	// is out of bounds.
    	TreeNodeAttr treeNodeAttr = treeEditor.getTreeNodeAttr()[layer];
    	List list = new ArrayList();
    	produceTreeNode(treeNodeAttr, id, layer, list,calculator, request, cell,isRemoveRepeat, treeEditor.getTreeNodeAttr().length);
        jsonArray = JQNode.toJSONArray(list);
        // The calculator is released once the nodes are built.
        calculator.release();
    	return jsonArray;
    }
    
    private void produceTreeNode(TreeNodeAttr treeNodeAttr, String id, int layer, List list, Calculator calculator, HttpServletRequest request, CellElement cell,boolean isRemoveRepeat, int maxDepth) throws Exception{
    	calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap4Execute));
    	calculator.pushNameSpace(new DependenceNameSpace(WebUtils.getHTTPRequestParameter(request,"dependence")));
    	

        // The dictionary is reset before each listing so that entrys starts from the beginning.
        treeNodeAttr.getDictionary().reset();
        Iterator iter = treeNodeAttr.getDictionary().entrys(calculator);
        Condition condition = treeNodeAttr.getDictionary().getCondition();
        
        int num = 1;
        //为支持去除重复节点而增加的list
        List tempList = new ArrayList();
        while(iter.hasNext()){
            Dictionary.MV mv = (Dictionary.MV)iter.next();
            Object model = mv.getModel();
            // 树每层的值变量
        	layerMap.put(layer + 1 + "", model);

            Object view = mv.getView();
            
            boolean flag = true;
            
            if (condition != null) {
            	flag = condition.eval(model, calculator);
            }

            
            if(flag){
                Object textValue = null;
                String nodeId = "";
                if(layer == 0){
                    nodeId = "" + num;
                }else {
                    nodeId = id + "-" + num;
                }
                // Duplicates are found through MV equality. num still advances for a skipped
                // duplicate, so ids can have gaps: entries A, A, B give ids 1 and 3.
                if(isRemoveRepeat){
                	if(!tempList.contains(mv)){
                		 // The last flag is true when a deeper layer exists. Example: with 3
                		 // layers, nodes at layer 2 get false, since 3 == 2+1.
                		 JQNode  jqNode = new JQNode(nodeId, toJSONString(model), toJSONString(view), maxDepth != layer + 1);
                         list.add(jqNode);
                         tempList.add(mv);
                	}
                }else{
                	JQNode  jqNode = new JQNode(nodeId, toJSONString(model), toJSONString(view), maxDepth != layer + 1);
                    list.add(jqNode);
                }
                num ++;
            }
        }
    }
    
	private JSONArray loadMvListData(Dictionary dic, Report report,
			HttpServletRequest request, CellElement cell,boolean isRemoveRepeat) throws Exception {
		// A null dictionary yields an empty array. Each entry becomes {"value": model, "text":
		// view}, both converted to strings by Utils.objectToString.
		JSONArray listArray = new JSONArray();

		if (dic == null)
			return listArray;
		
		// 网页下的select
		Calculator calculator = Calculator.createStaticCalculator();
        calculator.setCurrentReport(report);
        calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap4Execute));
        calculator.pushNameSpace(new DependenceNameSpace(WebUtils.getHTTPRequestParameter(request,"dependence")));
        
        dic.reset();
		Iterator iter = dic.entrys(calculator);
		
		List tempList = new ArrayList();
		while (iter.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) iter.next();
			// With isRemoveRepeat set, an entry equal to one already listed is skipped; otherwise
			// every entry is kept in dictionary order.
			if(isRemoveRepeat) {
				if(!tempList.contains(mv)) {
					//隐藏值、显示值
					listArray.put(new JSONObject()
							.put("value", Utils.objectToString(mv.getModel()))
							.put("text", Utils.objectToString(mv.getView())));					
					
					tempList.add(mv);
				}
			} else {
				//隐藏值、显示值
				listArray.put(new JSONObject()
						.put("value", Utils.objectToString(mv.getModel()))
						.put("text", Utils.objectToString(mv.getView())));
			}
		}
		
		calculator.release();
		return listArray;
	}

	
    /**
     * Numbers go through JSONObject.numberToString, so that 2.0 becomes "2" as in JSON output;
     * everything else uses toString.
     */
    private String toJSONString(Object obj) throws Exception {
		if( obj instanceof Number) {
			return JSONObject.numberToString((Number)obj);
		} else {
			return obj.toString();
		}
        
    }
        
    /**
     * Runs the cell's Present on a client value and replies with the result as JSON. Bad indexes,
     * a missing cell or a missing Present end the request with no output.
     */
    public void present(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
        WorkBook book = getWorkBook2Show();
        // 加载单元格展现模式数据
        int rptIdx = StringUtils.stringToInt(
                WebUtils.getHTTPRequestParameter(request, "rptIdx")
                , -1);
        int col = StringUtils.stringToInt(
                WebUtils.getHTTPRequestParameter(request, "col")
                , -1);
        int row = StringUtils.stringToInt(
                WebUtils.getHTTPRequestParameter(request, "row")
                , -1);
        if (rptIdx < 0 || book.getReportCount() <= rptIdx || col < 0 || row < 0){
            return;
        }
        Report report = book.getReport(rptIdx);
        CellElement cell = report.getCellElement(col, row);
        if (cell == null) {
            return;
        }
        Present p = cell.getPresent();
        if (p == null) {
            return;
        }
        
        Calculator c = Calculator.createStaticCalculator();
        c.setCurrentReport(report);
        c.setCurrentColumnRow(ColumnRow.valueOf(col, row));
        
        String value = WebUtils.getHTTPRequestParameter(request, "value");
        
        // The incoming value is JSON-decoded first, and the calculator is positioned on the
        // requested cell so relative formulas resolve there.
        Object result = p.present(CodeUtils.jsonDecode(value), c);
        
        c.release();
        
        if (result instanceof Image || result instanceof Painter) {
        	// Image-like results are drawn at the cell's full merged size. Example: a cell at row
        	// 2 with row span 2 is as high as rows 2 and 3 together.
        	int h = 0;
        	for (int touch = cell.getRow(), touchE = cell.getRow() + cell.getRowSpan(); touch < touchE; touch++) {
        		h += report.getRowHeight(touch);
        	}
        	int w = 0;
        	for (int touch = cell.getColumn(), touchE = cell.getColumn() + cell.getColumnSpan(); touch < touchE; touch++) {
        		w += report.getColumnWidth(touch);
        	}
            // The rendered image becomes an attachment, and the client receives only its id and
            // type to fetch it separately.
            Attachment p2Att = AttachmentDealWith.addAttachment(CellUtils.value2Image(result, cell.getStyle(), w, h));
            result = new JSONObject().put("attach_id", p2Att.getID()).put("attach_type", p2Att.getType());
        }
        
        // A null result sends nothing.
        if(result != null) {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.print(CodeUtils.jsonEncode(result));
            writer.flush();
            writer.close();
        }
    }
    
    public void smartDeleteRecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Expects reportIndex, ocolumn, orow, ccolumn and crow as integers; a missing or
        // non-numeric value makes parseInt throw before anything is written.
        int report_idx = Integer.parseInt(WebUtils
                .getHTTPRequestParameter(request, "reportIndex"));
        int ocol = Integer.parseInt(request.getParameter("ocolumn"));
        int orow = Integer.parseInt(request.getParameter("orow"));
        int lcol = Integer.parseInt(request.getParameter("ccolumn"));
        int lrow = Integer.parseInt(request.getParameter("crow"));

        Report report = getWorkBook2Show().getReport(report_idx);
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
        JSONObject JO = new JSONObject();
        // For a sheet that is not a FormReport, the reply is the empty object "{}". A
        // FormException is reported under "exception" instead of being thrown.
        if (report instanceof FormReport){
	        try {
	            ((FormReport)report).deleteData(
	                    ColumnRow.valueOf(ocol, orow), 
	                    ColumnRow.valueOf(lcol, lrow));
	        } catch (FormException fce) {
	            JO.put("exception", fce.getMessage());
	        }
        }
        
        JO.write(pw);

        pw.flush();
        pw.close();
    }
    
    public void simpleDeleteRecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int report_idx = Integer.parseInt(WebUtils
                .getHTTPRequestParameter(request, "reportIndex"));
        // Needs only the single cell given by scolumn and srow.
        int scol = Integer.parseInt(request.getParameter("scolumn"));
        int srow = Integer.parseInt(request.getParameter("srow"));
        
        Report report = getWorkBook2Show().getReport(report_idx);
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
        JSONObject JO = new JSONObject();
        if (report instanceof FormReport){
	        try {
	            ((FormReport)report).simpleDeleteData(
	                    ColumnRow.valueOf(scol, srow));
	        } catch (FormException fce) {
	            JO.put("exception", fce.getMessage());
	        }
        }
        
        JO.write(pw);
        pw.flush();
        pw.close();
    }
    
    public void smartUnDeleteRecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int report_idx = Integer.parseInt(WebUtils
                .getHTTPRequestParameter(request, "reportIndex"));
        // Reads column and row without the "c" or "s" prefixes used by the delete handlers.
        int col = Integer.parseInt(request.getParameter("column"));
        int row = Integer.parseInt(request.getParameter("row"));
        
        Report report = getWorkBook2Show().getReport(report_idx);
        
        PrintWriter pw = WebUtils.createPrintWriter(response);

        JSONObject JO = new JSONObject();
        if (report instanceof FormReport){
	        try {
	            ((FormReport)report).unDeleteData(
	                    ColumnRow.valueOf(col, row));
	        } catch (FormException fce) {
	            JO.put("exception", fce.getMessage());
	        }
        }
        JO.write(pw);
        pw.flush();
        pw.close();
    }
    
    public void insertRecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
        smartInsertRecord(request, response, false);
    }
    
    public void simpleInsertRecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	smartInsertRecord(request, response, true);
    }
    
    /**
     * The simple form reads scolumn and srow. The other form reads ocolumn, orow, ccolumn and
     * crow, and the unused coordinates stay 0.
     */
    public void smartInsertRecord(HttpServletRequest request, HttpServletResponse response, boolean simpleInsert) throws Exception {
        int ocol = 0, orow = 0, lcol = 0, lrow = 0, scol = 0, srow = 0;
    	if (simpleInsert) {
        	scol = Integer.parseInt(request.getParameter("scolumn"));
        	srow = Integer.parseInt(request.getParameter("srow"));
        } else {
	    	ocol = Integer.parseInt(request.getParameter("ocolumn"));
	        orow = Integer.parseInt(request.getParameter("orow"));
	        lcol = Integer.parseInt(request.getParameter("ccolumn"));
	        lrow = Integer.parseInt(request.getParameter("crow"));
    	}
        int report_idx = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
        
        // Boolean.valueOf gives true only for "true" in any letter case; a missing parameter gives
        // false.
        boolean beforePoint = Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "beforePoint"));
        int count = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "count"));
                
        Report report = getWorkBook2Show().getReport(report_idx);
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
        
        JSONObject JO = new JSONObject();
        if (report instanceof FormReport){
            try {
            	ColumnRow cr = null;
            	if (simpleInsert) {
            		cr = ((FormReport)report).simpleAppendData(ColumnRow.valueOf(scol, srow), beforePoint, count);
            	} else {
            		cr = ((FormReport)report).appendData(ColumnRow.valueOf(ocol, orow), 
                				ColumnRow.valueOf(lcol, lrow), beforePoint, count);
            	}
            	
            	// The sheet is recalculated after inserting so that formulas include the new
            	// records.
            	report.recalculate(report.prepare4Recalculate(getParameterMap4Execute()));
                JSONObject jsonOB = new JSONObject();

                // "fec" tells the client which cell the insert returned.
                jsonOB.put("col", cr.column);
                jsonOB.put("row", cr.row);                     
                
                JO.put("fec", jsonOB);
            } catch (Exception e) {
                JO.put("exception", e.getMessage());
            }
        }         
        JO.write(pw);
            
        pw.flush();
        pw.close();
    }
    
    /**
     * 提交表单
     */
    public int submit()throws FormException {
    	// Submits the computed book, so all edits, inserts and deletes made through this session
    	// are what get written.
    	return getWorkBook2Show().submit();
    }
    
    /**
     * 清空PageIterator
     */
    public synchronized void clearPageIterator() {
        // Empties the page cache, removes the page image attachments, releases the iterator, and
        // forgets the computed book, so the next access recomputes everything with the current
        // parameters.
        if (reportPageList != null) {
            reportPageList.clear();
        }

        clearReportPageImages();
        if (pageIterator != null) {
            pageIterator.release();
            pageIterator = null;
        }
        
        book2Show = null;
    }
    
    public ReportPage[] allPages(){
    	// Creates the iterator, then asks for page Integer.MAX_VALUE, which pulls every remaining
    	// page into the list.
    	toPageIterator();        
    	getReportPage(Integer.MAX_VALUE);    	
        
    	return (ReportPage[])reportPageList.toArray(new ReportPage[reportPageList.size()]);        
    }
    
    /**
     * 取得第pageNumber页
     */
    public ReportPage getReportPage(int pageNumber){
    	// Page numbers start at 1, and anything smaller returns null.
    	if (pageNumber < 1){
    		return null;
    	}
    	toPageIterator();
        // When the iterator knows its size, every page is pulled at once.
        if (pageIterator.sizePredictable()) {
            while(pageIterator.hasNext()) {
                reportPageList.add(pageIterator.next());
            }
        } else {
        	// 只生成到所需的页为止
        	while (pageNumber + 1L >= reportPageList.size() && pageIterator.hasNext()) {
        		// Otherwise pages are pulled until the list holds pageNumber+2 entries, or the
        		// iterator runs dry. Example: for page 3 the loop stops at 5 pages. The 1L keeps
        		// pageNumber+1 from overflowing when allPages passes Integer.MAX_VALUE.
        		reportPageList.add(pageIterator.next());
        	}
        }
        
        if (reportPageList.size() == 0) {
        	return null;
        } 
        
        // A number past the end is clamped to the last page, which is how allPages ends up on the
        // final page.
        if (pageNumber > reportPageList.size()) {
        	pageNumber = reportPageList.size();
        }

        ReportPage page = (ReportPage)reportPageList.get(pageNumber-1);
        page.setCurrentPageNumber(pageNumber);
        // The total is known when the size is predictable or the iterator is exhausted; otherwise
        // -1 is set to mean not yet known.
        if (pageIterator.sizePredictable()) {
        	page.getPageInfo().setTotalPages(reportPageList.size());
        } else if (!pageIterator.hasNext()) {
        	page.getPageInfo().setTotalPages(reportPageList.size());
        } else {
        	page.getPageInfo().setTotalPages(-1);
        }

        return page;
    }
    
    public void exportToExcel(OutputStream out, Exporter exporter) throws Exception {
        exporter.export(out, getWorkBook2Show());
    }
    
    public String addReportPageImage(Image image){
    	// Tracking the id lets clearReportPageImages remove the attachment when the pages are
    	// dropped.
    	Attachment att = AttachmentDealWith.addAttachment(image);
    	reportPageImageList.add(att.getID());
    	return att.getID();
    }
    
    /**
     * 销毁ReportPageImage保存的东西
     */
    public void clearReportPageImages() {
    	// Removes every tracked attachment from AttachmentDealWith, then forgets the ids.
    	int count = reportPageImageList.size();
    	
    	for(int i=0; i<count; i++){
    		AttachmentDealWith.removeAttachment((String)reportPageImageList.get(i));
    	}
    	
    	reportPageImageList.clear();
    }
    
    /**
     * 清空ReportPage.
     */
    public synchronized void clearReportPage() {
        // Unlike clearPageIterator, this does not call release on the iterator and keeps the
        // computed book, so the next page request rebuilds pages from the same computed book.
        if (reportPageList != null) {
            reportPageList.clear();
        }
        clearReportPageImages();
        pageIterator = null;
    }
    
    /**
     * 释放分页及计算后的报表.
     */
    public synchronized void release() {
        // Same as clearPageIterator.
        this.clearPageIterator();
    }

	public boolean isGenPDF4Print() {
		return isGenPDF4Print;
	}

	public void setGenPDF4Print(boolean isGenPDF4Print) {
		this.isGenPDF4Print = isGenPDF4Print;
	}


    /**
     * Ensures the report has its own ReportSettings, creating and attaching one even when rs is
     * null. With rs given, only orientation, page order, paper size and margin are copied.
     */
    private static void resetReportSettings(Report report, ReportSettings rs) {
    	if (report == null){
    		return;
    	}
    	
    	ReportSettings reportSettings = ReportUtils.getReportSettings(report);
    	if (reportSettings == null){
    		reportSettings = new ReportSettings();
    		ReportUtils.setReportSettings(report, reportSettings);
    	}
    	
    	if(rs == null) {
    		return;
    	}
    	
    	reportSettings.setOrientation(rs.getOrientation());
    	reportSettings.setPageOrder(rs.getPageOrder());
    	reportSettings.setPaperSize(rs.getPaperSize());
    	reportSettings.setMargin(rs.getMargin());
    }
    
    //对照产品是否支持预控件
    private static boolean usePreWidget = true;
    static {
    	// Decodes the bytes from FRCoreContext and parses them as UTF-8 JSON. usePreWidget becomes
    	// false only when that JSON parses and one of its macaddress, version, deadline or edition
    	// checks fails.
    	usePreWidget = true;
    	
        //检查支持预控件
        byte[] bts = FRCoreContext.getBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
			RSADecode.decode(bts, baos);
		} catch (Exception e) {
		}
        
        try {
			JSONObject json = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
			if(json.has("macaddress") && BaseCoreUtils.matchMacAddress(json.getString("macaddress"))
					&& json.has("version") && ComparatorUtils.equals(Consts.getVersion(), json.getString("version"))
					&& json.has("deadline") && json.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
					&& json.has("edition") && json.getInt("edition") <= 3){
				usePreWidget = true;
			}else{
				usePreWidget = false;
			}
		} catch (Exception e) {
		}
    }  
    
    /**
     * Builds a session object from the request data. Each implementation chooses where the
     * template comes from.
     */
    public interface Gen {
        SessionIDInfor gen(String sessionID, String remoteAddress, String title, ShowWorkBookPolicy policy, HttpServletRequest request, Map parameterMap) throws Exception;
    }
    
    /**
     * 嵌入的模板
     */
    public static class EmbeddedTpl implements Gen {
        
    	private String tplPath;
        private ShowWorkBookPolicy policy;
        private Map parameterMap;        
        
        public EmbeddedTpl(String tplPath, ShowWorkBookPolicy policy) {
            // Uses an empty extra parameter map.
            this(tplPath, policy, new HashMap());
        }
        
        public EmbeddedTpl(String tplPath, ShowWorkBookPolicy policy, Map parameterMap) {
            this.tplPath = tplPath;
            this.policy = policy;    
            this.parameterMap = parameterMap;
        }
        
        /**
         * Shared by all instances and loaded on the first gen call.
         */
        private static Class sessionDealWithClass = null;
        
        public SessionIDInfor gen(String sessionID, String remoteAddress, String title, ShowWorkBookPolicy policy, HttpServletRequest request, Map parameterMap) throws Exception {
        	
        	if (sessionDealWithClass == null) {
        		sessionDealWithClass = SessionIDInfor.loadClass("com.fr.web.core.SessionDealWith");
        	}
        	
        	// The path is resolved as a classpath resource relative to that class.
        	InputStream tplcontent = sessionDealWithClass.getResourceAsStream(this.tplPath);
        	// Adds the constructor's parameters into the caller's map, so the caller's own map
        	// object is changed and keys set here win.
        	parameterMap.putAll(this.parameterMap);
        	// Uses the template path as both title and book path, and this object's own policy.
        	// The title and policy passed to gen are not used.
        	SessionIDInfor infor = new SessionIDInfor(sessionID, 
        			      remoteAddress, 
        			      this.tplPath, 
        			      this.policy,
        			      this.tplPath, 
        			      new TemplateImporter().generate(tplcontent), 
        			      parameterMap);
        	
        	// The stream is closed only after TemplateImporter has read the whole template.
        	tplcontent.close();
        	
        	return infor;
        }
    }
    
    /**
     * 通过文件路径获得
     */
    public static class ReportletPath implements Gen {
        
        private String reportletPath;
        
        public ReportletPath(String reportletPath) {
            this.reportletPath = reportletPath;                                         
        }
        
        public SessionIDInfor gen(String sessionID, String remoteAddress, String title, ShowWorkBookPolicy policy, HttpServletRequest request, Map parameterMap) throws Exception {
        	// Loads the template through WebUtils from the stored path, with the request wrapped
        	// as a reportlet request.
        	SessionIDInfor infor = new SessionIDInfor(sessionID, 
        			                     remoteAddress,  
        			                     title,  
        			                     policy,
        			                     this.reportletPath, 
        			                     WebUtils.reportlet2ReportTemplate(this.reportletPath, new HttpServletReportletRequest(request)), 
        			                     parameterMap);
        	return infor;
        }
        
    }
    
    /**
     * 通过多报表内容获得
     */
    public static class MultiReportletInfo implements Gen {
        
        private String reportletsInfo;
        
        public MultiReportletInfo(String reportletsInfo) {
            this.reportletsInfo = reportletsInfo;                                                
        }
        
        public SessionIDInfor gen(String sessionID, String remoteAddress, String title, ShowWorkBookPolicy policy, HttpServletRequest request, Map parameterMap) throws Exception {
        	// The combined template is built with the given policy, but the session itself uses
        	// NoExecute. The "MultiReport:" prefix makes titleFromReportletPath return
        	// "MultiReport".
        	SessionIDInfor infor = new SessionIDInfor(sessionID, 
                    remoteAddress,  
                    title,  
                    new ShowWorkBookPolicy.NoExecute(),
                    "MultiReport:" + this.reportletsInfo, 
                    WebUtils.reportletsinfo2ReportTemplate(this.reportletsInfo, policy, parameterMap, new HttpServletReportletRequest(request)), 
                    parameterMap);
            
            return infor;
        }
        
    }
    
    /**
     * 依赖空间, 获取treeindex的当前层值
     * 
     */
    
    private static class DependenceNameSpace extends AbstractNameSpace {
    	
    	/**
    	 * Stays null when the dependence text is blank, is not a JSON object, or fails to parse;
    	 * lookups then fall through to the parent class.
    	 */
    	private JSONObject depJson;
    	
    	private DependenceNameSpace(String dependence) {
    	   	if(StringUtils.isNotBlank(dependence)) {
        		try{
        			Object o = CodeUtils.jsonDecode(dependence);
        			if(o instanceof JSONObject) {
        				 depJson = (JSONObject)o;
        			}
        		}catch(JSONException e){
        			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        		}
        	}
    	}
    	
    	/**
    	 * Looks up a cell reference, name or string under its plain name or with a "$" prefix.
    	 * Example: with {"$A1":5}, asking for "A1" fails on get("A1") and then returns 5 from
    	 * "$A1".
    	 */
    	public Object getVariable(Object name, Calculator calculator) {
    		if(depJson != null) {
	    		if(name instanceof ColumnRowRange || name instanceof Ambiguity || name instanceof String) {
	    			String str = name.toString();
	    			 if (depJson.has(str) || depJson.has("$" + str)) {
	    			    	try {
	    			    		return depJson.get(str);
	    					} catch (JSONException e) {
	    						try {
	    							return depJson.get("$" + str);
	    						} catch (JSONException e1) {
	    							FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	    						}    					
	    					}
	    			    }
	    		}
    		}
    		// Reached when there is no dependence JSON, the name type does not match, or neither
    		// key exists.
    		return super.getVariable(name, calculator);
    	}
    }
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so the failure need not be
     * declared by callers.
     */
    static Class loadClass(String packageName) {
    	try {
    		return Class.forName(packageName);
    	} catch (ClassNotFoundException cnfe) {
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }
}
