/*
 * Handles report HTTP requests. init sets up the server environment, configuration and logging,
 * stores an init time in the servlet context, and starts scheduling when tasks exist. GET and POST
 * both go through doGet, which gzip-wraps the response when allowed and passes the request to
 * ReportDispatcher. Dispatch failures are logged and sent to the error handler. destroy stops
 * scheduling under the same condition init used to start it.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONObject;
import com.fr.base.file.ScheduleManager;
import com.fr.util.Consts;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.WebUtils;
import com.fr.web.core.gzip.GZIPResponseWrapper;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表用Servlet.
 *
 */
public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 2204797189775876731L;

    /**
     * Initializes the servlet.
     *
     * @throws ServletException - servlet exception
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        ServletContext _servletContext = getServletContext();

        // A ServerEnv is installed only when no environment exists, so one set earlier is kept.
        if (FRContext.getCurrentEnv() == null) {
            FRContext.setCurrentEnv(new ServerEnv(_servletContext));
        }
        //加载配置
        FRContext.getConfigManager();
        FRContext.getLogger().setLevel(Level.INFO);
        // Stores this servlet instance in the context under its class name.
        _servletContext.setAttribute(getClass().getName(), this);

        //初始化时间
        long initTime = 0L;
        boolean fineversion = false;
        final byte[] bs = FRCoreContext.getBytes();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A decode failure is ignored and leaves baos empty, so the JSON parse below fails and
            // fineversion stays false.
            RSADecode.decode(bs, baos);
        } catch (Exception ignore) {
        }
        try {
            JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
            // All three keys must be present: macaddress must match this machine, version must
            // equal Consts.getVersion(), and deadline (epoch milliseconds) must be later than now.
            if (jo.has("macaddress") && BaseCoreUtils.matchMacAddress(jo.getString("macaddress")) &&
                    jo.has("version") && ComparatorUtils.equals(Consts.getVersion(), jo.getString("version")) &&
                    jo.has("deadline") && jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis()) {
                fineversion = true;
            }
        } catch (Exception ignore) {
        }
        // initTime is 0 when the check passes and the current time in milliseconds otherwise; it
        // is stored under "__initTime_".
        if (fineversion) {
            initTime = 0L;
        } else {
            initTime = System.currentTimeMillis();
        }
        _servletContext.setAttribute("__initTime_", new Long(initTime));

        //启动调度服务
        ScheduleManager sm = FRContext.getScheduleManager();
        // Scheduling starts only when at least one task exists; destroy uses the same test before
        // stopping it.
        if (sm != null && sm.getScheduleTaskCount() > 0) {
            try {
                ScheduleUtils.startSchedule();
            } catch (Exception exc) {
                FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
            }
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        GZIPResponseWrapper _gzipResponse = null;

        //判断是否需要压缩
        try {
            String _encoding = req.getHeader("accept-encoding");
            // Gzip is used only when the config allows it, the request does not pass gzip=false,
            // and Accept-Encoding contains "gzip"; e.g. "gzip, deflate" qualifies.
            if (FRContext.getConfigManager().isSupportGzip() && !"false".equals(req.getParameter("gzip")) &&
                    (null != _encoding && -1 != _encoding.indexOf("gzip"))) {
                //浏览器类型为0或1时不压缩
                int browser = WebUtils.getClientBrowser(req);
                // Browser codes 0 and 1 from WebUtils.getClientBrowser get an uncompressed
                // response.
                if (!(browser == 0 || browser == 1)) {
                    _gzipResponse = new GZIPResponseWrapper(res);
                }
            }

            if (_gzipResponse != null) {
                ReportDispatcher.dealWithRequest(req, _gzipResponse);
            } else {
                ReportDispatcher.dealWithRequest(req, res);
            }

        } catch (Exception exc) {
            // A dispatch exception is logged at SEVERE, then given to the error handler with the
            // unwrapped response rather than the gzip wrapper.
            FRContext.getLogger().log(Level.SEVERE, exc.getMessage(), exc);

            ErrorHandlerHelper.getErrorHandler().error(req, res, exc);
        } finally {
            // The wrapper's finishResponse runs whether dispatch succeeded or threw.
            if (_gzipResponse != null) {
                _gzipResponse.finishResponse();
            }
        }
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @throws IOException      - IO exception
     * @throws ServletException - servlet exception
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST gets exactly the GET handling, including gzip negotiation and error handling.
        doGet(req, res);
    }

    public void destroy() {
        ScheduleManager sm = FRContext.getScheduleManager();
        // the scheduler that init started for the tasks stops with the servlet
        if (sm != null && sm.getScheduleTaskCount() > 0) {
            try {
                ScheduleUtils.stopSchedule();
            } catch (Exception exc) {
                FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
            }
        }
    }
}
