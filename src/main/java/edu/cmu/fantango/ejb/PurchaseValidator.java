/*
 * Checks a purchase request: the tickets parameter must be a positive whole number no larger than
 * the seats the showing has left. On success it returns a non-breaking space and leaves the
 * request unchanged. On failure it stores a localized message and /Showing.jsp as request
 * attributes and returns the message.
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PurchaseValidator
{
	public static String Validate(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException
	{
System.out.println("::PurchaseValidator:: (Validate)");
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings", Locale.getDefault());
		String errorMsg;
		// Allowing at most nine digits keeps the value below Integer.MAX_VALUE, so parseInt cannot
		// overflow; signs and other characters fail here.
		if (request.getParameter("tickets") == null || !request.getParameter("tickets").matches("[0-9]{1,9}"))
		{
			errorMsg = rb.getString("invalid_ticks");
		}
		else
		{
			int tickets = Integer.parseInt(request.getParameter("tickets"));
			int avail = getAvailable(request.getParameter("showing"));
			// Input made only of digits can still be zero, such as "0" or "000".
			if (tickets <= 0)
			{
				errorMsg = rb.getString("invalid_ticks");
			}
			else if (tickets <= avail)
			{
				System.out.println("::PurchaseValidator:: (Validate) Succeeded.");
				errorMsg = "&nbsp;";
				return errorMsg;
			}
			else
			{	
				errorMsg = rb.getString("invalid_ticksx");
			}
		}
System.out.println("::PurchaseValidator:: (Validate) Failed: " + errorMsg);
		request.setAttribute("error", errorMsg);
		request.setAttribute("goto", "/Showing.jsp");
		return errorMsg;
	}

	//the seats the showing has left, as stored; parameters: showing ID
	private static int getAvailable(String showing) throws ServletException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try
		{
			conn = DBUtil.getDBConnection();
			stmt = conn.prepareStatement("SELECT r.Seats - s.Sold FROM FT_SHOWING s, FT_ROOM r WHERE s.RoomID = r.ID AND s.ID = ?");
			stmt.setString(1, showing);
			result = stmt.executeQuery();
			// A showing that does not exist gives 0, so every positive request for it fails.
			return result.next() ? result.getInt(1) : 0;
		}
		catch (SQLException e)
		{
			// Database errors reach the caller as a ServletException, not as a validation message.
			throw new ServletException(e);
		}
		finally
		{
			DBUtil.closeResultSet(result);
			DBUtil.closeStatement(stmt);
			DBUtil.closeConnection(conn);
		}
	}
}
