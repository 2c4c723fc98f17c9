package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LoginHome extends EJBHome 
{
    /** Create a Login bean - a method from EJBHome.
     */
    public Login create() throws RemoteException, CreateException;
}
