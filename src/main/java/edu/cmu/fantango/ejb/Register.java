package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

//-----------------------------------------------------------------------------
public interface Register extends EJBObject
{
	//Sets this EJB parameters to the default values
    void Init() throws RemoteException;
    //Initilized this EJB using the given parameter list. 
    void InitParams(String[] params) throws RemoteException;
    //Creates a new user with the given parameters and returns "true" is successful
    boolean process() throws RemoteException;
    //Returns the error message for a failed user creation. 
    String getError() throws RemoteException;
    //Returns the location to go to, as a result of the last processing made. 
    String getGoto() throws RemoteException;
    //The names of the parameters that this EJB needs to operate. 
    String[] getParameters() throws RemoteException;
    //Get the names of the session attributes that have to be set after processing.     
    String[] getSessionAttributes() throws RemoteException;
}
