/*
 * A session bean that records a ticket purchase and returns an HTML confirmation. The caller runs
 * Init, passes the showing ID and ticket count through InitParams and the user name through
 * InitSAttribs, then calls process. process takes the next order ID from the existing FT_ORDER
 * rows, inserts the order, adds the tickets to the showing's Sold count, and reads back the
 * showing's details. getFormattedTable then renders those details as a movie block, a theater
 * block and a thank-you line. On failure, the container transaction is marked rollback-only and an
 * error string is returned.
 */
package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PurchaseEJB implements SessionBean
{
	private String s_Username;
	private String s_ShowingID;
	private String s_Tickets;

	//parameter and session attribute arrays
	private String [] s_Parameters;
	private String [] s_sAttributes;
	private String s_Error;
	
	//result
	private String s_ShowingRow;
	
	//constants
	private static final String s_Goto = "/Confirm.jsp";
	private static final String s_OrderTable = "FT_ORDER";
	private static final String s_ShowingTable = "FT_SHOWING";
	
    private SessionContext m_ctx = null;

	/**
	 * It is declared void, so this is an ordinary no-op method, not a constructor.
	 */
	public void Purchase(){}

	public void Init() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (Init)");
		// The order of these names matches InitParams, which reads index 0 as the showing and
		// index 1 as the ticket count.
		s_Parameters = new String[2];
		s_Parameters[0] = "showing";
		s_Parameters[1] = "tickets";
		
		s_sAttributes = new String[1];
		s_sAttributes[0] = "userloggedin";
		
		// Starts as a non-breaking space, the same text PurchaseValidator returns on success, so
		// it renders blank until a failure replaces it.
		s_Error = "&nbsp;";
	}
	
	public void InitParams(String [] params) throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (InitParams)");
		// Two elements are read, so params must hold at least two.
		s_ShowingID = params[0];
		s_Tickets = params[1];
	}

	public void InitSAttribs(String [] sattribs) throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (InitSAttribs)");
		s_Username = sattribs[0];
	}
	
	public String[] getParameters() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (getParameters)");
		return s_Parameters;
	}
	
	public String[] getSAttributes() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (getSAttributes)");
		return s_sAttributes;
	}
	
	private String getOrderQuery()
	{
		System.out.println("::PurchaseEJB:: (getOrderQuery)");
		//locks the order IDs until the purchase ends, so that no other purchase takes the next one
		return "SELECT ID FROM FanTango." + s_OrderTable + " ORDER BY ID FOR UPDATE";
	}

	private String getOrderInsert(String into)
	{
		System.out.println("::PurchaseEJB:: (getOrderInsert)");
		// The new ID is inserted as a quoted literal while user, showing and tickets are bound.
		// Date and time both come from now(), and the last column starts at 0, as OrdersEJB
		// expects for an order that is not cancelled.
		return "INSERT INTO FanTango." + s_OrderTable + " VALUES ( '" +
			into + "', " +
			"?, " +
			"now(), " +
			"now(), " +
			"?, " +
			"?, " +
			"0" +
			" )";
	}

	private String getShowingUpdate()
	{
		System.out.println("::PurchaseEJB:: (getShowingUpdate)");
		// Sold is incremented inside the statement rather than written as a value computed in
		// Java.
		return "UPDATE FanTango." + s_ShowingTable + " SET " +
			"Sold = Sold + ? WHERE " +
			" ID = ?";
	}
	
	private String getShowingQuery()
	{
		System.out.println("::PurchaseEJB:: (getShowingQuery)");
		// Column positions are fixed: theater, room, title, length, date, time; getFormattedTable
		// depends on this order.
		return "SELECT t.Name, r.Name, m.Title, m.Length, s.Date, s.Time FROM FT_SHOWING s, FT_THEATER t, FT_ROOM r, FT_MOVIE m WHERE s.RoomID = r.ID AND s.MovieID = m.ID AND r.TheaterID = t.ID AND s.ID = ?";
	}

	public String getError() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (getError) " + s_Error);
		return s_Error;
	}

	public String getGoto() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (getGoto) " + s_Goto);
		return s_Goto;
	}
	
	public String[] getSessionAttributes() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (getSessionAttributes)");
		return null;
	}

	public String process() throws RemoteException
	{
		System.out.println("::PurchaseEJB:: (process) Begin.");
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		

		System.out.println("::PurchaseEJB:: (process) Starting Datasource access.");
		
		try
		{
			conn = edu.cmu.fantango.util.DBUtil.getDBConnection();
			
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			result = stmt.executeQuery(getOrderQuery());
			System.out.println("::PurchaseEJB:: (process) Order query executed.");
			// IDs are sorted ascending, so the last row holds the highest; with IDs 1, 2 and 7 the
			// new order gets 8, and an empty table gives 1.
			String into = "" + (result.last() ? result.getInt(1) + 1 : 1);
			pstmt = conn.prepareStatement(getOrderInsert(into));
			pstmt.setString(1, s_Username);
			pstmt.setString(2, s_ShowingID);
			pstmt.setString(3, s_Tickets);
			pstmt.executeUpdate();
			System.out.println("::PurchaseEJB:: (process) Order insert executed.");
			// Each statement is closed before the variable is reused, since the finally block
			// closes only the one last held.
			edu.cmu.fantango.util.DBUtil.closeStatement(pstmt);
			pstmt = conn.prepareStatement(getShowingUpdate());
			pstmt.setString(1, s_Tickets);
			pstmt.setString(2, s_ShowingID);
			pstmt.executeUpdate();
			System.out.println("::PurchaseEJB:: (process) Showing update executed.");
			edu.cmu.fantango.util.DBUtil.closeStatement(pstmt);
			pstmt = conn.prepareStatement(getShowingQuery());
			pstmt.setString(1, s_ShowingID);
			result = pstmt.executeQuery();
			System.out.println("::PurchaseEJB:: (process) Showing query executed.");
			ResultSetMetaData rsmd = result.getMetaData();
			int cols = rsmd.getColumnCount();
			// Reads the first row for the showing and joins its columns with "__" for
			// getFormattedTable to split.
			result.next();
			String delimiter = "__";
			s_ShowingRow = "";
			for (int i = 1; i <= cols; i++)
				s_ShowingRow += result.getString(i) + delimiter;
			// Returning here still runs the finally block, so the resources are closed on success
			// too.
			return getFormattedTable();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Marks the container transaction rollback-only; control then passes through finally
			// to the error return.
			m_ctx.setRollbackOnly();
		}
		finally
		{

			edu.cmu.fantango.util.DBUtil.closeConnection(conn);
			edu.cmu.fantango.util.DBUtil.closeStatement(stmt);
			edu.cmu.fantango.util.DBUtil.closeStatement(pstmt);
			edu.cmu.fantango.util.DBUtil.closeResultSet(result);
		}
		// This point is reached only after an exception, because success returns inside try.
		System.out.println("::PurchaseEJB:: (process) Undefined error.");
		s_Error = "Undefined error";
		return "Undefined error.";
	}
	
	public void setSessionContext (final SessionContext ctx)
	{
		m_ctx = ctx;
    }
	
    public void ejbCreate () throws RemoteException, CreateException
	{
		System.out.println("ejbCreate() on obj " + this);
    }

    public void ejbRemove ()
	{
		System.out.println("ejbRemove() on obj " + this);
    }

    public void ejbActivate ()
	{
		System.out.println("ejbActivate() on obj " + this);
    }

    public void ejbPassivate ()
	{
		System.out.println("ejbPassivate() on obj " + this);
    }
	private String getFormattedDate(String date)
	{
		System.out.println("::PurchaseEJB:: (getFormattedDate)");
		String year = date.substring(0, 4);
		int mnum = Integer.parseInt(date.substring(5, 7));
		String day = date.substring(8, 10);
		// Maps the month number to a name, and any number other than 1 to 11 becomes December. For
		// example, month 03 gives "March dd, yyyy".
		String month = (mnum == 1 ? "January" : (mnum == 2 ? "February" : (mnum == 3 ? "March" : (mnum == 4 ? "April" : (mnum == 5 ? "May" : (mnum == 6 ? "June" : (mnum == 7 ? "July" : (mnum == 8 ? "August" : (mnum == 9 ? "September" : (mnum == 10 ? "October" : (mnum == 11 ? "November" : "December")))))))))));
		return (month + " " + day + ", " + year);
	}
	private String getFormattedMovie(String title, String date, String time)
	{
		System.out.println("::PurchaseEJB:: (getFormattedMovie)");
		String retString;
		retString = "";
		retString += "<br><table align = center class = MenuTable width = 600 cellpadding = 3>";
		retString += "<tr>";
		retString += "<td class = TheaterName align = center>";
		retString += title;	
		retString += "</td>";
		retString += "</tr>";
		retString += "<tr>";
		retString += "<td class = MovieTime align = center>";				
		retString += getFormattedDate (date);
		retString += " ";
		retString += getFormattedTime(time);
		retString += "</td>";
		retString += "</tr>";
		return retString;
	}
	
	private String getFormattedTheater(String length, String room, String theater)
	{
		System.out.println("::PurchaseEJB:: (getFormattedTheater)");
		// The length is in minutes: 135 gives 2h 15m and 45 gives 0h 45m.
		int min = Integer.parseInt(length);
		int hour = 0;
		while (min >= 60)
		{
			hour ++;
			min -= 60;
		}
		return ("<tr><td class = MovieTime align = center>Playing in "+ room + " at " + theater + "</td>" + "</tr>" +
				"<tr>" +
				"<td class = MovieTime align = center>" + hour + "h " + min + "m" + "</td>" +
				"</tr>" +
				"</table><br>");
	}
	
	private String getFormattedTime(String time)
	{
		System.out.println("::PurchaseEJB:: (getFormattedTime)");
		// Uses the same 12-hour conversion as OrdersEJB, so 00:30 gives 12:30am and 13:45 gives
		// 01:45pm.
		int hour = Integer.parseInt(time.substring(0,2));
		if (hour >= 12)
		{
			if (hour > 12)
				hour -= 12;
			return ("" + (hour < 10 ? "0" : "") + hour + time.substring(2, 5) + "pm");
		}
		if (hour == 0)
			hour = 12;
		return ("" + (hour < 10 ? "0" : "") + hour + time.substring(2, 5) + "am");
	}
	
	private String getConfirmation()
	{
		System.out.println("::PurchaseEJB:: (getConfirmation)");
		return ("<br><center>Thank you for your purchase.</center>");
	}

	private String getFormattedTable()
	{
		System.out.println("::PurchaseEJB:: (getFormattedTable)");
		// Indexes follow getShowingQuery: 2, 4 and 5 are title, date and time; 3, 1 and 0 are
		// length, room and theater.
		String [] Showing = s_ShowingRow.split("__");
		return (
				getFormattedMovie(Showing[2], Showing[4], Showing[5]) +
				getFormattedTheater(Showing[3], Showing[1], Showing[0]) +
				getConfirmation() +
				""
				);
	}
}
