/*
 * Builds the HTML fragment for one film showing together with a ticket purchase form. Init sets
 * the request parameter and attribute names, the delimiter and a blank error. InitParams supplies
 * the showing ID and InitAttribs an error to show above the form. process runs one joined query
 * and copies its eight columns into fields. Three formatting helpers then read those fields and
 * their output is concatenated into the returned string. On any exception the result is just
 * "Undefined error." The goto page is fixed and no session attributes are returned.
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

//-----------------------------------------------------------------------------
public class ShowingEJB implements SessionBean
{
    /**
     * Set by the container through setSessionContext.
     */
    private SessionContext m_ctx = null;

    /**
     * s_ShowingID comes from InitParams. The next eight fields are filled by process from the
     * query, in SELECT column order, and are read by the getFormatted helpers.
     */
    private String	s_ShowingID, s_TheaterName,
    				s_RoomName, s_MovieTitle, s_MovieLength,
    				s_RoomSeats, s_SeatsAvail, s_Date, s_Time, s_Result;
//    the string that is used to separate inputs
    private String	s_Delimiter;

    //The parameters required to process a showing request
    private String [] s_Parameters;
    //The attributes required to process a showing request
    private String [] s_Attributes;
    //The error message displayed with the purchase form
    private String s_Error;

    //Returns the string that is used to separate inputs
    private String getDelimiter() {	return s_Delimiter; }

