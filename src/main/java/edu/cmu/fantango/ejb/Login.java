package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Login extends EJBObject 
{
    public void Init() throws RemoteException; //init generic variables (no input)
    public void InitParams(String[] p) throws RemoteException; //init variables (list of string values)

    public boolean process() throws RemoteException; //do command

    public String getError() throws RemoteException; //called if fails, returns error message
    public String getGoto() throws RemoteException; //return jsp to forward to
    public String[] getParameters() throws RemoteException; //return input parameters list
    public String[] getSessionAttributes() throws RemoteException; //return list of session attributes 
}
