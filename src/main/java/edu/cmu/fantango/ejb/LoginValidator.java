/*
 * Checks that the login form's username and password are not empty. On failure it stores a
 * localized error message and the login page as the request attributes "error" and "goto", then
 * returns false.
 */
package edu.cmu.fantango.ejb;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginValidator 
{
    /**
     * Validate Login.jsp form fields.
     */
    public static boolean Validate(HttpServletRequest request, 
				   HttpServletResponse response) 
	throws ServletException, IOException 
    {
	System.out.println("::LoginValidator:: (Validate)");

	ResourceBundle rb =
	    ResourceBundle.getBundle("LocalStrings",
				     Locale.getDefault());
    
	String errorMsg;
    
	// The username is checked first, so when both fields are empty only its message is shown; both
	// parameters must be present, because length() is called on them.
	if (request.getParameter("username").length() == 0) 
	{
	    errorMsg = rb.getString("invalid_user");
	} 
	else if (request.getParameter("password").length() == 0) 
	{
	    errorMsg = rb.getString("invalid_pass");
	} 
	else 
	{
	    System.out.println("::LoginValidator:: (Validate) Succeeded.");

	    errorMsg = "&nbsp;";

	    return true;
	}

	System.out.println((new StringBuffer().
			    append("::LoginValidator:: (Validate) Failed: ").
			    append(errorMsg)).toString());
	request.setAttribute("error", errorMsg);
	request.setAttribute("goto", "/Login.jsp");

	return false;
    }
}
