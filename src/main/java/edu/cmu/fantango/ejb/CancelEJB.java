/*
 * Session bean that cancels a customer's order. Init names the request and session values it
 * needs, and InitParams and InitSAttribs take those values in the same order. process checks that
 * the order belongs to the given user and is not yet cancelled, then marks it cancelled and takes
 * its tickets back off the showing's sold count. State is held in instance fields between calls,
 * so the calls must come in that order on one bean instance, and getGoto always names the orders
 * page.
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;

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

public class CancelEJB implements SessionBean 
{
    private SessionContext m_ctx = null;

    private String s_Username;
    private String s_OrderID;
    private String s_ShowingID;
    private String s_Tickets;
    /**
     * Request parameter names, filled by Init; InitParams reads the values at the same indices.
     */
    private String s_Parameters[];
    private String s_SAttributes[];
    /**
     * Holds "&nbsp;" after Init and changes only when process catches an exception; a false return
     * for a missing or already cancelled order leaves it as it was.
     */
    private String s_Error;
    
    private static final String s_Goto = "/Orders.jsp";
    
    private static final String s_OrderTable = "FT_ORDER";
    private static final String s_ShowingTable = "FT_SHOWING";
    
    public void Cancel() 
    {
    }

    public void Init() throws RemoteException 
    {
	System.out.println("::CancelEJB:: (Init)");

	//in parameters
	s_Parameters = new String[3];
	// Index 0 maps to the order ID, 1 to the showing ID and 2 to the tickets in InitParams.
	s_Parameters[0] = "cancelorder";
	s_Parameters[1] = "showingorder";
	s_Parameters[2] = "ticketsorder";

	//in session parameters
	s_SAttributes = new String[1];
	// Names the session value that InitSAttribs takes as the order's customer.
	s_SAttributes[0] = "userloggedin";

	s_Error = "&nbsp;";
    }

    public void InitParams(String[] params) throws RemoteException 
    {
	System.out.println("::CancelEJB:: (InitParams)");

	// Needs at least three values, since a shorter array throws ArrayIndexOutOfBoundsException;
	// the showing and ticket values set here are replaced in process by the order's stored ones.
	s_OrderID = params[0];
	s_ShowingID = params[1];
	s_Tickets = params[2];
    }

    public void InitSAttribs(String[] sattribs) throws RemoteException 
    {
	System.out.println("::CancelEJB:: (InitSAttribs)");

	// This username becomes the Customer value that the order query must match.
	s_Username = sattribs[0];
    }


    public String[] getParameters() throws RemoteException
    {
	System.out.println("::CancelEJB:: (getParameters)");

	return s_Parameters;
    }

    public String[] getSAttributes() throws RemoteException
    {
	System.out.println("::CancelEJB:: (getSAttributes)");

	return s_SAttributes;
    }
    
    //parameters: order ID, customer
    private String getOrderQuery()
    {
	System.out.println("::CancelEJB:: (getOrderQuery)");

	// Two placeholders, order ID first and customer second, bound in that order by process.
	return (new StringBuffer().
		append("SELECT Cancelled, ShowingID, Tickets FROM ").
		append("FanTango").
		append(".").
		append(s_OrderTable).
		append(" WHERE ID = ?").
		append(" AND ").
		append("Customer = ?")).toString();
    }
    
    //parameters: order ID
    private String getOrderUpdate() 
    {
	System.out.println("::CancelEJB:: (getOrderUpdate)");

	// Sets the cancelled flag and stamps the date and time with the database's now().
	return (new StringBuffer().
		append("UPDATE ").
		append("FanTango").
		append(".").
		append(s_OrderTable).
		append(" SET Cancelled = 1, ").
		append(" Date = now(), Time = now()").
		append(" WHERE ID = ?")).toString();
    }
    
    //parameters: tickets, showing ID
    private String getShowingUpdate() 
    {
	System.out.println("::CancelEJB:: (getShowingUpdate)");

	// Subtracts the cancelled ticket count, so a showing with Sold 40 and an order of 3 tickets
	// ends at 37.
	return (new StringBuffer().
		append("UPDATE ").
		append("FanTango").
		append(".").
		append(s_ShowingTable).
		append(" SET ").
		append("Sold = Sold - ?").
		append(" WHERE ").
		append(" ID = ?")).toString();
    }
    
    public String getError() throws RemoteException 
    {    
	System.out.println((new StringBuffer().
			    append("::CancelEJB:: (getError) ").
			    append(s_Error)).toString());
	return s_Error;
    }

    public String getGoto() throws RemoteException 
    {
	System.out.println((new StringBuffer().
			    append("::CancelEJB:: (getGoto) ").
			    append(s_Goto)).toString());

	return s_Goto;
    }

    /**
     * Returns true only when the order row matched and both updates ran without an exception; any
     * exception is printed, sets "Undefined error" and returns false.
     */
    public boolean process() throws RemoteException 
    {
	System.out.println("::CancelEJB:: (process) Begin.");

	Connection conn = null;
	Statement stmt = null;
	ResultSet result = null;

	ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",
						     Locale.getDefault());

	System.out.println("::CancelEJB:: (process) Starting Datasource access.");

	try
	{
	    conn = DBUtil.getDBConnection();
	
	    //check order ID and customer
	    PreparedStatement orderQuery = conn.prepareStatement(getOrderQuery(),
								 ResultSet.TYPE_SCROLL_INSENSITIVE,
								 ResultSet.CONCUR_READ_ONLY);
	    stmt = orderQuery;
	    orderQuery.setString(1, s_OrderID);
	    orderQuery.setString(2, s_Username);
	    result = orderQuery.executeQuery();
	    // Moves to the matching row; when no row matched there is no current row and getRow() is
	    // 0.
	    result.first();

	    System.out.println((new StringBuffer().
				append("::CancelEJB:: (process) Order query executed, query: ").
				append(getOrderQuery()).
				append(", got ").
				append(result.getRow())).toString()
			       );

	    // Column 1 is Cancelled, and any nonzero value means the order was already cancelled, so
	    // the sold count is not lowered twice.
	    if (result.getRow() == 0 || result.getInt(1) != 0) //username mismatch, or already cancelled
	    {
		System.out.println("::CancelEJB:: (process) Order customer/id mismatch or order cancelled.");
		return false;
	    }
	    //the showing and tickets of the order itself
	    s_ShowingID = result.getString(2);
	    s_Tickets = result.getString(3);
	    // Closed here because stmt and result are about to be reassigned to the next statement.
	    DBUtil.closeResultSet(result);
	    DBUtil.closeStatement(stmt);

	    //order cancel
	    PreparedStatement orderUpdate = conn.prepareStatement(getOrderUpdate());
	    stmt = orderUpdate;
	    orderUpdate.setString(1, s_OrderID);
	    orderUpdate.executeUpdate();
	    System.out.println((new StringBuffer().
				append("::CancelEJB:: (process) Order update executed, query: ").
				append(getOrderUpdate())).toString()
			       );

	    //showing update
	    DBUtil.closeStatement(stmt);
	    PreparedStatement showingUpdate = conn.prepareStatement(getShowingUpdate());
	    stmt = showingUpdate;
	    // Tickets is bound as a string and subtracted from Sold by the database.
	    showingUpdate.setString(1, s_Tickets);
	    showingUpdate.setString(2, s_ShowingID);
	    showingUpdate.executeUpdate();
	    System.out.println((new StringBuffer().
				append("::CancelEJB:: (process) Showing update executed, query: ").
				append(getShowingUpdate())).toString()
			       );

	    return true;
	} 
	catch(Exception e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    // Runs on every exit, including the returns inside try, so the connection and the last
	    // statement and result set are released.
	    DBUtil.closeConnection(conn);
	    DBUtil.closeStatement(stmt);
	    DBUtil.closeResultSet(result);
	}

	System.out.println("::CancelEJB:: (process) Undefined error.");
	
	s_Error = "Undefined error";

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
