/*
 * Home interface through which the container hands out Showing beans; each create call yields a
 * remote Showing instance.
 */
package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

//-----------------------------------------------------------------------------
public interface ShowingHome extends EJBHome
{
    public Showing create() throws RemoteException, CreateException;
}
//-----------------------------------------------------------------------------
