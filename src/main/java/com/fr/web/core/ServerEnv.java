/*
 * A local environment rooted at the web application's WEB-INF path. It reads resources and report
 * templates through the servlet context. Paths given by callers are joined under
 * /WEB-INF/resources or /WEB-INF/reportlets, so they are relative to those folders.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.LocalEnv;
import com.fr.report.ReportTemplate;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ReportletException;

import java.io.InputStream;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv {
    
    /**
     * Set once by the constructor and used for every resource lookup.
     */
    private ServletContext servletContext = null;
    
    public ServerEnv(ServletContext servletContext) {
        super(WebUtils.getWebINFPath(servletContext));
        this.servletContext = servletContext;
    }

    /**
     * getResourceAsStream returns null for a missing resource, so callers must check for null and
     * close the stream they receive.
     */
    public InputStream readResource(String path) {
        return servletContext.getResourceAsStream(
                BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "resources", path})
        );
    }
    
    public boolean isTemplateExist(String filepath) throws Exception {
        if (filepath == null) {
            return false;
        }
    
        // The stream is opened only to test whether the template exists, and it is closed at once.
        InputStream inputStream = servletContext.getResourceAsStream(
               BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", filepath})
        );
        if (inputStream == null) {
            return false;
        }
        inputStream.close();
        return true;

    }

    
    /**
     * A null path returns null without logging. Otherwise the read is timed, and the elapsed
     * milliseconds are logged in the finally block whether the import succeeds or fails.
     */
    public ReportTemplate readTemplate(String filePath) throws Exception, ReportletException{
    	if (filePath == null) {
    		return null;
    	}

    	FRContext.getLogger().info("Start read XML....");   
    	long start = System.currentTimeMillis(); 
        
    	InputStream inputStream = servletContext.getResourceAsStream(
                BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", filePath})
                );
    	try {
            TemplateImporter templateImporter = new TemplateImporter();
            return templateImporter.generate(inputStream);
        } catch (ReportletException e){
            // The rethrown exception carries only the message of the caught one.
            throw new ReportletException(e.getMessage());
        }finally{
            long end = System.currentTimeMillis();
    		FRContext.getLogger().info(new StringBuffer().append("Finish read XML. It takes ").append((end - start)).append("ms").toString());    	
            // The stream is closed on both the success and the failure paths.
            if (inputStream != null) {
                inputStream.close();
            }
    	}
    }

    
    public ServletContext getServletContext() {
        return servletContext;
    }

}
