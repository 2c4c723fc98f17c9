package edu.cmu.fantango.ejb;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//-----------------------------------------------------------------------------
public class RegisterValidator
{
	//-----------------------------------------------------------------------------
	public static boolean Validate( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException
	{
		System.out.println( "::RegisterValidator:: (Validate)" );
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings", Locale.getDefault());
		String errorMsg;

		//Validate each input in turn
		if ( req.getParameter("username").length() == 0 )
		{
			errorMsg = rb.getString("invalid_user");
		}
		else if ( req.getParameter("password").length() == 0 )
		{
			errorMsg = rb.getString("invalid_pass");
		}
		else if ( ! req.getParameter("password").equals(req.getParameter("passwordrepeat")) )
		{
			errorMsg = rb.getString("invalid_passr");
		}
		else if ( req.getParameter("email").length() == 0 )
		{
			errorMsg = rb.getString("invalid_email");
		}
		else if ( ! ValidateEmail( req.getParameter("email") ) )
		{
			errorMsg = rb.getString("invalid_email");
		}
		else if ( req.getParameter("fname").length() == 0 )
		{
			errorMsg = rb.getString("invalid_fname");
		}
		else if ( req.getParameter("lname").length() == 0 )
		{
			errorMsg = rb.getString("invalid_lname");
		}
		else
		{
			System.out.println( "::RegisterValidator:: (Validate) Succeeded." );
			//If there was no error, set the error to be an empty space, just in case
			errorMsg = "&nbsp;";
			return true;
		}
		//If it made it this far, then an input failed validation
		System.out.println( "::RegisterValidator:: (Validate) Failed: " + errorMsg );
		req.setAttribute ( "error", errorMsg );
    	req.setAttribute ( "goto", "/Register.jsp" );
		return false;

	}
	//-----------------------------------------------------------------------------
	private static boolean ValidateEmail( String email )
	{
		System.out.println( "::RegisterValidator:: (ValidateEmail)" );
		int at = email.indexOf('@');
		//First dot after the '@'
		int dot = email.indexOf('.', at);
		System.out.println( "Email: |" + email + "|" );
		return
			//Made up of 3 parts: xxx@yyy.zzz
			at != -1 &&
			dot != -1 &&
			at <= dot &&
			//Domain and suffix must not be empty
			dot - at > 1 &&
			email.length() - dot > 1;
	}
}
