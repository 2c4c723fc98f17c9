/*
 * Remote interface of the order-cancel session bean: a caller runs Init, passes request and
 * session values through InitParams and InitSAttribs, calls process, then reads getError or
 * getGoto.
 */
package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Cancel extends EJBObject 
{
    public void Init() throws RemoteException;
    public void InitParams(String[] p) throws RemoteException;
    public void InitSAttribs(String[] s) throws RemoteException;

    public boolean process() throws RemoteException;

    public String getError() throws RemoteException;
    public String getGoto() throws RemoteException;
    public String[] getParameters() throws RemoteException;
    public String[] getSAttributes() throws RemoteException;
}
