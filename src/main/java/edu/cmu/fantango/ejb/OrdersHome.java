package edu.cmu.fantango.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OrdersHome extends EJBHome {

	/**
	* Creates this object, might throw an exception on failure.
	*/
	Orders create() throws RemoteException, CreateException;

}
