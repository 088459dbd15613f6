package com.fr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WriteDealWith;

/**
 * Without licence bytes the checks keep the values their code gives: the servlet runs in its
 * seven-day mode, and the flags of ReportDispatcher, WriteDealWith and VT4FR keep their first values.
 */
public class LicenceTest {
    private static Object staticField(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // The flags are private static fields, so they are read through reflection.
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void noLicenceKeepsTheUnlicensedValues() throws Exception {
        assertEquals(0, FRCoreContext.getBytes().length);
        try {
            // Empty bytes decode to nothing, so the decoder throws.
            RSADecode.decode(FRCoreContext.getBytes(), new ByteArrayOutputStream());
            fail("nothing is decoded");
        } catch (Exception expected) {
        }
        assertTrue(VT4FR.isSupportE() && VT4FR.isSupportP() && VT4FR.isSupportS() && VT4FR.isSupportD() && VT4FR.isSupportB());
        // empty data is no JSON, so the flags keep their first values
        assertTrue(((Boolean) staticField(ReportDispatcher.class, "flashPrintable")).booleanValue());
        assertTrue(((Boolean) staticField(WriteDealWith.class, "supportWrite")).booleanValue());

        long before = System.currentTimeMillis();
        WebappServer.start("licence-webapp", new String[0]);
        try {
            // The attribute is set when the webapp starts, so it falls between before and now.
            long initTime = ((Long) WebappServer.context.getServletContext().getAttribute("__initTime_")).longValue();
            // the seven days are counted from the start
            assertTrue(initTime >= before && initTime <= System.currentTimeMillis());
        } finally {
            // Stopping in finally keeps a failed check from leaving the server running.
            WebappServer.stop();
        }
    }
}
