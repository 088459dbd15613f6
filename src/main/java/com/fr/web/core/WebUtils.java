/*
 * Static helpers for the servlet layer: reading request values, repairing CJK text, building URLs,
 * writers and the page template map, detecting the browser, and turning a report path or reportlet
 * list into a ReportTemplate. getHTTPRequestParameter sends every value it finds through
 * decodeText, which relies on isCJKEncoded and isGB2312. createSessionIDParameterMap and
 * parameters4SessionIDInfor read request values through getHTTPRequestParameter. The template map
 * combines URL pieces with a label that getRights derives from decrypted key bytes once and caches
 * in a static field; overflow renders an HTML template with that map.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.privilege.constants.PrivilegeConstants;
import com.fr.report.ReportTemplate;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.core.FArray;
import com.fr.util.Consts;
import com.fr.web.MultiTemplateReportlet;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.ScheduleReportlet;
import com.fr.web.TemplateReportlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebUtils {
	
	public final static int BROWSER_IE_6 = 0;
	public final static int BROWSER_IE_6M = 1;
	public final static int BROWSER_FIREFOX = 2;
	public final static int BROWSER_OPERA = 3;
	public final static int BROWSER_NETSCAPE = 4;
	public final static int BROWSER_SAFARI = 5;
	
	public final static String FILE = "text", IMAGE = "image", OTHER = "other";
	public final static String SUCCESS = "success", FAILURE = "failure";
	
	/**
	 * Matches one bracketed segment such as "[4e2d]", stopping at the first closing bracket, so
	 * brackets never nest.
	 */
	private static Pattern bracketPattern = Pattern.compile("\\[[^\\]]*\\]");
	
	/**
	 * Used with matches(), so a bracket body is valid only if it is exactly 5b, 5d or four hex
	 * digits, in any letter case.
	 */
	private static Pattern textPattern = Pattern.compile("(5b)|(5d)|([0-9a-f]{4})", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Cache for getRights; once it is non-null it is returned as is for the rest of the class's
	 * lifetime.
	 */
	private static String rights;

    
    /**
     * Private so the class is only used through its static methods.
     */
    private WebUtils(){
        
    }

    /**
     * 得到请求的参数
     * @param request 请求
     * @param parameterName 参数的名字
     * @return 参数的值
     */
    public static String getHTTPRequestParameter(HttpServletRequest request,
                                                 String parameterName){
    	// Lookup order is request parameter, then request attribute, then session attribute; the
    	// first non-null wins. getSession() here creates a session if the request has none.
    	Object param = request.getParameter(parameterName);
    	if(param == null){
    		param = request.getAttribute(parameterName);
    		if(param == null){
    			param = request.getSession().getAttribute(parameterName);
    		}
    	}
    	if(param == null){
    		// Only if the plain name found nothing is the name CJK-encoded and the same three
    		// places searched again.
    		String eParameterName = CodeUtils.cjkEncode(parameterName);
    		param = request.getParameter(eParameterName);
    		if(param == null){
    			param = request.getAttribute(eParameterName);
    			if(param == null){
    				param = request.getSession().getAttribute(eParameterName);
    			}
    		}
    	}
    	
    	// Non-string attributes are turned into text by concatenation before decoding, so callers
    	// always get a String or null.
    	return param == null ? null : decodeText("" + param, request);
    }
    
    public static String createRegisterURL(HttpServletRequest request){
    	StringBuffer sb = new StringBuffer();
        sb.append(request.getContextPath());
        sb.append("/").append("Register");
        return sb.toString();
    }

    /**
     * 创建Servlet的URL
     * @return Servlet的URL
     */
    public static String createServletURL(HttpServletRequest request){
        StringBuffer sb = new StringBuffer();
        sb.append(request.getContextPath());
        sb.append("/").append(FRContext.getConfigManager().getServletMapping());
        return sb.toString();
    }

    /**
     * @param response 
     * @return 新建的PrintWriter
     * @throws IOException 
     * 
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException{
        // Uses the server charset from the configuration manager.
        return createPrintWriter(response, FRContext.getConfigManager().getServerCharset());
    }
    
    /**
     * 新建PrintWriter
     * @param response 回应
     * @param charset 字符集
     * @return 新建的PrintWriter
     * @throws IOException 
     * 
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response, String charset) throws IOException{
        PrintWriter writer;
        try{
            // Failures here and in getContentType are ignored so a container that rejects the call
            // still gets a writer.
            response.setCharacterEncoding(charset);
        } catch(Throwable e){
        }
        
        String contentType = null;
        try{
        	contentType = response.getContentType();
        } catch(Throwable e){
        }
        // With no content type, HTML is assumed; an existing type without a charset gets one
        // appended, e.g. "application/json" with UTF-8 becomes "application/json;charset=UTF-8". A
        // type that already names a charset is left unchanged.
        if(StringUtils.isBlank(contentType)){
        	response.setContentType("text/html;charset=" + charset);
        } else if(contentType.indexOf("charset=") == -1){
        	response.setContentType(contentType + ";charset=" + charset);
        }
        
        try{
			writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), charset));
        } catch(UnsupportedEncodingException e){
            FRContext.getLogger().log(Level.INFO, e.getMessage());
            // An unknown charset name falls back to a writer using the platform default encoding
            // instead of failing.
            writer = new PrintWriter(response.getOutputStream());
        }
        return writer;
    }
    
    public static String createResourceURL(HttpServletRequest request, String resource){
    	return createResourceURL(createServletURL(request), resource);
    }

    /**
     * 创建资源URL
     * @param servletURL servletURL
     * @param resource 资源
     * @return 资源的URL
     */
    public static String createResourceURL(String servletURL, String resource){
    	return createResourceURL(servletURL, resource, false);
    }
    
    /**
     * The resource is appended as given, e.g. ("/app/srv", "a.js", true) gives
     * "/app/srv?op=resource&resource=a.js&disabled=true".
     */
    public static String createResourceURL(String servletURL, String resource, boolean disabled){
    	if(disabled){
    		return servletURL + "?op=resource&resource=" + resource + "&disabled=true";
    	}else{
    	    return servletURL + "?op=resource&resource=" + resource;
    	}
    }

    /**
     * 新建Map
     * @param request 请求
     * @return 模版的map
     * 
     */
    public static Map createTemplateMap(HttpServletRequest request){
        Map templateMap = new HashMap();

        templateMap.put("servletURL", createServletURL(request));
        
        StringBuffer sb = new StringBuffer();
        sb.append(request.getScheme());
        sb.append("://");
        sb.append(request.getServerName());
        sb.append(":");
        sb.append(request.getServerPort());
        
        templateMap.put("serverURL", sb);
        templateMap.put("registerURL", createRegisterURL(request));
        templateMap.put("scheme", request.getScheme());
        templateMap.put("serverName", request.getServerName());
        templateMap.put("serverPort", "" + request.getServerPort());
        templateMap.put("contextPath", "" + request.getContextPath());
        // Both entries call getRights, so the first template map built triggers the decode and
        // later maps reuse the cached value.
        templateMap.put("fr_right", getRights());
        templateMap.put("company_project", getStatus());
        
        return templateMap;
    }
    
	private static String getRights(){
		if(rights == null){
			byte[] fkb = FRCoreContext.getBytes();
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			try {
				// Decryption errors are swallowed; the stream is then empty or partial, the JSON
				// parse below fails, and the fallback markup is used.
				RSADecode.decode(fkb, fos);
			} catch (Exception e) {
			}
			try{
				JSONObject fk = new JSONObject(new String(fos.toByteArray(), "UTF-8"));
				// All three checks must pass: the mac address matches this machine, the version
				// equals Consts.getVersion(), and the deadline in milliseconds is still in the
				// future.
				if(fk.has("macaddress") 
						&& BaseCoreUtils.matchMacAddress(fk.getString("macaddress"))
						&& fk.has("version") 
						&& ComparatorUtils.equals(Consts.getVersion(), fk.getString("version"))
						&& fk.has("deadline")
						&& fk.getLong("deadline") > Calendar.getInstance().getTimeInMillis()){
					String url = fk.getString("companyname") + "-" + fk.getString("projectname"); 
					url = StringUtils.isEmpty(url) ? null : url;
					rights = url;
				}
			} catch (Exception e){
			}
			
			if(rights == null){
				// Fallback when the key is missing, invalid or expired; the quotes are
				// backslash-escaped, so the string is meant to be embedded inside a quoted script
				// literal.
				rights = "&nbsp;-&nbsp;<a href=\\'http://www.vendor.example\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>FineReport Software</a>";
			}
		}
		return rights;
	}
	
	private static String getStatus(){
		String status = getRights();
		// Compared against the exact fallback markup from getRights, so any licensed
		// "company-project" text passes through unchanged and only the fallback becomes a short
		// plain label.
		if(status.equals("&nbsp;-&nbsp;<a href=\\'http://www.vendor.example\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>FineReport Software</a>")){
			status = "FineReport";//公司项目
		}
		return status;
	}
    
    private static boolean isCJKEncoded(String text){
    	boolean cjkEncoded = false;
    	// Returns true only if at least one bracket segment exists and every segment passes
    	// textPattern: "[4e2d]ab" is true, "[zz]" and plain "abc" are false.
    	if(text == null) return cjkEncoded;
    	
    	Matcher m = bracketPattern.matcher(text);
    	while(m.find()){
    		cjkEncoded = true;
    		String s = text.substring(m.start() + 1, m.end() - 1);
    		boolean correct = false;
    		Matcher sm = textPattern.matcher(s);
    		if(sm.matches()){
    			correct = true;
    		}
    		if(!correct){
    			return false;
    		}
    	}
    	return cjkEncoded;
    }
    
    /**
     * 解码
     * @param s 文字
     * @param request 请求
     * @return 解码中文
     */
    public static String decodeText(String s, HttpServletRequest request){
    	if(s == null) return s;
    	
		// Bracket-encoded text is decoded first; if cjkDecode throws, the text is treated as not
		// encoded and falls through to the locale check.
		if(isCJKEncoded(s)){
			try{
				return CodeUtils.cjkDecode(s);
			} catch(Exception ex){
				// 如果解码失败, 认为没编码
			}
		}
    	
    	// 处理中文乱码
    	Locale locale = FRContext.getLocale();
    	// Re-decoding is only attempted for Chinese or Japanese locales; for any other locale the
    	// text is returned unchanged.
    	if(Locale.CHINA.equals(locale) || Locale.JAPAN.equals(locale)){
			String encoding = request.getCharacterEncoding();
			if(encoding == null){
    			// Defaults to ISO-8859-1 when the request declares no encoding, so each char maps
    			// back to one raw byte before the UTF-8 decode.
    			encoding = "ISO-8859-1";
    		}
			String name;
			try{
                boolean isCorrect = true;
				name = new String(s.getBytes(encoding), "UTF-8");
                for(int i = 0; i < name.length(); i++){
                	char ch = name.charAt(i);
                    // The UTF-8 result is accepted only if every char above 256 passes isGB2312;
                    // one failing char makes it fall back to GBK or SHIFT_JIS below.
                    if(ch > 256 && !isGB2312(ch)){
                        isCorrect = false;
                        break;
                    }
                }
                if(isCorrect){
                    return name;
                }
				if(Locale.CHINA.equals(locale)){
                    return new String(s.getBytes(encoding), "GBK");
                } else if(Locale.JAPAN.equals(locale)){
                    return new String(s.getBytes(encoding), "SHIFT_JIS");
                } else {
                    return s;
                }
			} catch(UnsupportedEncodingException e){
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                return s;
			}
    	}
    	return s;
    }
    
    /**
     * Encodes the single char in GBK and accepts it only as a two-byte code with lead byte
     * 0x81–0xFE and trail byte 0x40–0xFE; e.g. lead 0xD6, trail 0xD0 passes, while a single-byte
     * or unencodable char fails.
     */
    private static boolean isGB2312(char ch)   {
        byte[] bb;
        try{
            bb = ("" + ch).getBytes("GBK");
        } catch(UnsupportedEncodingException e){
            return false;
        }
        if(bb.length == 2){
            int[] ints = new int[2];
            // Masking with 0xff turns signed bytes into 0–255 so the range checks compare unsigned
            // values.
            ints[0] = bb[0] & 0xff;
            ints[1] = bb[1] & 0xff;
         
            if(ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40 && ints[1] <= 0xFE){
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Overflow
     * @param request 请求
     * @param response 响应
     */
    public static void overflow(HttpServletRequest request, HttpServletResponse response) 
                                              throws IOException{
    	// Renders the overflow page with the same template map as other pages; the writer is
    	// closed, so nothing else can be written to the response afterwards.
    	Map templateMap = createTemplateMap(request);
        PrintWriter writer = createPrintWriter(response);
    	ReportUtils.dealWithTemplate("/com/fr/web/core/overflow.html", writer ,templateMap);
    	writer.flush();
        writer.close();
    }

    /**
     * 从请求参数中得到Map
     * @param request 请求
     * @return 参数名与参数值的Map
     * 
     */
    public static Map createSessionIDParameterMap(HttpServletRequest request) throws Exception{
        Map<String, String> sessionIDParaMap = new HashMap<String, String>();
        Enumeration parameterNamesEnu = request.getParameterNames();
        while(parameterNamesEnu.hasMoreElements()){
            String key = (String)parameterNamesEnu.nextElement();
            // Skips reportlet, format and op in any letter case; every other parameter is stored
            // with its decoded value, and a repeated key keeps one value.
            if(key != null
                    && !"reportlet".equalsIgnoreCase(key)
                    && !"format".equalsIgnoreCase(key)
                    && !"op".equalsIgnoreCase(key)){
                sessionIDParaMap.put(key, getHTTPRequestParameter(request, key));
            }
        }
        return sessionIDParaMap;
    }

    /**
     * 得到客户端浏览器
     * @param request 请求
     * @return 浏览器类型
     * 
     */
    public static int getClientBrowser(HttpServletRequest request) {
    	return getClientBrowser(request.getHeader("user-agent"));
    }

    /**
     * 得到客服端的浏览器
     * @param agent 代理
     * @return 浏览器类型
     * 
     */
    private static int getClientBrowser(String agent) {
        // "User-Agent" 使用的代理软件  
        if (agent == null) {
            // A missing User-Agent is treated the same as an unrecognised one.
            return BROWSER_IE_6M;
        } else if (agent.indexOf("Firefox") >= 0) {
            return BROWSER_FIREFOX;
        } else if (agent.indexOf("Opera") >= 0) {
            return BROWSER_OPERA;
        } else if (agent.indexOf("Safari") >= 0) {
            return BROWSER_SAFARI;
        } else if (agent.indexOf("Netscape") >= 0) {
            return BROWSER_NETSCAPE;
        } else if (agent.indexOf("MSIE 6.0") >= 0) {
            return BROWSER_IE_6;
        } else {
            return BROWSER_IE_6M;
        }
    }
    
    /**
     * 从路径得到Reportlet
     * @param reportPath 报表路径
     * @return 创建的Reportlet
     * 
     */
    public static Reportlet initReportletFromPath(String reportPath)
            throws Exception {
    	Object o = null;
    	// reportPath must be non-null: "schedule" gives a ScheduleReportlet, a path with a slash
    	// or backslash, or ending in .cpt or .fwb in any case, gives a TemplateReportlet, e.g.
    	// "reports/a.cpt".
    	if("schedule".equals(reportPath)){
    		o = new ScheduleReportlet();
    	} else if (reportPath.indexOf("/") != -1
    			|| reportPath.indexOf("\\") != -1
    			|| reportPath.toLowerCase().endsWith(".cpt")
    			|| reportPath.toLowerCase().endsWith(".fwb")) {
    		o = new TemplateReportlet(reportPath);
    	} else {
    		// Any other string is taken as a class name, e.g. "com.x.MyReportlet"; it is
    		// instantiated only if it is a Reportlet type, otherwise the method returns null.
    		Class reportletClass = FRCoreContext.classForName(reportPath);
    		if(reportletClass != null && Reportlet.class.isAssignableFrom(reportletClass)){
    			o = reportletClass.newInstance();
    		}
    	}
    	
    	return o instanceof Reportlet ? (Reportlet) o : null;
    }
    
    /**
     * 把Reportlet转换成报表模版
     * @param reportletName 报表名字
     * @param req 请求
     * @return 转换后的报表模版
     * @throws Exception 
     * 
     */
    public static ReportTemplate reportlet2ReportTemplate(String reportletName,
                                                           ReportletRequest req) throws Exception {
    	try {
	        Reportlet reportlet = initReportletFromPath(reportletName);
	        
			// A null template is turned into a ReportletException, which the catch below wraps
			// again so the message names the path; other exception types pass through unwrapped.
			ReportTemplate template = reportlet.createReport(req);
			if(template == null) {
				throw new ReportletException(Inter.getLocText("EX-Can_not_create_WorkBook_from_Reportlet"));
			}
            
			return template;
    	} catch(ReportletException e){
    		throw new ReportletException("The Report in path:" + reportletName + " " + Inter.getLocText("Error_To_Create_Report_From"), e);
    	}
    }
    
    public static ReportTemplate reportletsinfo2ReportTemplate(String reportletsInfo,
            ShowWorkBookPolicy policy, Map pageStateAttr, ReportletRequest req) throws Exception {
    	try {
    		// Same pattern as reportlet2ReportTemplate, but one MultiTemplateReportlet builds the
    		// report from the whole reportlet list with the given policy and page state.
    		ReportTemplate template = new MultiTemplateReportlet(reportletsInfo, policy, pageStateAttr).createReport(req);
    		if(template == null) {
    			throw new ReportletException(Inter.getLocText("EX-Can_not_create_WorkBook_from_Reportlets"));
    		}
	        
    		return template;
		} catch(ReportletException e){
			throw new ReportletException("The Reportlets:" + reportletsInfo + " " + Inter.getLocText("Error_To_Create_Report_From"), e);
		}
	}
    
    /**
     * 创建注册的标签
     * @param request 请求
     * @return 标签
     */
    public static Tag createRegistrationTag(HttpServletRequest request){
		// Absolutely positioned div 2px from the left and 36px from the bottom, holding a purchase
		// link and a link to the servlet's console_reg operation.
		Tag tag = new Tag("div");
		tag.css("left", "2px");
		tag.css("bottom", "36px");
		tag.css("font", "normal bolder 10pt Arial");
		tag.css("position", "absolute");
		tag.sub(new TextHtml("<a href='http://www.vendor.example' target='_blank'>" 
				+ Inter.getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition")
				+ "</a>---"
				+ "<a href='" + createServletURL(request) + "?op=console_reg' target='_blank'>"
				+ Inter.getLocText("Registration")
				+ "</a>"
		));
		return tag;
    }
    
    /**
     * 获取WEB-INF路径
     * @param servletContext
     * @return String WEB-INF路径
     */
    public static String getWebINFPath(ServletContext servletContext){
        String realPath = servletContext.getRealPath("/");
        if (realPath == null) {
            return null;
        }
        // Adds a separator only when the real path lacks one, e.g. "/opt/app" becomes
        // "/opt/app/WEB-INF/"; null means the container could not map "/" to a file path.
        if(!realPath.endsWith("/") && !realPath.endsWith("\\")){
            realPath += File.separator;
        }
        return realPath + "WEB-INF" + File.separator;
    }
    
    /**
     * 将由SessionIDInfor中取得的参数读入一张map中
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest request){
    	Map map = new HashMap();
    	
    	if(request == null){
    		return map;
    	}
    	
    	// getSession(false) does not create a session; without one only request attributes and
    	// parameters are read.
    	HttpSession session = request.getSession(false);
		if (session != null) {
			Enumeration sessionEnu = session.getAttributeNames();
			while (sessionEnu.hasMoreElements()) {
				Object key = sessionEnu.nextElement();
				// Session values are stored as raw objects under decoded names; request attributes
				// and then parameters are added afterwards, so on a name clash a parameter value
				// overrides an attribute, which overrides a session value.
				map.put(decodeText("" + key, request), session.getAttribute("" + key));
			}
		}

		Enumeration reqAttEnu = request.getAttributeNames();
		while (reqAttEnu.hasMoreElements()) {
			Object key = reqAttEnu.nextElement();
			String name = decodeText("" + key, request);
			try{
				// The undecoded key is used for the lookup, and errors are ignored so one bad
				// entry does not stop the loop.
				map.put(name, getHTTPRequestParameter(request, "" + key));
			} catch (Exception e) {
			}
		}

		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			Object name = e.nextElement();
			String paraName = decodeText("" + name, request);
			try {
				map.put(paraName, getHTTPRequestParameter(request, "" + name));
			} catch (Exception e1) {
			}
		}
		
    	Object parameters = map.get("__parameters__");
		if(parameters instanceof String){
			try{
				// A "__parameters__" JSON string is expanded into the map, overriding existing
				// keys, and then removed; if parsing fails it is logged and the raw string stays
				// in the map.
				map.putAll(JSONUtils.jsonString2Map((String) parameters));
				map.remove("__parameters__");
			} catch(JSONException e){
				FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
			}
		}
		
		//去掉session中的用户信息
		for(int i = 0; i < PrivilegeConstants.FR_AUTHENCATION_ALL.length; i++){
			// Every entry of FR_AUTHENCATION_ALL is removed, whatever its source, before the two
			// values below are re-added from the session only.
			map.remove(PrivilegeConstants.FR_AUTHENCATION_ALL[i]);
		}
		
		if(session != null){
			Object fr_authority = session.getAttribute("fr_authority");
			if(fr_authority != null){
				// The comma-separated authority string becomes an FArray, e.g. "a,b" gives a
				// two-element array of "a" and "b".
				String[] auth = fr_authority.toString().split(",");
				map.put("fr_authority", new FArray(auth));
			}
			
			String fr_username = (String)session.getAttribute("fr_username");
			if(fr_username != null){
				map.put("fr_username", fr_username);
			}
		}
    	return map;
    }

    public static String getOriginalURL(HttpServletRequest req) throws UnsupportedEncodingException {
        if(req == null) {
            return "";
        }
        // getRequestURL leaves out the query string; it is rebuilt from the parameter map, whose
        // iteration order decides the parameter order.
        StringBuffer urlsb = req.getRequestURL();
        boolean isFirstParam = true;//标记是否是第一个参数
        for(Iterator iter = req.getParameterMap().entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            if(isFirstParam) {
                urlsb.append("?");
                isFirstParam = false; 
            }else {
                urlsb.append("&");
            }
            urlsb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8"));
            urlsb.append("=");
            // Only the first value of each parameter is kept and both parts are URL-encoded, e.g.
            // a=1&a=2&b=x y becomes ?a=1&b=x+y.
            urlsb.append(URLEncoder.encode(((Object[]) e.getValue())[0].toString(), "UTF-8"));
        }
        return urlsb.toString();
    }
}
