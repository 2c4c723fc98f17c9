package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

//-----------------------------------------------------------------------------
public interface Showing extends EJBObject
{
	//Sets this EJB parameters to the default values
    void Init() throws RemoteException;
    //Initilized this EJB using the given parameter list.
    void InitParams(String[] params) throws RemoteException;
    //Initializes this EJB using the given attribute list.
    void InitAttribs(String[] attribs) throws RemoteException;
    //Builds the HTML for the selected showing
    String process() throws RemoteException;
    //Returns the error message to display.
    String getError() throws RemoteException;
    //Returns the location to go to, as a result of the last processing made.
    String getGoto() throws RemoteException;
    //The names of the parameters that this EJB needs to operate.
    String[] getParameters() throws RemoteException;
    //The names of the attributes that this EJB needs to operate
    String[] getAttributes() throws RemoteException;
    //Get the names of the session attributes that have to be set after processing.
    String[] getSessionAttributes() throws RemoteException;
}
