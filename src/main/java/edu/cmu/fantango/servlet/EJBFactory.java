package edu.cmu.fantango.servlet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up EJB homes in the server's naming context. A name of the form java:ejb/x is read as
 * the web module's EJB reference java:comp/env/ejb/x, declared in WEB-INF/web.xml.
 */
public class EJBFactory
{
    public static Object getEJBHome(String JNDIName) throws NamingException
    {
        Context ctx = new InitialContext();
        return ctx.lookup("java:comp/env/" + JNDIName.substring("java:".length()));
    }
}
