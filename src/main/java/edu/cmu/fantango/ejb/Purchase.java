package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Purchase extends EJBObject
{
	/**
	* Initialize the Business Object.
	* Any object construction required by the business object must occur here.
	* This method is called once for this BO.
	*/
	public void Init() throws RemoteException;

	/**
	* Initialize this BO with parameters.
	*/
	public void InitParams(String [] params) throws RemoteException;

	/**
	* Initialize this BO with session attributes.
	*/
	public void InitSAttribs(String [] sattribs) throws RemoteException;

	/**
	* Process this BOs parameters and session attributes and return
	* a result for some sort of display (i.e. per an HTML table).
	*/
	public String process() throws RemoteException;

	/**
	* Get an error, if any, from this BO.
	*/
	public String getError() throws RemoteException;

	/**
	* Get a pointer to a RequestDispatcher compatible path, if applicable.
	*/
	public String getGoto() throws RemoteException;

	/**
	* Get a list of parameters that this BO uses.
	*/
	public String[] getParameters() throws RemoteException;

	/**
	* Get a list of session attributes that this BO would
	* like set or updated.
	*/
	public String[] getSessionAttributes() throws RemoteException;

	/**
	* Get a list of session attributes that this BO uses.
	*/
	public String[] getSAttributes() throws RemoteException;
}