//-----------------------------------------------------------------------------
    public void Showing()
    {}

    //-----------------------------------------------------------------------------
    public void Init() throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (Init)" );
        // InitParams and InitAttribs each read index 0, matching the single names set here.
        s_Parameters = new String[1];
        s_Parameters[0] = "showing";
        s_Attributes = new String[1];
        s_Attributes[0] = "error";
        s_Error = "&nbsp;";
        s_Delimiter = "__";
    }

    //-----------------------------------------------------------------------------
    public void InitParams(String[] params) throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (InitParams)" );
        // params needs at least one element, the showing ID under the name "showing".
        s_ShowingID = params[0];
    }

   //-----------------------------------------------------------------------------
    public void InitAttribs(String[] attribs) throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (InitAttribs)" );
        s_Error = attribs[0];
        // A missing error attribute becomes a non-breaking space, so the form's error cell is
        // never filled with the text "null".
        if ( s_Error == null )
        {
        	s_Error = "&nbsp;";
        }
    }

    //-----------------------------------------------------------------------------
    public String[] getParameters() throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (getParameters)" );
    	return s_Parameters;
    }

    //-----------------------------------------------------------------------------
    public String[] getAttributes() throws RemoteException
    {
        System.out.println( "::ShowingEJB:: (getAttributes)" );
        return s_Attributes;
    }

    //-----------------------------------------------------------------------------
    public String getError() throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (getError) " + s_Error );
    	return s_Error;
    }

    //-----------------------------------------------------------------------------
    public String getGoto() throws RemoteException
    {
    	// s_Goto is a static final constant, so every call returns "/Showing.jsp".
    	System.out.println( "::ShowingEJB:: (getGoto) " + s_Goto );
    	return s_Goto;
    }

    //-----------------------------------------------------------------------------
    public String[] getSessionAttributes() throws RemoteException
	{
		System.out.println( "::ShowingEJB:: (getSessionAttributes)" );
		// Returns null rather than an empty array, so callers must check for null before
		// iterating.
		return null;
	}

    //-----------------------------------------------------------------------------
    private static final String s_Goto    = "/Showing.jsp"; // default page for the movie page

    //-----------------------------------------------------------------------------
    //The showing ID is bound as the single statement parameter
    private String getQuery()
	{
		System.out.println( "::ShowingEJB:: (getQuery)" );
		// AVAIL is the room's seat count minus the showing's sold count. The joins link showing to
		// room, room to theater and showing to movie. process reads columns by position, so
		// reordering this list would shift every field.
		return
			"SELECT t.Name, r.Name, m.Title, m.Length, r.Seats, " +
			"(r.Seats - s.Sold) AS AVAIL, s.Date, s.Time " +
			"FROM FT_SHOWING s, FT_THEATER t, FT_ROOM r, FT_MOVIE m " +
			"WHERE s.RoomID = r.ID AND s.MovieID = m.ID AND r.TheaterID = t.ID " +
			"AND s.ID = ?";
	}

    //-----------------------------------------------------------------------------
    public String process() throws RemoteException
    {
    	System.out.println( "::ShowingEJB:: (process) Begin." );
        StringBuffer message = new StringBuffer();
		// Database connections
		Connection conn 	= null;
        PreparedStatement stmt 		= null;
        ResultSet  result	= null;

		System.out.println( "::ShowingEJB:: (process) Starting Datasource access." );

        try {
            conn = DBUtil.getDBConnection();
            stmt = conn.prepareStatement(getQuery());
            stmt.setString(1, s_ShowingID);
            result = stmt.executeQuery();
            System.out.println( "::ShowingEJB:: (process) Query executed." );



			ResultSetMetaData rsmd = result.getMetaData();
			int cols = rsmd.getColumnCount();
			// Moves to the first row without checking the result. If no showing matches, reading a
			// column throws SQLException and the catch produces "Undefined error."
			result.next();
			int i = 0;
			s_TheaterName = result.getString(++i);
			s_RoomName = result.getString(++i);
			s_MovieTitle = result.getString(++i);
			s_MovieLength = result.getString(++i);
			s_RoomSeats = result.getString(++i);
			s_SeatsAvail = result.getString(++i);
			s_Date = result.getString(++i);
			s_Time = result.getString(++i);


            // Appended only after every field is read and formatted. A parse failure inside the
            // helpers means nothing is appended before the catch.
            message.append( getFormattedTable() );

		} catch( Exception e ){

			e.printStackTrace();
			// Because the table is appended in one step, the output on failure is only this text,
			// never part of a table.
			message.append( "Undefined error." );

		} finally {
            // Runs on both success and failure; unassigned resources are still null here.
            DBUtil.closeConnection(conn);
            DBUtil.closeStatement(stmt);
            DBUtil.closeResultSet(result);
        }
        System.out.println( "::ShowingEJB:: (process) Returning: " + message.toString() );
        return message.toString();
    }

    //-----------------------------------------------------------------------------
    private String getFormattedDate()
    {
    	System.out.println( "::ShowingEJB:: (getFormattedDate)" );
    	// Expects s_Date laid out as yyyy-MM-dd: year from chars 0–3, month 5–6, day 8–9. For
    	// example, month "07" and day "04" give "July 04, " plus the year. The day keeps its
    	// leading zero, and any month number outside 1 to 11 prints as "December".
    	String year = s_Date.substring( 0, 4 );
    	int mnum = Integer.parseInt( s_Date.substring( 5, 7 ) );
    	String day = s_Date.substring( 8, 10 );
    	String month =
	      mnum == 1 ? "January" :
	      mnum == 2 ? "February" :
	      mnum == 3 ? "March" :
	      mnum == 4 ? "April" :
	      mnum == 5 ? "May" :
	      mnum == 6 ? "June" :
	      mnum == 7 ? "July" :
	      mnum == 8 ? "August" :
	      mnum == 9 ? "September" :
	      mnum == 10? "October" :
	      mnum == 11? "November":
	      "December";
	    return month +" "+  day+", " + year ;
    }

    //-----------------------------------------------------------------------------
    private String getFormattedMovie(
    							)
    {
    	System.out.println( "::ShowingEJB:: (getFormattedMovie)" );
    	String retString;

		retString = "";
		retString += "<br>";
		// Opens the table that getFormattedTheater closes, so the two must be concatenated in that
		// order.
		retString += "<table align = center class = MenuTable width = 600 cellpadding = 3>";
			retString += "<tr>";
				retString += "<td class = TheaterName align = center>";
					retString += s_MovieTitle;
				retString += "</td>";
			retString += "</tr>";
			retString += "<tr>";
				retString += "<td class = MovieTime align = center>";
					retString += getFormattedDate()+" ";
					retString += getFormattedTime();
				retString += "</td>";
			retString += "</tr>";

		return retString;
	}

    //-----------------------------------------------------------------------------
    private String getFormattedTheater()
    {
    	System.out.println( "::ShowingEJB:: (getFormattedTheater)" );
    	//convert from minutes to H:M
		int min = Integer.parseInt(s_MovieLength);
		int hour = 0;
		while ( min >= 60 )
		{
			hour++;
			min -= 60;
		}
		// Closes the table opened in getFormattedMovie.
		return  "<tr>" +
					"<td class = MovieTime align = center>" +
			            "Playing in "+s_RoomName+" at "+s_TheaterName +
			        "</td>" +
			    "</tr>" +
				"<tr>" +
					"<td class = MovieTime align = center>" +
			            hour+"h "+min + "m"+
			        "</td>" +
			    "</tr>" +
				"</table><br>";
    }

    //-----------------------------------------------------------------------------
    private String getFormattedTime()
    {
    	System.out.println( "::ShowingEJB:: (getFormattedTime)" );
    	// Reads the hour from chars 0–1 and keeps ":mm" from chars 2–4. 13:45 gives "01:45pm",
    	// 12:30 gives "12:30pm", 00:15 gives "12:15am" and 09:05 gives "09:05am". Hours below 10
    	// are zero-padded.
    	int hour = Integer.parseInt(s_Time.substring(0,2));
    	if (hour >= 12)
    	{
    		//NOON
    		if ( hour > 12 )
    		{
    			hour -= 12;
    		}
    		return "" + (hour<10?"0":"") + hour +
    			s_Time.substring(2,5)+"pm";
    	} else {
    		//MIDNIGHT
    		if ( hour == 0 )
    		{
    			hour = 12;
    		}
    		return "" + (hour<10?"0":"") + hour +
    			s_Time.substring(2,5)+"am";
    	}
	}

    //-----------------------------------------------------------------------------
    private String getFormattedForm()
    {
    	System.out.println( "::ShowingEJB:: (getFormattedForm)" );
    	// Posts to /movie/movie with a tickets field defaulting to 0. Hidden fields carry the
    	// showing ID and the available seat count back with the purchase.
    	return
			"<form method=\"POST\" action=\"/movie/movie\">" +
			"<table align = center>" +
			"<tr><td align=center class = Error>" +
				s_Error +
			"</td>" +
			"</tr>"+
			"<tr>" +
				"<td width = 475 class = FormText " +
					"align = center>" +
					"<input type=\"text\" name=\"tickets\" size=\"2\" maxlength=3 value=\"0\">"+
				"</td>" +
			"</tr>"+
			"<tr>" +
				"<td width = 475 class = MovieTime " +
				"align = center>" +
					"(" +
					s_SeatsAvail +
					" Available)"+
				"</td>" +
			"</tr>"+
			"<tr>" +
				"<td width = 475 align=\"center\">" +
			     	"<input type=\"submit\" value=\"Purchase\" name=\"Process\" class = FormContents>" +
				"</td>" +
			"</tr>" +
			"</table>" +
			"<input type=\"hidden\" name=\"showing\" value=\""+escapeHtml(s_ShowingID)+"\">" +
			"<input type=\"hidden\" name=\"available\" value=\""+s_SeatsAvail+"\">" +
			"</form>";
	}

    //-----------------------------------------------------------------------------
    static String escapeHtml(String value)
    {
    	// null yields an empty string. Each of & < > " ' is replaced by its entity, so a"b becomes
    	// a&quot;b; every other character is copied unchanged.
    	if ( value == null )
    	{
    		return "";
    	}
    	StringBuffer out = new StringBuffer(value.length());
    	for ( int i = 0; i < value.length(); i++ )
    	{
    		char c = value.charAt(i);
    		switch ( c )
    		{
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&#39;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }

    //-----------------------------------------------------------------------------
    private String getFormattedTable()
    {
    	System.out.println( "::ShowingEJB:: (getFormattedTable)" );
    	// The order is fixed: movie opens the table, theater closes it, and the form follows
    	// outside it.
    	return  getFormattedMovie()+
				getFormattedTheater()+
				getFormattedForm()
				;
    }

    //-----------------------------------------------------------------------------
    public void ejbCreate() throws RemoteException, CreateException{
        // This callback and the three below only log. Field setup comes from Init, InitParams and
        // InitAttribs.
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

    //-----------------------------------------------------------------------------
    public void setSessionContext(SessionContext ctx){
        m_ctx = ctx;
    }
}
