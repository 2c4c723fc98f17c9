/*
 * Remote interface that lists movies as HTML and names the current part of the day.
 */
package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Movie extends EJBObject {
    public String getMovies() throws RemoteException;
    public String getTime() throws RemoteException;
}
