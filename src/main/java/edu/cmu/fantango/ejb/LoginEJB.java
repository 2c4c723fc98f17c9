/*
 * Session bean that authenticates a customer. Init names the two request parameters and defaults
 * the destination to the home page, and InitParams takes the username and password in that order.
 * process looks the user up, then checks the password, and sets the destination and error message
 * for each outcome. getSessionAttributes returns the attribute name and username to store in the
 * session, and getGoto and getError reflect the last process call.
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;
import edu.cmu.fantango.util.PasswordHash;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class LoginEJB implements SessionBean 
{
    private SessionContext m_ctx = null;

    private String s_Username;
    private String s_Password;

    /**
     * Names of the request parameters, in the order InitParams expects their values.
     */
    private String s_Parameters[];
    private String s_Error;
    /**
     * Destination page; Init sets the success page, and every path through process overwrites it.
     */
    private String s_Goto;
    
    private static final String s_GotoSuccess = "/index.jsp";
    private static final String s_GotoFailure = "/Login.jsp";
    
    private static final String s_Table = "FT_CUSTOMER";
    
    public void Login() 
    {
    }
    
    public void Init() throws RemoteException 
    {
	System.out.println("::LoginEJB:: (Init)");

	//in parameters
	s_Parameters = new String[2];
	s_Parameters[0] = "username";
	s_Parameters[1] = "password";

	//defaults
	s_Goto = s_GotoSuccess;
	// The error text defaults to an HTML non-breaking space until process fails.
	s_Error = "&nbsp;";
    }

    public void InitParams(String[] params) throws RemoteException 
    {
	System.out.println("::LoginEJB:: (InitParams)");
	
	//get parameters
	s_Username = params[0];
	// Needs at least two values: index 0 is the username and index 1 the password as entered,
	// which is hashed later in process.
	s_Password = params[1];
    }

    //parameters: username
    private String getUsernameCheck() 
    {
	System.out.println("::LoginEJB:: (getUsernameCheck)");

	return (new StringBuffer().
		append("SELECT * FROM ").
		append("FanTango").
		append(".").
		append(s_Table).
		append(" WHERE Username = ?")).toString();
    }
    
    //parameters: username, password hash
    private String getPasswordCheck() 
    {
	System.out.println("::LoginEJB:: (getPasswordCheck)");
	
	// Adds the password condition to the username query, so the placeholders are the username,
	// then the password hash.
	return (new StringBuffer().
		append(getUsernameCheck()).
		append(" AND Password = ?")).toString();
    }
    
    public String getError() throws RemoteException 
    {
	System.out.println((new StringBuffer().
			    append("::LoginEJB:: (getError) ").
			    append(s_Error)).toString());
	return s_Error;
    }
    
    public String getGoto() throws RemoteException 
    {
	System.out.println((new StringBuffer().
			    append("::LoginEJB:: (getGoto) ").
			    append(s_Goto)).toString());

	return s_Goto;
    }
    
    public String[] getParameters() throws RemoteException
    {
	System.out.println("::LoginEJB:: (getParameters)");
	
	return s_Parameters;
    }
    
    public String[] getSessionAttributes() throws RemoteException
    {
	System.out.println("::LoginEJB:: (getSessionAttributes)");

	// Returns a name/value pair: "userloggedin", the session attribute name that CancelEJB lists,
	// with the username as its value. Before InitParams runs, that value is null.
	String retSession[] = new String[2];
	retSession[0] = "userloggedin";
	retSession[1] = s_Username;

	return retSession;
    }
    
    public boolean process() throws RemoteException 
    {
	System.out.println("::LoginEJB:: (process) Begin.");
	
	Connection conn = null;
	Statement stmt = null;
	ResultSet result = null;

	ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",
                                                     Locale.getDefault());

	System.out.println("::LoginEJB:: (process) Starting Datasource access.");

	try
	{
	    conn = DBUtil.getDBConnection();

	    PreparedStatement usernameCheck = conn.prepareStatement(getUsernameCheck());
	    stmt = usernameCheck;
	    usernameCheck.setString(1, s_Username);
	    result = usernameCheck.executeQuery();
	    System.out.println("::LoginEJB:: (process) Username query executed.");

	    // A row for the username must exist before the password check, because that row's stored
	    // Password value is needed for hashing.
	    if (result.next()) 
	    {
		System.out.println("::LoginEJB:: (process) Username exists.");
		String stored = result.getString("Password");
		DBUtil.closeResultSet(result);
		DBUtil.closeStatement(stmt);
		
		PreparedStatement passwordCheck = conn.prepareStatement(getPasswordCheck());
		stmt = passwordCheck;
		passwordCheck.setString(1, s_Username);
		// PasswordHash.hash receives the entered password and the stored value, and its result
		// must equal the stored Password column for this second query to return a row.
		passwordCheck.setString(2, PasswordHash.hash(s_Password, stored));
		result = passwordCheck.executeQuery();
		System.out.println("::LoginEJB:: (process) Password query executed.");

		if (result.next()) 
		{
		    //username and password match
		    System.out.println("::LoginEJB:: (process) Password correct.");

		    s_Goto = s_GotoSuccess;

		    return true;
		} 
		else 
		{
		    //incorrect password
		    System.out.println("::LoginEJB:: (process) Password incorrect.");

		    s_Goto = s_GotoFailure;
		    // The bundle keys "invalid_passl" and "invalid_userl" keep a wrong password apart from
		    // an unknown username.
		    s_Error = rb.getString("invalid_passl");

		    return false;
		}
	    } 
	    else 
	    {
		//username does not exist
		System.out.println("::LoginEJB:: (process) Username does not exist.");
		
		s_Goto = s_GotoFailure;
		s_Error = rb.getString("invalid_userl");

		return false;
	    }
	}
	catch(Exception e)
	{
	    // Any exception, including a bundle key that cannot be found, falls through to the
	    // undefined-error result below.
	    e.printStackTrace();
	}
	finally
	{   	
	    // Also runs after each return inside try, releasing the connection and the last statement
	    // and result set.
	    DBUtil.closeConnection(conn);
	    DBUtil.closeStatement(stmt);
	    DBUtil.closeResultSet(result);
	}
	
	System.out.println("::LoginEJB:: (process) Undefined error.");

	s_Goto = s_GotoFailure;
	s_Error = "Undefined error.";

	return false;
    }

    /**
     * Required method of Session EJB
     */
    public void setSessionContext(SessionContext ctx) 
    {
        this.m_ctx = ctx;
    }

    /**
     * Required method of Session EJB
     */
    public void ejbCreate() throws RemoteException, CreateException 
    {
        System.out.println((new StringBuffer().
			    append("ejbCreate() on obj ").
			    append(this)).toString());
    }

    /**
     * Required method of Session EJB
     */
    public void ejbRemove() 
    {
        System.out.println((new StringBuffer().
			    append("ejbRemove() on obj ").
			    append(this)).toString());
    }

    /**
     * Required method of Session EJB
     */
    public void ejbActivate() 
    {
        System.out.println((new StringBuffer().
			    append("ejbActivate() on obj ").
			    append(this)).toString());
    }

    /**
     * Required method of Session EJB
     */
    public void ejbPassivate() 
    {
        System.out.println((new StringBuffer().
			    append("ejbPassivate() on obj ").
			    append(this)).toString());
    }
}
