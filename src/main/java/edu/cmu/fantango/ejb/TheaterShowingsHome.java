package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the TheaterShowings session bean.
 */
public interface TheaterShowingsHome extends EJBHome
{
    /**
     * Returns the remote interface. It takes no arguments, matching the bean's ejbCreate.
     */
    public TheaterShowings create() throws RemoteException, CreateException;
}
