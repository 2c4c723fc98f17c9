/*
 * Sends each GET and POST to a handler chosen by request parameters or session state. Most
 * handlers follow the same pattern. They look up an EJB home through JNDI and create a bean. They
 * feed it request parameters, request attributes or session attributes in the order the bean names
 * them, call process, and include the JSP the bean names. Results reach pages through request
 * attributes (message, theatershowings, confirm, error) or session attributes (showing, orders,
 * formselect). Session state steers later requests: a stored showing makes plain GETs redisplay
 * the showing, userloggedin gates purchases and order history, and returnto sends the user back
 * after login or registration.
 */
package edu.cmu.fantango.servlet;

import edu.cmu.fantango.ejb.Cancel;
import edu.cmu.fantango.ejb.CancelHome;
import edu.cmu.fantango.ejb.Login;
import edu.cmu.fantango.ejb.LoginHome;
import edu.cmu.fantango.ejb.LoginValidator;
import edu.cmu.fantango.ejb.Movie;
import edu.cmu.fantango.ejb.MovieHome;
import edu.cmu.fantango.ejb.Orders;
import edu.cmu.fantango.ejb.OrdersHome;
import edu.cmu.fantango.ejb.Purchase;
import edu.cmu.fantango.ejb.PurchaseHome;
import edu.cmu.fantango.ejb.PurchaseValidator;
import edu.cmu.fantango.ejb.Register;
import edu.cmu.fantango.ejb.RegisterHome;
import edu.cmu.fantango.ejb.RegisterValidator;
import edu.cmu.fantango.ejb.Showing;
import edu.cmu.fantango.ejb.ShowingHome;
import edu.cmu.fantango.ejb.TheaterShowings;
import edu.cmu.fantango.ejb.TheaterShowingsHome;
import edu.cmu.fantango.util.DBUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// The controller servlet
public class MovieServlet extends HttpServlet 
{

	// There are 2 ways to receive requests:
	// 1) HTTP GET - list and order links
	// 2) HTTP POST - form submissions
	
  
	public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Routing order matters. A non-null act parameter wins outright, and an act value other
		// than the three listed falls through with nothing written to the response. Without act, a
		// showing stored in the session is checked before the showing and cancelorder parameters.
		// So while that attribute is set, every plain GET redisplays the showing, even one
		// carrying cancelorder, until HandleMyOrders or HandleCancelOrder clears it.
		System.out.println("::MovieServlet:: (doGet) Begin.");
		// The no-argument getSession creates a session when none exists, so the session checks
		// below never see a null session.
		HttpSession session = request.getSession();
  
