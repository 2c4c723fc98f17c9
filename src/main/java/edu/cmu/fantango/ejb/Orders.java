package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Orders extends EJBObject 
{
    public void Init() throws RemoteException; //init generic variables (no input)
    public void InitSAttribs(String[] s) throws RemoteException; //init session variables

    public String process() throws RemoteException; //do command

    public String getError() throws RemoteException; //called if fails, returns error message
    public String getGoto() throws RemoteException; //return jsp to forward to
    public String[] getSAttributes() throws RemoteException; //return necessary session attribs
    public String[] getSessionAttributes() throws RemoteException; //return list of session attributes 
}
