/*
 * Runs a server-side processor named by the request. For op serverjs_, the class parameter is
 * loaded, checked to implement Processor, created with its no-argument constructor and given the
 * request and response.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.Processor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerJSDealWith {
    
    private ServerJSDealWith() {
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // Any other op is ignored and nothing is written.
        if ("serverjs_".equals(op)){
            dealWithServerJS(req, res);
        }
    }
    
    private static void dealWithServerJS(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String className = WebUtils.getHTTPRequestParameter(req, "class");
        if (className == null){
            return;
        }
        Class cl = null;
        try {
            cl = FRCoreContext.classForName(className);
            // Classes that cannot be loaded or are not Processors are logged as a warning and
            // produce no output.
            if (cl == null || !Processor.class.isAssignableFrom(cl)){
                FRContext.getLogger().warning(className + " is not a " + Processor.class.getName());
                return;
            }
            ((Processor)cl.newInstance()).dealWithOperation(req, res);
        } catch (Exception e) {
            // Any exception from loading, creating or running the processor is logged by message
            // only and not rethrown, so the caller sees a normal return.
            FRContext.getLogger().warning(e.getMessage());
        }
        
    }
}