		if (request.getParameter("act") != null)
		{
			System.out.println("::MovieServlet:: (doGet) act = " + request.getParameter("act") + ".");
			if (request.getParameter("act").equals("theaterlist"))
				HandleTheaterList(request,response);
			else if (request.getParameter("act").equals("movielist"))
				HandleMovieForm(request,response);
			else if (request.getParameter("act").equals("orderhistory"))
				HandleMyOrders(request, response);
		}
		else if (session.getAttribute("showing") != null)
		{
			System.out.println("::MovieServlet:: (doGet) showing session attribute = " + session.getAttribute("showing") + ".");
			HandleViewShowing(request, response);
		}
		else if (request.getParameter("showing") != null)
		{
			System.out.println("::MovieServlet:: (doGet) showing parameter = " + request.getParameter("showing") + ".");
			HandleViewShowing(request, response);
		}
		else if (request.getParameter("cancelorder") != null)
		{
			System.out.println("::MovieServlet:: (doGet) cancelorder parameter = " + request.getParameter("cancelorder") + ".");
			HandleCancelOrder(request, response);
		}
	}

	
	
	/**
	 * Each POST must send a Process field. If it is missing, getParameter returns null and the
	 * first equals call throws NullPointerException. The comparisons are exact and case-sensitive,
	 * so submitted values such as Search Theater, with its space, must match these strings.
	 */
	public void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
	  System.out.println("::MovieServlet:: (doPost) Begin, Process = " + request.getParameter("Process"));
	  if (request.getParameter("Process").equals("Login"))
			HandleLoginForm(request, response);
		else if (request.getParameter("Process").equals("Register"))
			HandleRegisterForm(request, response);
		else if (request.getParameter("Process").equals("Search Theater"))
			HandleSearchTheaterForm(request, response);
		else if (request.getParameter("Process").equals("Purchase"))
			HandlePurchaseForm(request, response);
		else System.out.println("::MovieServlet:: (Post) Unknown Process value.");
	}

	
	/**
	 * Fetches the movie listing as one string from the movie bean and hands it to /index.jsp in
	 * the request attribute message. Lookup failures of any kind are wrapped in ServletException,
	 * but at creation only CreateException is wrapped; anything else create throws passes out
	 * unchanged.
	 */
	public void HandleMovieForm( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
	{
		System.out.println("::MovieServlet:: (HandleMovieForm) Begin.");
		MovieHome myMovieHome;
		Movie myMovieRemote;
		String theMessage;
		// Every handler loads LocalStrings for the server's default locale, not the browser's. A
		// key missing from the bundle makes getString throw MissingResourceException, which ends
		// the request even when the string is only for a log line.
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
		
		try
		{
			System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("looking_up"));
			String JNDIName = "java:ejb/movie";
			System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("looking") + ": " + JNDIName);
			// EJBFactory.getEJBHome resolves the JNDI name to a home reference, and
			// PortableRemoteObject.narrow casts it to the typed home interface, which a plain Java
			// cast cannot be relied on to do for RMI-IIOP stubs.
			Object objref = EJBFactory.getEJBHome(JNDIName);
			myMovieHome = (MovieHome) PortableRemoteObject.narrow(objref, MovieHome.class); 
	
		}
		catch (Exception e)
		{
			System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
			// Wrapping keeps the lookup failure as the root cause of the ServletException the
			// container sees.
			throw new ServletException(e);
		}

		try
		{
			
			System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("creating"));
			myMovieRemote = myMovieHome.create();

		}
		catch (CreateException e)
		{
			System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("could_not") + ": " + e.toString());
			throw new ServletException(e);
		}
		
		System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("getting"));
		theMessage = myMovieRemote.getMovies();
		System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("storing"));
		request.setAttribute("message",theMessage);
		
		System.out.println("::MovieServlet:: (HandleMovieForm) " + rb.getString("dispatching"));
		// The content type is set before the include because an included page cannot change
		// response headers.
		response.setContentType("text/html");
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/index.jsp");
		dispatcher.include(request, response);
	}
	

	/**
	 * Login runs in two stages: LoginValidator checks the form first, and only a passing form
	 * reaches the login bean. If the bean fails, its error text goes to the request attribute
	 * error and its chosen page is included. On success, the bean's session attributes are copied
	 * into the session and the user goes to returnto if set, otherwise to the bean's page.
	 */
	public void HandleLoginForm( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
	{
		System.out.println("::MovieServlet:: (HandleLoginForm) Begin.");
		
		if (!LoginValidator.Validate(request,response))
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) Validator failed.");
			
			// On validation failure the target page comes from the request attribute goto. The
			// validator path must leave a context-relative path there, and the cast fails if the
			// attribute is not a String.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher((String) request.getAttribute("goto"));
			dispatcher.include(request, response);
			return;
			
		}
		System.out.println("::MovieServlet:: (HandleLoginForm) Validator succeeded.");
		
		LoginHome myLoginHome;
		Login myLoginRemote;
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
		
		try
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("looking_up"));
			String JNDIName = "java:ejb/login";
			System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("looking") + ": " + JNDIName);
			Object objref = EJBFactory.getEJBHome(JNDIName);
			myLoginHome = (LoginHome) PortableRemoteObject.narrow(objref, LoginHome.class);
						
		}
		catch (Exception e)
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
			throw new ServletException(e);
		}
		
		try
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("creating"));
			myLoginRemote = myLoginHome.create();
			
		}
		
		catch (CreateException e)
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("could_not") + ": " + e.toString());
			throw new ServletException(e);
		}
		
		System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("getting"));
		// Call order matters: Init first, then getParameters names the form fields the bean wants.
		// The values go back by position, so sendparams[i] must hold the value of params[i]. A
		// field absent from the request is sent as null; names {a, b} with only a submitted give
		// {valueOfA, null}.
		myLoginRemote.Init();
		String[] params = myLoginRemote.getParameters();
		String[] sendparams = new String[params.length];
		for (int i = 0; i < params.length; i++)
			sendparams[i] = request.getParameter(params[i]);
		myLoginRemote.InitParams(sendparams);
		
		if (!myLoginRemote.process())
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) process Failed: " + myLoginRemote.getError());
			// Only the request carries the error on this path; the session is left untouched, so
			// no login state is added.
			request.setAttribute("error",myLoginRemote.getError());
			
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myLoginRemote.getGoto());
			dispatcher.include(request, response);
			return;
			
		}
		System.out.println("::MovieServlet:: (HandleLoginForm) process Succeeded.");

		// Session attributes come as name/value pairs
		String[] setSession = myLoginRemote.getSessionAttributes();
		HttpSession session = request.getSession();
		if (setSession != null)
					{
						
						// Steps by two, reading the even index as the name and the next as its
						// value, so {a, 1, b, 2} sets a=1 and b=2. An odd-length array throws
						// ArrayIndexOutOfBoundsException on its last name; a null array sets
						// nothing.
						for (int i = 0; i < setSession.length; i+=2)
				session.setAttribute(setSession[i],setSession[i+1]);
					}

		System.out.println("::MovieServlet:: (HandleLoginForm) " + rb.getString("dispatching"));
		response.setContentType("text/html");
		RequestDispatcher dispatcher;
		// HandlePurchaseForm and HandleMyOrders set returnto before sending an anonymous user to
		// Login.jsp, so a successful login lands back on the page that asked for it. Nothing in
		// this class removes returnto, so it also applies to later logins in the same session.
		if (session.getAttribute("returnto") != null)
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) Returning to " + session.getAttribute("returnto"));
			dispatcher = getServletContext().getRequestDispatcher((String) session.getAttribute("returnto"));
		}
		else
		{
			System.out.println("::MovieServlet:: (HandleLoginForm) Going to " + myLoginRemote.getGoto());
			dispatcher = getServletContext().getRequestDispatcher(myLoginRemote.getGoto());
		}
		dispatcher.include(request, response);
				
	}
	

	/**
	 * Same two-stage flow as HandleLoginForm, using RegisterValidator and the register bean.
	 * Validation failure goes to the request attribute goto; bean failure sets error and goes to
	 * the bean's page. Success copies the bean's name/value session pairs and honours returnto.
	 */
	public void HandleRegisterForm( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
	{
		System.out.println("::MovieServlet:: (HandleRegisterForm) Begin.");
		
		if (!RegisterValidator.Validate(request,response))
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) Validator failed.");
			
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher((String) request.getAttribute("goto"));
			dispatcher.include(request, response);
			return;
			
		}
		System.out.println("::MovieServlet:: (HandleRegisterForm) Validator succeeded.");
		
		RegisterHome myRegisterHome;
		Register myRegisterRemote;
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
		
		try
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("looking_up"));
			String JNDIName = "java:ejb/register";
			System.out.println("::MovieServlet:: " + rb.getString("looking") + ": " + JNDIName);
			Object objref = EJBFactory.getEJBHome(JNDIName);
			myRegisterHome = (RegisterHome) PortableRemoteObject.narrow(objref, RegisterHome.class);
		}
		catch (Exception e)
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
			throw new ServletException(e);
		}
		
		try
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("creating"));
			myRegisterRemote = myRegisterHome.create();
		}
		catch (CreateException e)
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("could_not") + ": " + e.toString());
			throw new ServletException(e);
		}
		
		System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("getting"));
		myRegisterRemote.Init();
		String[] params = myRegisterRemote.getParameters();
		String[] sendparams = new String[params.length];
		for (int i = 0; i < params.length; i++)
			sendparams[i] = request.getParameter(params[i]);
		myRegisterRemote.InitParams(sendparams);
		
		
		if (!myRegisterRemote.process())
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) process Failed: " + myRegisterRemote.getError());
			request.setAttribute("error",myRegisterRemote.getError());
			
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myRegisterRemote.getGoto());
			dispatcher.include(request, response);
			return;
			
		}
		System.out.println("::MovieServlet:: (HandleRegisterForm) process Succeeded.");
		HttpSession session = request.getSession();
		
		// Session attributes come as name/value pairs
		String[] setSession = myRegisterRemote.getSessionAttributes();
		if (setSession != null)
					{
				
				// Pairs are read as in HandleLoginForm, even index name and odd index value, so an
				// odd count overruns the array.
				for (int i = 0; i < setSession.length; i+=2)
					session.setAttribute(setSession[i],setSession[i+1]);
					}
		
		System.out.println("::MovieServlet:: (HandleRegisterForm) " + rb.getString("dispatching"));
		response.setContentType("text/html");
		RequestDispatcher dispatcher;
		// A returnto left by an earlier purchase or order-history attempt also redirects here
		// after registration.
		if (session.getAttribute("returnto") != null)
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) Returning to " + session.getAttribute("returnto"));
			dispatcher = getServletContext().getRequestDispatcher((String) session.getAttribute("returnto"));
		}
		else
		{
			System.out.println("::MovieServlet:: (HandleRegisterForm) Going to " + myRegisterRemote.getGoto());
			dispatcher = getServletContext().getRequestDispatcher(myRegisterRemote.getGoto());
		}
		dispatcher.include(request, response);
		
	}


	/**
	 * Builds the option list for the theater search form straight from the FT_THEATER table
	 * through DBUtil, with no bean involved. Each result row is one string whose fields are joined
	 * by DBUtil's delimiter; the first field becomes the option value and the second its visible
	 * text.
	 */
	public void HandleTheaterList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
  
  System.out.println("::MovieServlet:: (HandleTheaterList) Begin.");
  StringBuffer message = new StringBuffer();
  
  String[] msg = DBUtil.getQueryResult("SELECT * FROM FT_THEATER");
  
  System.out.println("::MovieServlet:: (HandleTheaterList) Received DBUtil query result.");
  for (int i = 0; i < msg.length; i++)
  {
   // String.split treats the delimiter as a regular expression, so regex metacharacters in it act
   // as operators. Each row needs at least two fields or row[1] throws
   // ArrayIndexOutOfBoundsException. For a row with fields 7 and Main, the loop appends an option
   // with value 7 and text Main.
   String[] row = msg[i].split(DBUtil.getFieldDelimiter());
   
   message.append("<option class = FormText value = \"");
   message.append(row[0]);
   message.append("\" />");
   message.append(row[1]);
   message.append("</option>");
  }
  System.out.println("::MovieServlet:: (HandleTheaterList) Store form contents to be accessed and displayed.");
  HttpSession session = request.getSession();
  // Stored in the session rather than the request, so the list outlives this request and stays
  // until the next theater-list request replaces it.
  session.setAttribute("formselect",message.toString());
  
  RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/SearchTheaters.jsp");
  System.out.println("::MovieServlet:: (HandleTheaterList) Going to SearchTheaters.jsp.");
  dispatcher.include(request, response);
 }
 
 
 /**
  * Sends the submitted search fields to the theater-showings bean and passes its result string to
  * the bean's chosen page in the request attribute theatershowings. There is no validator and no
  * failure branch here; whatever process returns, null included, is stored and dispatched.
  */
 public void HandleSearchTheaterForm( HttpServletRequest request, HttpServletResponse response) 
 throws ServletException, IOException
 {
  System.out.println("::MovieServlet:: (HandleSearchTheaterForm) Begin.");
  
  TheaterShowingsHome myTheaterShowingsHome;
  TheaterShowings myTheaterShowingsRemote;
  String theMessage;
  ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
  
  try
  {
   System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("looking_up"));
   String JNDIName = "java:ejb/theatershowings";
   System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("looking") + ": " + JNDIName);
   Object objref = EJBFactory.getEJBHome(JNDIName);
   myTheaterShowingsHome = (TheaterShowingsHome) PortableRemoteObject.narrow(objref, TheaterShowingsHome.class); 
  }
  catch (Exception e)
  {
   System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
   throw new ServletException(e);
  }

  try
  {
   System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("creating"));
   myTheaterShowingsRemote = myTheaterShowingsHome.create();
  }
  catch (CreateException e)
  {
   System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("could_not") + ": " + e.toString());
   throw new ServletException(e);
  }
  
  System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("getting"));
  
  // Init must come before getParameters. Values are matched to the returned names by position, and
  // missing fields are sent as null.
  myTheaterShowingsRemote.Init();
  String[] params = myTheaterShowingsRemote.getParameters();
  String[] sendparams = new String[params.length];
  for (int i = 0; i < params.length; i++)
   sendparams[i] = request.getParameter(params[i]);
  myTheaterShowingsRemote.InitParams(sendparams);
  theMessage = myTheaterShowingsRemote.process();
  
  System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("storing"));
  request.setAttribute("theatershowings",theMessage);
  System.out.println("::MovieServlet:: (HandleSearchTheaterForm) " + rb.getString("dispatching"));
  response.setContentType("text/html");
  RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myTheaterShowingsRemote.getGoto());
  System.out.println("::MovieServlet:: (HandleSearchTheaterForm) Going to " + myTheaterShowingsRemote.getGoto());
  dispatcher.include(request, response);
 }
 
 
 /**
  * Reached from doGet and from HandlePurchaseForm when validation fails. Besides request
  * parameters, the showing bean asks for request attributes by name, so attributes set earlier in
  * the same request are passed through. The result is stored in the session as showing, which
  * makes later plain GETs in doGet come back here.
  */
 public void HandleViewShowing( HttpServletRequest request, HttpServletResponse response) 
 throws ServletException, IOException
 {
  System.out.println("::MovieServlet:: (HandleViewShowing) Begin.");
  
  ShowingHome myShowingHome;
  Showing myShowingRemote;
  String theMessage;
  ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
  
  try
  {
   System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("looking_up"));
   String JNDIName = "java:ejb/showing";
   System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("looking") + ": " + JNDIName);
   Object objref = EJBFactory.getEJBHome(JNDIName);
   myShowingHome = (ShowingHome) PortableRemoteObject.narrow(objref, ShowingHome.class); 
  }
  
  catch (Exception e)
  {
   System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
   throw new ServletException(e);
  }
  
  try
  {
   System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("creating"));
   myShowingRemote = myShowingHome.create();
  }
  
  catch (CreateException e)
  {
   System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("could_not") + ": " + e.toString());
   throw new ServletException(e);
  }
  
  System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("getting"));
  
  myShowingRemote.Init();
  String[] params = myShowingRemote.getParameters();
  String[] sendparams = new String[params.length];
  for (int i = 0; i < params.length; i++)
   sendparams[i] = request.getParameter(params[i]);
  myShowingRemote.InitParams(sendparams);
  String[] attribs = myShowingRemote.getAttributes();
  String[] sendattribs = new String[attribs.length];
  for (int i = 0; i < attribs.length; i++)
   sendattribs[i] = (String) request.getAttribute(attribs[i]);
  myShowingRemote.InitAttribs(sendattribs);
  
  theMessage = myShowingRemote.process();
  System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("storing"));
  
  HttpSession session = request.getSession();
  // Kept in the session, so it outlives this request and stays set until HandleMyOrders or
  // HandleCancelOrder removes it.
  session.setAttribute("showing", theMessage);
  
  System.out.println("::MovieServlet:: (HandleViewShowing) " + rb.getString("dispatching"));
  response.setContentType("text/html");
  RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myShowingRemote.getGoto());
  System.out.println("::MovieServlet:: (HandleViewShowing) Going to " + myShowingRemote.getGoto());
  dispatcher.include(request, response);
 }
 
 
 	/**
 	 * Validates the purchase form, requires a logged-in session, then hands parameters and session
 	 * attributes to the purchase bean and shows its result in the request attribute confirm.
 	 * Failed validation redisplays the showing rather than going to a separate error page.
 	 */
 	public void HandlePurchaseForm( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
		{
			System.out.println("::MovieServlet:: (HandlePurchaseForm) Begin.");

			ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
			String err = PurchaseValidator.Validate(request,response);
			// The validator reports success with the exact string &nbsp;, and any other string
			// means failure. A null return would throw NullPointerException at this equals call.
			if (!err.equals("&nbsp;"))
				{
					System.out.println("::MovieServlet:: (HandlePurchaseForm) Purchase Validator failed.");
					HandleViewShowing(request, response);
					return;
				}
			System.out.println("::MovieServlet:: (HandlePurchaseForm) Purchase Validator succeeded.");

			HttpSession session = request.getSession();
			// Only the presence of userloggedin is checked, not its value. Without it, returnto is
			// set to /Showing.jsp so a later successful login or registration includes the showing
			// page; the submitted purchase fields are not kept for that return.
			if (session.getAttribute("userloggedin") == null)
				{
					System.out.println("::MovieServlet:: (HandlePurchaseForm) User not logged in.");
					session.setAttribute("returnto", "/Showing.jsp");
					System.out.println("::MovieServlet:: (HandlePurchaseForm) Returnto set to Showing.jsp");
					request.setAttribute("error", rb.getString("invalid_needlogin"));
					response.setContentType("text/html");
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/Login.jsp");
					System.out.println("::MovieServlet:: (HandlePurchaseForm) Going to Login.jsp");
					dispatcher.include(request, response);
					return;
				}

			System.out.println("::MovieServlet:: (HandlePurchaseForm) User logged in.");

			PurchaseHome myPurchaseHome;
			Purchase myPurchaseRemote;
			String theMessage;

			try
			{
				System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("looking_up"));
				String JNDIName = "java:ejb/purchase";
				System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("looking") + ": " + JNDIName);
				Object objref = EJBFactory.getEJBHome(JNDIName);
				myPurchaseHome = (PurchaseHome) PortableRemoteObject.narrow(objref, PurchaseHome.class); 

			}
			catch (Exception e)
			{
				System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
				throw new ServletException(e);
			}

			try
			{

				System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("creating"));
				myPurchaseRemote = myPurchaseHome.create();

			}
			catch (CreateException e)
			{
				System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("could_not") + ": " + e.toString());
				throw new ServletException(e);
			}

			System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("getting"));

			myPurchaseRemote.Init();
			String[] params = myPurchaseRemote.getParameters();
			String[] sendparams = new String[params.length];
			for (int i = 0; i < params.length; i++)
				sendparams[i] = request.getParameter(params[i]);
			myPurchaseRemote.InitParams(sendparams);
			// Session attributes are fetched by the names the bean lists and cast to String. A
			// name absent from the session is sent as null, and a non-String value throws
			// ClassCastException.
			String[] sattribs = myPurchaseRemote.getSAttributes();
			String[] sendsattribs = new String[sattribs.length];
			for (int i = 0; i < sattribs.length; i++)
				sendsattribs[i] = (String) session.getAttribute(sattribs[i]);
			myPurchaseRemote.InitSAttribs(sendsattribs);
			theMessage = myPurchaseRemote.process();

			System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("storing"));

			request.setAttribute("confirm",theMessage);
			System.out.println("::MovieServlet:: (HandlePurchaseForm) " + rb.getString("dispatching"));
			response.setContentType("text/html");
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myPurchaseRemote.getGoto());
			System.out.println("::MovieServlet:: (HandlePurchaseForm) Going to " + myPurchaseRemote.getGoto());
			dispatcher.include(request, response);
		}
	
	
	
	
	
	/**
	 * Shows the order history for a logged-in session. Anonymous users get the same login detour
	 * as purchases, with returnto set to /Orders.jsp. The orders bean takes only session
	 * attributes, no request parameters. A null result is treated as an unknown user, and the
	 * bean's page is still included with an error.
	 */
	public void HandleMyOrders( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
		{
			System.out.println("::MovieServlet:: (HandleMyOrders) Begin.");
			
			ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
			HttpSession session = request.getSession();
			if (session.getAttribute("userloggedin") == null)
				{
					System.out.println("::MovieServlet:: (HandleMyOrders) User not logged in.");
					session.setAttribute("returnto", "/Orders.jsp");
					System.out.println("::MovieServlet:: (HandleMyOrders) Returnto set to Orders.jsp");
					request.setAttribute("error", rb.getString("invalid_needlogin"));
					response.setContentType("text/html");
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/Login.jsp");
					System.out.println("::MovieServlet:: (HandleMyOrders) Going to Login.jsp");
					dispatcher.include(request, response);
					return;
				}
			
			OrdersHome myOrdersHome;
			Orders myOrdersRemote;
			String theMessage;

			try
			{
				System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("looking_up"));
				String JNDIName = "java:ejb/orders";
				System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("looking") + ": " + JNDIName);
				Object objref = EJBFactory.getEJBHome(JNDIName);
				myOrdersHome = (OrdersHome) PortableRemoteObject.narrow(objref, OrdersHome.class); 
				
				}
				catch (Exception e)
				{
					System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
					throw new ServletException(e);
				}
			
			try
			{
				System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("creating"));
				myOrdersRemote = myOrdersHome.create();
				
			}
			catch (CreateException e)
				{
					System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("could_not") + ": " + e.toString());
					throw new ServletException(e);
				}
				
			System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("getting"));
			myOrdersRemote.Init();
			String[] sattribs = myOrdersRemote.getSAttributes();
			String[] sendsattribs = new String[sattribs.length];
			for (int i = 0; i < sattribs.length; i++)
				sendsattribs[i] = (String) session.getAttribute(sattribs[i]);
			myOrdersRemote.InitSAttribs(sendsattribs);
			// A null return from process is the only signal this method uses to choose the error
			// branch; an empty string counts as success.
			theMessage = myOrdersRemote.process();
			
			if (theMessage == null)
				{
					System.out.println("::MovieServlet:: (HandleMyOrders) No user with that name!");
					// returnto is reset to /Orders.jsp here too, so the next successful login
					// returns to the order list.
					session.setAttribute("returnto", "/Orders.jsp");
					System.out.println("::MovieServlet:: (HandleMyOrders) Returnto set to Orders.jsp");
					request.setAttribute("error", rb.getString("invalid_userl"));
					response.setContentType("text/html");
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myOrdersRemote.getGoto());
					System.out.println("::MovieServlet:: (HandleMyOrders) Going to " + myOrdersRemote.getGoto());
					dispatcher.include(request, response);
					return;
					
				}
			
			System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("storing"));
			// orders goes in the session for the orders page. Removing showing stops doGet from
			// routing later plain GETs to HandleViewShowing; setting a session attribute to null
			// removes it, as the servlet API specifies.
			session.setAttribute("orders",theMessage);
			session.setAttribute("showing", null);
			System.out.println("::MovieServlet:: (HandleMyOrders) " + rb.getString("dispatching"));
			response.setContentType("text/html");
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(myOrdersRemote.getGoto());
			System.out.println("::MovieServlet:: (HandleMyOrders) Going to " + myOrdersRemote.getGoto());
			dispatcher.include(request, response);
		}
		
	
	/**
	 * Cancels an order and then redisplays the order list. The cancel bean gets the request
	 * parameters and session attributes it names. The return value of process is not examined, so
	 * the list is rebuilt either way. The login check happens only afterwards, inside
	 * HandleMyOrders.
	 */
	public void HandleCancelOrder( HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException
	{
		System.out.println("::MovieServlet:: (HandleCancelOrder) Begin.");

		CancelHome myCancelHome;
		Cancel myCancelRemote;
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());		
		
		try
		{
			System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("looking_up"));
			String JNDIName = "java:ejb/cancel";
			System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("looking") + ": " + JNDIName);
			Object objref = EJBFactory.getEJBHome(JNDIName);
			myCancelHome = (CancelHome) PortableRemoteObject.narrow(objref, CancelHome.class); 
			
		}
		catch (Exception e)
		{
			System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("movie_bean") + " - " + rb.getString("is_registered") + "?: " + e.toString());
			throw new ServletException(e);
		
		}
		
		try
		{
			
			System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("creating"));
			myCancelRemote = myCancelHome.create();
		}
		
		catch (CreateException e)
		{
			System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("could_not") + ": " + e.toString());
			throw new ServletException(e);
			
		}
		
		System.out.println("::MovieServlet:: (HandleCancelOrder) " + rb.getString("getting"));
		myCancelRemote.Init();
		String[] params = myCancelRemote.getParameters();
		String[] sendparams = new String[params.length];
		for (int i = 0; i < params.length; i++)
			sendparams[i] = request.getParameter(params[i]);
		myCancelRemote.InitParams(sendparams);
		HttpSession session = request.getSession();
		String[] sattribs = myCancelRemote.getSAttributes();
		String[] sendsattribs = new String[sattribs.length];
		for (int i = 0; i < sattribs.length; i++)
			sendsattribs[i] = (String) session.getAttribute(sattribs[i]);
		myCancelRemote.InitSAttribs(sendsattribs);
		myCancelRemote.process();
		// Clearing showing before delegating keeps doGet from sending the next plain GET back to
		// the showing page; HandleMyOrders clears it again on its success path.
		session.setAttribute("showing", null);
		// Delegation reuses the same request and response, so HandleMyOrders performs its login
		// check and includes its page into this response.
		HandleMyOrders(request, response);
	}
	
	
	
	/**
	 * Returns the bundle's call string with a period appended; the text follows the server's
	 * default locale.
	 */
	public String getServletInfo()
	{
		ResourceBundle rb = ResourceBundle.getBundle("LocalStrings",Locale.getDefault());
		return rb.getString("call") + ".";
	}
	
	
	
	/**
	 * Builds a JNDI context from explicit properties for the JNP naming client instead of
	 * jndi.properties or container defaults. URL_PKG_PREFIXES lists colon-separated packages
	 * searched for URL context factories. Each call creates a new InitialContext, which the caller
	 * owns and should close.
	 */
	public static InitialContext getInitialContext() throws NamingException { 
		Properties p = new Properties(); 
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		p.put(Context.URL_PKG_PREFIXES , "jboss.naming:org.jnp.interfaces");
		p.put(Context.PROVIDER_URL, "jnp:// naming.example:1099");
		return new InitialContext(p); 
	}

	
	
}
