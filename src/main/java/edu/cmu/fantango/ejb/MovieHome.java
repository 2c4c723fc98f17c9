package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MovieHome extends EJBHome {
    /** Create a Movie bean - a method from EJBHome.
     */
    public Movie create()
        throws RemoteException, CreateException;
}
