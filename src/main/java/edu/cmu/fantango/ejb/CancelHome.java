package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CancelHome extends EJBHome 
{
    /** Create a Cancel bean - a method from EJBHome.
     */
    public Cancel create() throws RemoteException, CreateException;
}
