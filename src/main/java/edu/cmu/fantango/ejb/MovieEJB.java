/*
 * Session bean with two stateless queries. getMovies reads every row of the movie table into one
 * HTML string, and getTime turns the current hour into "morning", "afternoon" or "evening".
 */
package edu.cmu.fantango.ejb;

import edu.cmu.fantango.util.DBUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class MovieEJB implements SessionBean {

    /** context passed by the EJB container */
    private SessionContext m_ctx = null;
    /**
     * Unparameterised query run through a plain Statement; getMovies reads its columns by
     * position.
     */
    public static final String SQL_movies = "select * from fantango.ft_movie;";    

    public void Movie() {

    }

    /**
     * Builds the result by appending, so rows "A" and "B" give "Movies available:<br><br>A<br>B";
     * an empty table gives only the heading.
     */
    public String getMovies() throws RemoteException {
    
        StringBuffer message = new StringBuffer();     
      message.append("Movies available:<br>");              

    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;	

    	try{        
    		conn = DBUtil.getDBConnection();   
    		stmt = conn.createStatement();
      
        result = stmt.executeQuery(SQL_movies);

        while(result.next()) {        	
        	  message.append("<br>");
            // Reads the second column by position, so any change to the table's column order
            // changes what is listed.
            message.append(result.getString(2));			
        }

      }catch(Exception e) 
      {
    	  e.printStackTrace();
    	  // The error text is appended after any rows already read, and the method still returns
    	  // normally.
    	  message.append("<br>Undefined error.");
      }
    	finally{   	
    		DBUtil.closeConnection(conn);
    		DBUtil.closeStatement(stmt);
    		DBUtil.closeResultSet(result);
    	}
        
        return message.toString();
    }

    public String getTime() throws RemoteException {        
        Calendar calendar = new GregorianCalendar();

        StringBuffer message = new StringBuffer();
        int currentHour  = calendar.get(Calendar.HOUR_OF_DAY);

        // The hour uses the JVM's default time zone, in the range 0 to 23: hour 11 gives morning,
        // 12 and 17 give afternoon, and 18 gives evening.
        if (currentHour < 12) {
            message.append("morning");
        } else if (currentHour >= 12 && currentHour < 18) {
            message.append("afternoon");
        } else {
            message.append("evening");
        }
        
        return message.toString();
    }

    /**
     * Required method of Session EJB
     */
    public void setSessionContext(SessionContext ctx) {
        this.m_ctx = ctx;
    }

    /**
     * Required method of Session EJB
     */
    public void ejbCreate()
        throws RemoteException, CreateException {
        System.out.println("ejbCreate() on obj " + this);
    }

    /**
     * Required method of Session EJB
     */
    public void ejbRemove() {
        System.out.println("ejbRemove() on obj " + this);
    }

    /**
     * Required method of Session EJB
     */
    public void ejbActivate() {
        System.out.println("ejbActivate() on obj " + this);
    }

    /**
     * Required method of Session EJB
     */
    public void ejbPassivate() {
        System.out.println("ejbPassivate() on obj " + this);
    }
}
