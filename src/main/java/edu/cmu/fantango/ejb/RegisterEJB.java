/*
 * Registers a new customer, keeping all state in instance fields between remote calls. Init sets
 * the parameter names, the default page and a blank error; InitParams then stores five values in
 * the order getParameters gives. process looks the username up in FT_CUSTOMER and, only when no
 * row matches, inserts a new row. Afterwards getGoto, getError and getSessionAttributes report the
 * outcome. Init must run before getParameters, and InitParams before process or
 * getSessionAttributes.
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;
import edu.cmu.fantango.util.PasswordHash;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

//-----------------------------------------------------------------------------
public class RegisterEJB implements SessionBean
{
    /**
     * Set by the container through setSessionContext.
     */
    private SessionContext m_ctx = null;

    // The following are used for inner operations:
    //--------------------------------------------------------------

    // Internal representation of FT_CUSTOMER
    private String s_Username, s_Password, s_FName, s_LName, s_Email;
    //The parameters required to process a registration request
    private String [] s_Parameters;
    //The error found during in processing. Valid only when process returns false
    private String s_Error;
    //The location to send the browser to
    private String s_Goto;
    //Success and Failure locations
    private static final String s_GotoSuccess = "/index.jsp";
    /**
     * Set by process whenever it returns false. The success page is both the Init default and the
     * value set after an insert.
     */
    private static final String s_GotoFailure = "/Register.jsp";
    //Name of the DB table related to this function
    private static final String s_Table = "FT_CUSTOMER";

    //-----------------------------------------------------------------------------
    public void Register()
    {}

    //-----------------------------------------------------------------------------
    public void Init() throws RemoteException
    {
    	// The order of names here fixes the indexes InitParams reads: username 0, password 1,
    	// fname 2, lname 3, email 4.
    	System.out.println( "::RegisterEJB:: (Init)" );
        s_Parameters = new String[5];
        s_Parameters[0] = "username";
        s_Parameters[1] = "password";
        s_Parameters[2] = "fname";
        s_Parameters[3] = "lname";
        s_Parameters[4] = "email";
        s_Goto = s_GotoSuccess;
        // The HTML non-breaking space gives pages that print the error a blank cell when there is
        // no failure.
        s_Error = "&nbsp;";
    }

    //-----------------------------------------------------------------------------
    public void InitParams(String[] params) throws RemoteException
    {
    	System.out.println( "::RegisterEJB:: (InitParams)" );
        // params must hold at least five elements in getParameters order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        s_Username = params[0];
        s_Password = params[1];
        s_FName = params[2];
        s_LName = params[3];
        s_Email = params[4];
    }

    //-----------------------------------------------------------------------------
    public String[] getParameters() throws RemoteException
    {
    	System.out.println( "::RegisterEJB:: (getParameters)" );
    	// Returns the array Init built, or null if Init has not run on this instance.
    	return s_Parameters;
    }

    //-----------------------------------------------------------------------------
    //The username is bound as the single statement parameter
    private String getUsernameCheck()
	{
    	System.out.println( "::RegisterEJB:: (getUsernameCheck)" );
		// Any matching row counts as a taken username; process only tests whether a first row
		// exists.
		return "SELECT * FROM FanTango.FT_CUSTOMER WHERE Username = ?" ;
	}
    //-----------------------------------------------------------------------------
    //Username, password hash, email, first and last name are bound as statement parameters
    private String getInsert()
	{
		System.out.println( "::RegisterEJB:: (getInsert)" );
		// Calendar.MONTH is zero-based, hence the +1. No field is zero-padded, so month 3, day 5
		// at 9:07:03 gives "-3-5 9:7:3".
		Calendar now = new GregorianCalendar();
		String joinDate = now.get(Calendar.YEAR) + "-" +(now.get(Calendar.MONTH)+1) + "-" +
						now.get(Calendar.DAY_OF_MONTH) + " " +now.get(Calendar.HOUR_OF_DAY) + ":"+
						now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND);

		// Fills seven columns in table order: five bound values, then the join date as a quoted
		// literal and the constant 1.
		return "INSERT INTO FanTango.FT_CUSTOMER VALUES ( " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"'"+ joinDate +"', " +
				"1" +
				" )" ;
	}

    //-----------------------------------------------------------------------------
    public String getError() throws RemoteException
    {
    	// process assigns s_Error only when it fails, so after a success this still returns the
    	// Init blank or an earlier failure's message.
    	System.out.println( "::RegisterEJB:: (getError)" + s_Error + "." );
        return s_Error;
    }

    //-----------------------------------------------------------------------------
    public String getGoto() throws RemoteException
    {
    	System.out.println( "::RegisterEJB:: (getGoto) " + s_Goto );
        return s_Goto;
    }

    //-----------------------------------------------------------------------------
    public String[] getSessionAttributes() throws RemoteException
	{
		System.out.println( "::RegisterEJB:: (getSessionAttributes)" );
		// Index 0 is the fixed name "userloggedin" and index 1 is the username from InitParams,
		// whether or not process succeeded.
		String [] retSession = new String[2];
		retSession[0] = "userloggedin";
		retSession[1] = s_Username;
		return retSession;
	}
    //-----------------------------------------------------------------------------
    public boolean process() throws RemoteException
    {
    	System.out.println( "::RegisterEJB:: (process) Begin." );
		// Database connections
		Connection conn 	= null;
		PreparedStatement stmt 		= null;
		PreparedStatement insert 	= null;
		ResultSet  result	= null;
		// The bundle is loaded outside the try, so a missing LocalStrings bundle propagates to the
		// caller instead of becoming "Undefined error".
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings", Locale.getDefault());

		System.out.println( "::RegisterEJB:: (process) Starting Datasource access." );
    	try {
			conn = DBUtil.getDBConnection();
			stmt = conn.prepareStatement(getUsernameCheck());
			stmt.setString(1, s_Username);

			//Do new username check
			result = stmt.executeQuery();
			System.out.println( "::RegisterEJB:: (process) Username query executed." );
			// One row is enough to reject. The finally block still runs before this return.
			if ( result.next() )
			{
				System.out.println( "::RegisterEJB:: (process) Username exists." );
				s_Goto = s_GotoFailure;
				s_Error = rb.getString("invalid_euser");
				return false;
			}

			//No error found, insert the new user
			System.out.println( "::RegisterEJB:: (process) Success, inserting." );
			// Only reached when the lookup found no row; the insert uses the same connection. Bind
			// positions follow the VALUES list, not InitParams order: email is 3 here but index 4
			// in params.
			insert = conn.prepareStatement(getInsert());
			insert.setString(1, s_Username);
			// Stores the value returned by PasswordHash.hash, not the raw password.
			insert.setString(2, PasswordHash.hash(s_Password, null));
			insert.setString(3, s_Email);
			insert.setString(4, s_FName);
			insert.setString(5, s_LName);
			insert.executeUpdate();
			s_Goto = s_GotoSuccess;
			return true;
    	} catch( Exception e ) {
			//TODO Add error handling
			e.printStackTrace();
		} finally {
			// Runs on all three exits: name taken, success and exception. Resources never assigned
			// are still null when passed to the DBUtil helpers.
			DBUtil.closeConnection(conn);
			DBUtil.closeStatement(stmt);
			DBUtil.closeStatement(insert);
			DBUtil.closeResultSet(result);
		}
		//If there was an undefined error, return false.
		System.out.println( "::RegisterEJB:: (process) Undefined error." );
		// Reached only after a caught exception, because both other paths return inside the try.
		s_Goto = s_GotoFailure;
		s_Error = "Undefined error";
    	return false;
    }

    //-----------------------------------------------------------------------------
    public void setSessionContext(SessionContext ctx){
        m_ctx = ctx;
    }

    //-----------------------------------------------------------------------------
    public void ejbCreate() throws RemoteException, CreateException{
        // This callback and the three below only log. Field setup comes from Init and InitParams,
        // not ejbCreate.
        System.out.println("ejbCreate() on obj " + this);
    }

    //-----------------------------------------------------------------------------
    public void ejbRemove(){
        System.out.println("ejbRemove() on obj " + this);
    }

    //-----------------------------------------------------------------------------
    public void ejbActivate(){
        System.out.println("ejbActivate() on obj " + this);
    }

    //-----------------------------------------------------------------------------
    public void ejbPassivate(){
        System.out.println("ejbPassivate() on obj " + this);
    }
}
//-----------------------------------------------------------------------------
