/*
 * A session bean that builds an HTML order-history table for one user. After Init, the caller
 * passes the user name through InitSAttribs and then calls process. process reads that user's
 * FT_ORDER rows by date and time, and for each row runs a second query for the showing's theater,
 * room, movie and schedule. Each order row is joined into a "__" string and unpacked by
 * storeOrderRow into the s_ fields, which getFormattedRow then reads, so these fields are per-row
 * scratch state shared between the two methods.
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

public class OrdersEJB implements SessionBean
{
	/**
	 * Holds the session user at first, but storeOrderRow overwrites it with each order's Customer
	 * column.
	 */
	private String s_Username;
	/**
	 * These fields and the ones below are overwritten on every row of process: storeOrderRow fills
	 * the order fields and getFormattedRow fills the showing fields.
	 */
	private String s_OrderID;
	private String s_ShowingID;
	private String s_Date;
	private String s_Time;
	private String s_ShowingDate;
	private String s_ShowingTime;
	private String s_RoomName;
	private String s_TheaterName;
	private String s_MovieTitle;
	private String s_Tickets;
	private String s_Result;
	/**
	 * Used both to join columns and to split them again. Only Init sets it, so Init must run
	 * before process.
	 */
	private String s_Delimiter;
	private String s_Cancelled;
	/**
	 * InitSAttribs reads index 0 of the matching value array as the user name.
	 */
	private String [] s_SAttributes;
	private String s_Error;
	private String s_Goto;
	
	//constants
	private static final String s_GotoSuccess = "/Orders.jsp";
	private static final String s_GotoFailure = "/Register.jsp";
	
    private SessionContext m_ctx = null;

	/**
	 * It is declared void, so this is an ordinary no-op method, not a constructor.
	 */
	public void Orders(){}

	/**
	 * Must come before process: it sets the delimiter and the attribute list, and clears row
	 * fields left over from earlier use.
	 */
	public void Init() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (Init)");
		s_SAttributes = new String[1];
		s_SAttributes[0] = "userloggedin";
		
		//empty attributes
		s_Username = s_OrderID = s_ShowingID = s_Date = s_Time = "";
		s_ShowingDate = s_ShowingTime = s_RoomName = s_TheaterName = "";
		s_MovieTitle = s_Tickets = s_Cancelled = "";
		s_Delimiter = "__";
		s_Goto = "";
	}
	
	private String getDelimiter()
	{
		return s_Delimiter;	
	}	
	
	/**
	* Initialize the Business Object with the given session attributes
	*/
	public void InitSAttribs(String[] sattribs) throws RemoteException
	{
		System.out.println("::OrdersEJB:: (InitSAttribs)");
		// Only element 0 is read, so an empty array throws.
		s_Username = sattribs[0];
	}
	
	public String[] getSAttributes() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (getSAttributes)");
		return s_SAttributes;
	}

	public String getError() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (getError) " + s_Error);
		return s_Error;
	}

	public String getGoto() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (getGoto) " + s_Goto);
		return s_Goto;
	}
	private String getOrderQuery()
	{
		System.out.println("::OrdersEJB:: (getOrderQuery)");
		return "SELECT * FROM FT_ORDER WHERE Customer = ? " +
			   "ORDER BY Date, Time";
	}

	/**
	 * Reads s_ShowingID, so it is only correct after storeOrderRow has parsed the current order
	 * row.
	 */
	private String getShowingQuery()
	{
		System.out.println("::OrdersEJB:: (getShowingQuery) " + s_ShowingID);
		return "SELECT t.Name, r.Name, m.Title, s.Date, s.Time FROM FT_SHOWING s, FT_THEATER t, FT_ROOM r, FT_MOVIE m WHERE s.RoomID = r.ID AND s.MovieID = m.ID AND r.TheaterID = t.ID AND s.ID = " + s_ShowingID;
	}

	public String[] getSessionAttributes() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (getSessionAttributes)");
		return null;
	}

	/*
	* Process the given parameters and session attributes, and return a result
	* that can be used for display purposes (i.e. HTML).
	*/
	public String process() throws RemoteException
	{
		System.out.println("::OrdersEJB:: (process) Begin.");
		
		//User must be logged in to view orders
		if (s_Username == null)
		{
			s_Goto = s_GotoFailure;
			return null;
		}
		StringBuffer message = new StringBuffer();
		Connection conn = null;
		PreparedStatement stmt = null;
		Statement sstmt = null;
		ResultSet result = null, sresult = null;

		System.out.println("::OrdersEJB:: (process) Starting Datasource access.");
		
		try
		{
			conn = edu.cmu.fantango.util.DBUtil.getDBConnection();
			
			// The result set is made scrollable so the rows can be counted with last and getRow
			// and then rewound with first.
			stmt = conn.prepareStatement(getOrderQuery(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, s_Username);

			result = stmt.executeQuery();
			System.out.println("::OrdersEJB:: (process) Order query executed.");
			ResultSetMetaData rsmd = result.getMetaData();
			int cols = rsmd.getColumnCount();
			// At the last row, getRow gives the row count, for example 3 for three orders; an
			// empty result gives 0.
			result.last();
			int rows = result.getRow();
			System.out.println("::OrdersEJB:: (process) Got " + rows + " results.");
			String row;
			String srow;
			message.append(getFormatBeginning());
			if (rows == 0)
			{
				System.out.println("::OrdersEJB:: (process) No orders, returning.");
				message.append(getNoOrderRow());
			}
			else
			{
				message.append(getFormatFields());
				// Rewinds to the first row so that the do-while handles each order once, starting
				// with the first.
				result.first();
				System.out.println("::OrdersEJB:: (process) Starting order rows.");
				do
				{
					System.out.println("::OrdersEJB:: (process) Start with order row.");
					row = "";
					for (int i = 1; i <= cols; i++)
					{
						// Each column gets a trailing delimiter, and SQL NULL becomes the text
						// "null"; for example, values 5 and 2 give "5__2__".
						row += result.getString(i) + getDelimiter();
					}
					// This call must precede getShowingQuery, which reads the showing ID stored
					// here.
					storeOrderRow(row);
					//query for the showing listed on each order row
					edu.cmu.fantango.util.DBUtil.closeResultSet(sresult);
					edu.cmu.fantango.util.DBUtil.closeStatement(sstmt);
					sstmt = conn.createStatement();
					sresult = sstmt.executeQuery(getShowingQuery());
					srow = "";
					System.out.println("::OrdersEJB:: (process) Showing query executed.");
					sresult.next();
					ResultSetMetaData srsmd = sresult.getMetaData();
					int scols = srsmd.getColumnCount();
					for (int j = 1; j <= scols; j++)
					{
						srow += sresult.getString(j) + getDelimiter();
					}
					message.append(getFormattedRow(srow));
					System.out.println("::OrdersEJB:: (process) Done with order row.");
				} while (result.next());
				System.out.println("::OrdersEJB:: (process) Done with order rows.");
			}
			
			message.append(getFormatEnding());
		}
		catch (Exception e)
		{
			// Any failure throws away the partial table, so only the error text is returned, and
			// s_Error is set for getError.
			e.printStackTrace();
			s_Error = "Undefined error";
			message = new StringBuffer(s_Error + ".");
		}
		finally
		{
			edu.cmu.fantango.util.DBUtil.closeConnection(conn);
			edu.cmu.fantango.util.DBUtil.closeStatement(stmt);
			edu.cmu.fantango.util.DBUtil.closeStatement(sstmt);
			edu.cmu.fantango.util.DBUtil.closeResultSet(result);
			edu.cmu.fantango.util.DBUtil.closeResultSet(sresult);
		}
		System.out.println("::OrdersEJB:: (process) Returning: " + message.toString());
		// This line runs after success and after failure alike; only a null user name leads to the
		// failure page.
		s_Goto = s_GotoSuccess;
		return message.toString();
	}

	private String getFormattedDate(String date)
	{
		System.out.println("::OrdersEJB:: (getFormattedDate)");
		// Expects a yyyy-mm-dd layout; characters 2 and 3 give a two-digit year, and the output is
		// mm-dd-yy. Shorter input throws StringIndexOutOfBoundsException.
		String year = date.substring(2, 4);
		String month = date.substring(5, 7);
		String day = date.substring(8, 10);
		return (month + "-" + day + "-" + year);
	}
	
	private String getNoOrderRow()
	{
		System.out.println("::OrdersEJB:: (getNoOrderRow)");
		return ("<tr><td class = Error align = center colspan = 20>No orders have been made by this user.</td></tr>");
	}
	
	private String getFormattedRow(String row)
	{
		System.out.println("::OrdersEJB:: (getFormattedRow) " + row);
   /*
   * Theater Name, Room Name, Movie Title, Show Date, Show Time
   */
		String rowsplit [] = row.split(getDelimiter());
		// The "__" regex has no special characters, so the split is literal.
		int i = 0;
		s_TheaterName = rowsplit[i]; i++;
		s_RoomName = rowsplit[i]; i++;
		s_MovieTitle = rowsplit[i]; i++;
		s_ShowingDate = rowsplit[i]; i++;
		s_ShowingTime = rowsplit[i];
		// Combines the order's date, time and tickets with the showing fields. A Cancelled value
		// of "0" gives a Complete cell with a cancel link carrying the order ID, showing ID and
		// ticket count; any other value shows Cancelled.
		return ("<tr>" +
				"<td class = MovieTime align = left>" + getFormattedDate(s_Date) + "</td>" +
				"<td class = MovieTime align = left>" + getFormattedTime(s_Time) + "</td>" +
				"<td class = MovieTime align = left>" + ShowingEJB.escapeHtml(s_MovieTitle) + "</td>" +
				"<td class = MovieTime align = left>" + ShowingEJB.escapeHtml(s_TheaterName) + ", in " + ShowingEJB.escapeHtml(s_RoomName) + "</td>" +
				"<td class = MovieTime align = center>" + s_Tickets + "</td>" +
				"<td class = MovieTime align = left>" + getFormattedDate(s_ShowingDate) + "</td>" +
				"<td class = MovieTime align = left>" + getFormattedTime(s_ShowingTime) + "</td>" +
				(s_Cancelled.equals("0") ? 
					("<td class = MovieTime align = left>Complete " +
					"<a class = Error href = \"movie?cancelorder=" + s_OrderID + "&showingorder=" + s_ShowingID + "&ticketsorder=" + s_Tickets + "\">" +
					"(Cancel)</a>" +
					"</td>" +
					"</tr>") : 
					"<td class = Error align = left>Cancelled</td></tr>") +
					"");
	}

	private String getFormattedTheater()
	{
		System.out.println("::OrdersEJB:: (getFormattedTheater)");
		return ("<tr><td class = MovieTime align = center>Playing in "+ s_RoomName + " at " + s_TheaterName + "</td>" + "</tr>" +
				"<tr>" +
				"</tr>" +
				"</table><br>");
	}

	private String getFormattedTime(String time)
	{
		System.out.println("::OrdersEJB:: (getFormattedTime)");
		// Changes 24-hour time to 12-hour time: 13:45 gives 01:45pm, 12:05 stays 12:05pm and 00:30
		// gives 12:30am. Seconds are dropped.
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
	
	private String getFormatBeginning()
	{
		System.out.println("::OrdersEJB:: (getFormatBeginning)");
		return ("<br><table align = center class = MenuTable width = 100% cellpadding = 3>" +
				"<tr>" +
				"<td class = TheaterName align = center colspan = 20>Order History for <b>" + ShowingEJB.escapeHtml(s_Username) + "</b></td>" +
				"</tr>");
	}
	
	/**
	 * The header row is added only when orders exist, and its order matches the cells built by
	 * getFormattedRow.
	 */
	private String getFormatFields()
	{
		System.out.println("::OrdersEJB:: (getFormatFields)");
		return ("<tr>" +
				"<td class = MovieTime align = left><b>Date</b></td>" +
				"<td class = MovieTime align = left><b>Time</b></td>" +
				"<td class = MovieTime align = left><b>Movie Title</b></td>" +
				"<td class = MovieTime align = left><b>Theater</b></td>" +
				"<td class = MovieTime align = left><b>Tickets</b></td>" +
				"<td class = MovieTime align = left><b>Showing Date</b></td>" +
				"<td class = MovieTime align = left><b>Showing Time</b></td>" +
				"<td class = MovieTime align = left><b>Status</b></td>" +
				"</tr>");
	}
	
	private String getFormatEnding()
	{
	System.out.println("::OrdersEJB:: (getFormatEnding)");		
		return ("</table>");
	}
	
	private void storeOrderRow(String row)
	{
		System.out.println("::OrdersEJB:: (storeOrderRow) " + row);
   /*
   * Order ID, Customer, Date, Time, Showing ID, Tickets, Cancelled
   */
		String rowsplit [] = row.split(getDelimiter());
		// Relies on SELECT * returning the columns in the listed order; any other table column
		// order would put values in the wrong fields.
		int i = 0;
		s_OrderID = rowsplit[i]; i++;
		s_Username = rowsplit[i]; i++;
		s_Date = rowsplit[i]; i++;
		s_Time = rowsplit[i]; i++;
		s_ShowingID = rowsplit[i]; i++;
		s_Tickets = rowsplit[i]; i++;
		s_Cancelled = rowsplit[i];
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

    public void setSessionContext (final SessionContext ctx)
	{
		m_ctx = ctx;
    }
}
