package edu.cmu.fantango.ejb;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PurchaseValidator
{
	public static String Validate(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException
	{
System.out.println("::PurchaseValidator:: (Validate)");
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings", Locale.getDefault());
		String errorMsg = new String();
		if (request.getParameter("tickets").length() == 0)
		{
			errorMsg = rb.getString("invalid_ticks");
		}
		else
		{
			int tickets = new Integer(request.getParameter("tickets"));
			int avail = new Integer(request.getParameter("available"));
			if (tickets <= 0)
			{
				errorMsg = rb.getString("invalid_ticks");
			}
			else if (tickets <= avail)
			{
				System.out.println("::PurchaseValidator:: (Validate) Succeeded.");
				errorMsg = "&nbsp;";
				return errorMsg;
			}
			else
			{	
				errorMsg = rb.getString("invalid_ticksx");
			}
		}
System.out.println("::PurchaseValidator:: (Validate) Failed: " + errorMsg);
		request.setAttribute("error", errorMsg);
		request.setAttribute("goto", "/Showing.jsp");
		return errorMsg;
	}
}
