package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that lists the showings of one theater as an HTML table.
 */
 
public class TheaterShowingsEJB implements SessionBean 
{
	/**
	 * Stored by setSessionContext; nothing else in this class reads it.
	 */
	private SessionContext 	m_ctx = null;
    private String          s_TheaterID;
	private String			s_TheaterName;
	/**
	 * Filled by process with one entry per showing and read by getFormattedRows. Each entry holds
	 * the columns after the theater name, each followed by the delimiter.
	 */
	private String[]        s_ShowingRows;
    private String[]         s_Parameters;
    private String           s_Error;
    /**
     * The page the servlet goes to after this bean runs. It is the same for every request.
     */
    private static final String s_Goto = "/SearchTheaters.jsp";

	/**
     * Does nothing.
     */ 
	public void TheaterShowings() 
    {
    	return;
    }
    
    /**
     * Sets parameter names and default error string.
     */
    public void Init() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (Init)");
        // There is one request parameter, named "TheaterID". InitParams reads its value from index
        // 0, so the two must stay in step.
        s_Parameters = new String[1];
        s_Parameters[0] = "TheaterID";
        // The default error is an HTML non-breaking space, not an empty string. getError returns
        // it unchanged.
        s_Error = "&nbsp;";
        
        return;
    }
    
    /**
     * Sets Theater ID.
     */
    public void InitParams (String[] params) throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (InitParams)");
            
        // params must hold at least one element; a null or empty array throws here. process uses
        // this ID, so call InitParams before process.
        s_TheaterID = params[0];
        return;
    }

    /**
     * Returns all possible parameters to the JSP.
     * @return <code>s_Parameters</code>
     */
    public String[] getParameters() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (getParameters)");    
        return s_Parameters;
    }

    /**
     * Gets error information gleaned when processing the request
     * @return <code>String containing Error</code>
     */
    public String getError() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (getError) " + s_Error);            
        return s_Error;
    }
    
    /**
     * Tells the servlet where to go next.
     * @return <code>String containing page name</code>
     */
    public String getGoto() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (getGoto) " + s_Goto);                
        return s_Goto;
    }

    /**
     * Returns attributes used in the session.
     * @return <code>null</code>
     */
    public String[] getSessionAttributes() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (getSessionAttributes)");
        // This bean puts nothing in the session.
        return null;
    }
    
    /**
     * Constructs the query; the theater ID is bound as its only parameter.
     * @return <code>String containing query.</code>
     */    
    private String getQuery ()
    {
        System.out.println ("::TheaterShowingsEJB:: (getQuery)");
        String query = "";
        // Rows come sorted by title, then time. getFormattedRows relies on that order to put all
        // showings of one movie in one table row. SeatsLeft is Seats minus Sold, so it can be zero
        // or negative.
        query += "SELECT t.Name, s.ID, m.Title, s.Time, "
                 + "(r.Seats - s.Sold) AS SeatsLeft "
                 + "FROM FT_SHOWING s, FT_THEATER t, FT_ROOM r, FT_MOVIE m "
                 + "WHERE r.TheaterID = t.ID AND s.RoomID = r.ID AND s.MovieID = m.ID "
                 + "AND t.ID = ? ORDER BY m.Title, s.Time";        

        return query;
    }

    /**
     * Accesses the database and returns the theater's showings as an HTML table.
     * Each stored row has the format "ShowingID__Title__Time__SeatsLeft__".
     * @return <code>String containing movie result.</code>
     */    
    public String process() throws RemoteException
    {
        System.out.println ("::TheaterShowingsEJB:: (process) Begin.");
        StringBuffer message = new StringBuffer();
		Connection conn = null;
		Statement stmt = null;
		ResultSet result = null;
		
		System.out.println ("::TheaterShowingsEJB:: (process) Starting Datasource access.");		

		//Access database
		try
		{   
            conn = DBUtil.getDBConnection();
            PreparedStatement pstmt = conn.prepareStatement(getQuery(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                            ResultSet.CONCUR_READ_ONLY);
            stmt = pstmt;
            // The theater ID is bound as a parameter rather than pasted into the SQL text.
            pstmt.setString(1, s_TheaterID);
			result = pstmt.executeQuery();
			System.out.println ("::TheaterShowingsEJB:: (process) Query executed.");		
            ResultSetMetaData rsmd  = result.getMetaData();
            int cols = rsmd.getColumnCount();
            //Go to last row, get row number
            result.last();
            int rows = result.getRow();
            
            if (rows != 0)
            {
 				System.out.println ("::TheaterShowingsEJB:: (process) Found rows.");
                //Set theater name first, and then go to the first row
                s_TheaterName = result.getString(1);
                result.first();
                s_ShowingRows = new String[rows];
                String delimiter = "__";
                
                int j = 0;                
                // Column 1, the theater name, is skipped. A showing with ID 17, title Alien, time
                // 14:30:00 and 25 seats left becomes "17__Alien__14:30:00__25__".
                do
                {
                    //Create string to hold row.
                    s_ShowingRows[j] = "";
                    
					//Concatenate columns after the theater name with delimiter
					for(int i = 2; i <= cols; i++) 
                    {
                        //Concatenate item
                        s_ShowingRows[j] = s_ShowingRows[j] + result.getString(i)  + delimiter;
					}//for
                    
                    j++;
                } while (result.next());
                
                // The table is built only when rows exist. With no showings, message stays empty
                // and process returns "".
                message.append(getFormattedTable(delimiter));
            }//if
        }	
		catch (Exception e) 
		{
			// Failures are printed and returned as the error. The table is appended only after every
			// row is read, so no part of it comes before the error.
			e.printStackTrace();
			s_Error = "Undefined error";
			message.append(s_Error + ".");
		} 
		finally
		{
            DBUtil.closeConnection (conn);
            DBUtil.closeStatement(stmt);
            DBUtil.closeResultSet(result);
		}
		System.out.println ("::TheaterShowingsEJB:: (process) Returning " + message.toString());		
        return message.toString();
    }
    
    /**
     * Opens the table and adds the theater name header row.
     * @return <code>String containing table start</code>
     */
    private String getFormattedTheater ()
    {
        System.out.println ("::TheaterShowingsEJB:: (getFormattedTheater)");                
        String retString;
        retString = "";
        retString += "<br><table align = center border class = MenuTable width = 600 cellpadding = 3>";
        retString += "<tr>";
        // colspan 2 spans both the title column and the times column written by formatMovie.
        retString += "<td class = TheaterName colspan = 2 align = center>";
        retString += s_TheaterName;
        retString += "</td>";
        retString += "</tr>";
        
        return retString;   
    }
    
     /**
     * Opens a table row for movie data
     * @param movie Movie title
     * @return <code>String containing start of row</code>
     */
    private String formatMovie (String movie)
    {
        System.out.println ("::TheaterShowingsEJB:: (formatMovie) " + movie); 
        String retString;
                                   
        //Movie
        retString = "";
        // Leaves the times cell open. The caller appends each showing's time and then
        // closeMovieRow.
        retString += "<tr>";
        retString += "<td class = MovieName width = 200 valign = top align = left>";
        retString += movie;
        retString += "</td>";
        //Movie start times
        retString += "<td valign = top align = left>"; 
        //NOTE: MUST END WITH TD TAG AND CLOSETR;
        
        return retString;
        
    }
    
    /**
     * Closes a table row for movie
     * @return <code>String containing end of row</code>
     */
    private String closeMovieRow ()
    {
        System.out.println ("::TheaterShowingsEJB:: (closeMovieRow)");                
        String retString;
        
        //End Movie
        retString= "";
        retString += "</td>";
        retString += "</tr>";
        
        return retString;
        
    }
    
    /**
     * Reformats time in military time to 12-hr clock
     * @param time Time.
     * @return <code>String containing formatted time</code>
     */
    private String formatTime (String time)
    {
        System.out.println ("::TheaterShowingsEJB:: (formatTime)" + time); 
        // time must start with a two-digit hour and be at least five characters long, as "HH:MM".
        // Otherwise parsing or substring throws.
        int hour = Integer.parseInt(time.substring(0,2));        
        
        // "14:30:00" gives "02:30pm"; "12:05:00" stays "12:05pm".
        if (hour >= 12)
        {
        //PM
            if (hour > 12)
                hour -= 12;
            return  "" + (hour < 10 ? "0" : "") + hour + time.substring(2, 5) + "pm";   
        }
        else
        {
        //AM
        //Special case, midnight
            if (hour == 0)
                hour = 12;
            // "00:15:00" gives "12:15am". Hours 1 to 9 keep the leading zero, as in "09:00am".
            return  "" + (hour < 10 ? "0" : "") + hour + time.substring(2, 5) + "am";
        }  
    }
    
     /**
     * Returns formatted time and seats left
     * NOTE: Showings with seats left link to the showing page; sold out showings are marked as such.
     * @param showingid Showing ID
     * @param time      Start time of showing
     * @param seats     Seats left for this showing
     * @return <code>String containing formatted time</code>
     */
    private String formatTimeAndSeats(String showingid, String time, String seats)
    {
        System.out.println ("::TheaterShowingsEJB:: (formatTimeAndSeats)");                
        String retString;
        // seats must parse as an integer, or this throws. Zero or less shows the time as sold out,
        // with no link and no count. Otherwise the time links to movie?showing= with the showing
        // ID.
        retString = "";
            
        //Check sold out
        if (Integer.parseInt(seats) > 0)
        {
            //Not sold out
            //Time, seats
            retString += "<a class = \"Main\" href = movie?showing=" + showingid + ">";
			retString += formatTime(time);
			retString += "</a>";
			retString += " <span class = MovieTime>(" + seats + ")</span>";
			retString += "&nbsp;&nbsp;";
        }//if
        else
        {   
            //Sold out
            //Time
            retString += "<span class = \"SoldOut\">";
            retString += formatTime(time);
            retString += "</span>";
            retString += "&nbsp;&nbsp;";
        }//else
        return retString;
    }       
    
    /**
     * Formats s_ShowingRows from database retrieval into table rows, one per movie
     * @return <code>String containing formatted rows</code>
     */
    private String getFormattedRows(String delimiter)
    {
        System.out.println ("::TheaterShowingsEJB:: (getFormattedRows)");                
        String retString;
        String currentMovie;
        retString = "";
        currentMovie = "";        
        
        for (int i = 0; i < s_ShowingRows.length; i++)
        {
            // split takes a regular expression; "__" has no special characters. The trailing empty
            // field is dropped, which leaves ID, title, time and seats at indexes 0 to 3. A value
            // containing "__" would shift these.
            String[] row = s_ShowingRows[i].split(delimiter);

            //Has the movie changed?
            if (!row[1].equals(currentMovie))
            { 
                //End tag
                if (i > 0)
                    retString += closeMovieRow();
                //Format new movie
                currentMovie = row[1];
                // The previous row is closed when a new title starts, so nothing is closed before
                // the first movie; the last row is closed after the loop.
                retString += formatMovie(currentMovie);        
            }//if movie changed
            
            //Formats data in "showingID, time, seats" order
            retString += formatTimeAndSeats(row[0], row[2], row[3]);
            
        } //for i < s_ShowingRows
        return retString + closeMovieRow();
    }
    
    /**
     * Builds the theater header followed by the formatted showing rows, and closes the table
     * @return <code>String containing formatted table</code>
     */
    private String getFormattedTable(String delimiter)
    {
        System.out.println ("::TheaterShowingsEJB:: (getFormattedTable)");                
        // The header row comes first, then the movie rows. Both read s_TheaterName and
        // s_ShowingRows, which process sets.
        return (getFormattedTheater() + getFormattedRows(delimiter) + "</table>");
    }   
        
    /**
     * EJB requirement
     */     
	public void setSessionContext( SessionContext ctx )
	{
       	m_ctx = ctx;
    }

    /**
     * Unused EJB requirement
     */     
	public void ejbCreate() throws RemoteException, CreateException
	{
    	System.out.println( "ejbCreate() on obj " + this );
	}

    /**
     * Unused EJB requirement
     */
	public void ejbRemove()
	{
		System.out.println( "ejbRemove() on obj " + this );
	}

    /**
     * Unused EJB requirement
     */
	public void ejbActivate()
	{
    	System.out.println( "ejbActivate() on obj " + this );
	}
	
    /**
     * Unused EJB requirement
     */
	public void ejbPassivate()
	{
    	System.out.println( "ejbPassivate() on obj " + this );
	} 
}// class
