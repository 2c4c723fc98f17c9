package edu.cmu.fantango.util;

/**
 * DBSystemException
 * 
 * Thrown by DBUtil when the data source or the database fails.
 */
public class DBSystemException extends RuntimeException
{
    public DBSystemException(String message)
    {
        super(message);
    }
}
