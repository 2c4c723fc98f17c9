package edu.cmu.fantango.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * DBUtil
 * 
 * Database utility to make connecting and closing easy.
 */
public class DBUtil
{
    /**
     * dsName - the name of the data source.
     */
    private static final String dsName = "java:/MySqlDS";

    /**
     * Private constructor to prevent object instantiation.
     */
    private DBUtil()
    {
    }

    /**
     * Gets a reference to the data source.
     * @return a reference to the data source, with which we can make DB connections.
     */
    public static DataSource getDataSource() throws DBSystemException
    {
        System.out.println ("::DBUtil:: (getDataSource)");
        DataSource source = null;
        try{
            // A new InitialContext and lookup on every call. A NamingException is rethrown as
            // DBSystemException carrying its text.
            Context ctx = new InitialContext();
            source = (DataSource)ctx.lookup(dsName);
       } catch (NamingException ne){
            throw new DBSystemException("Naming Exception while getting Data source : \n" + ne);
       }
       return source;
    }
    
    /**
     * Gets a connection to the data source.
     * @return a connection to the data source.
     */
    public static Connection getDBConnection() throws DBSystemException
    {
        System.out.println ("::DBUtil:: (getDBConnection)");
        try {
            // An SQLException is wrapped in DBSystemException. The caller owns the returned
            // connection and must close it, for example with closeConnection.
            return getDataSource().getConnection();
        } catch (SQLException se){
            throw new DBSystemException("SQL Exception while getting DB connection : \n" + se) ;
        }
    }

    /**
     * Closes a connection to the data source.
     * @param dbConnection connection being closed.
     */
    public static void closeConnection(Connection dbConnection) throws DBSystemException
    {
        System.out.println ("::DBUtil:: (closeConnection)");
        try {
            // Null and already closed connections are skipped, so this can be called from finally
            // even when opening failed.
            if (dbConnection != null && !dbConnection.isClosed())
                dbConnection.close();
        } catch (SQLException se){
            throw new DBSystemException("SQL Exception while closing DB connection : \n" + se);
        }
    }
    
    /**
     * Closes a Statement.
     * @param stmt Statement being closed.
     */
    public static void closeStatement(Statement stmt) throws DBSystemException
    {
        System.out.println ("::DBUtil:: (closeStatement)");
        try {
            // Null is skipped for the same reason, so finally blocks can pass whatever was opened.
            if (stmt != null)
                stmt.close();
        } catch (SQLException se){
            throw new DBSystemException("SQL Exception while closing Statement : \n" + se);
        }
    }
    
    /**
     * Closes the result set.
     * @param result result set being closed.
     */
    public static void closeResultSet(ResultSet result) throws DBSystemException
    {
        System.out.println ("::DBUtil:: (closeResultSet)");
        try {
            if (result != null)
                result.close();
        } catch (SQLException se)    {
            throw new DBSystemException("SQL Exception while closing Result Set : \n" + se);
        }
    }

    /**
    * Returns delimiter for database columns
    */
    public static String getFieldDelimiter()
    {
        // Every field is followed by this, so each row ends with it too. Field values must not
        // contain it.
        return "__";
    }

    /**
    * Returns delimiter for database rows
    */
    public static String getRowDelimiter()
    {
        return "_";
    }

    /**
    * Executes the query and returns string array of delimited rows.
    * @return <code>String array of delimited rows</code>
    */
    public static String[] getQueryResult (String query)
    {
        System.out.println ("::DBUtil:: (getQueryResult) Begin for: " + query + ".");        
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        System.out.println ("::DBUtil:: (getQueryResult) Starting Datasource access.");        
        //Access database
        try
        {
            conn = DBUtil.getDBConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            result = stmt.executeQuery(query);
            System.out.println ("::DBUtil:: (getQueryResult) Executed query.");
            ResultSetMetaData rsmd = result.getMetaData();
            int cols = rsmd.getColumnCount();
            //Go to last row, get row number
            result.last();
            // With an empty result, getRow gives 0, and the zero-length array is returned.
            int rows = result.getRow();
            
            //Set to first row            
            result.first();
            String[] returnString = new String[rows];
            if (rows == 0)
                return returnString;
            int j = 0;
            do
            {
                //Create string to hold row.
                returnString[j] = "";
                
                //Go through the ResultSetMetaData to concatenate data with delimiter
                for(int i = 1; i <= cols; i++)
                {
                    //Concatenate item
                    returnString[j] = returnString[j] + result.getString(i)  + getFieldDelimiter();
                }//for
                
                j++;
            } while (result.next());
            System.out.println ("::DBUtil:: (getQueryResult) Returning: " + returnString);        
            return returnString;
        }
        catch (Exception e)
        {
            // Errors are only printed. Callers get null for a failure, and an empty array for an empty result.
            e.printStackTrace();
        }
        finally
        {
            DBUtil.closeConnection (conn);
            DBUtil.closeStatement(stmt);
            DBUtil.closeResultSet(result);
        }
        System.out.println ("::DBUtil:: (getQueryResult) Error, returning null.");  
        return null;
    }
}
