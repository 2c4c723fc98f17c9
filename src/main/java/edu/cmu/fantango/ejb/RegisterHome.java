/*
 * Home interface through which the container hands out Register beans; each create call yields a
 * remote Register instance.
 */
package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

//-----------------------------------------------------------------------------
public interface RegisterHome extends EJBHome
{
    public Register create() throws RemoteException, CreateException;
}
//-----------------------------------------------------------------------------
