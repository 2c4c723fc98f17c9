<%@ include file="/WEB-INF/nav.jspf" %>
<p class="Error">${requestScope.error}</p>
<form method="POST" action="movie">
Username <input type="text" name="username"><br>
Password <input type="password" name="password"><br>
Password again <input type="password" name="passwordrepeat"><br>
E-mail <input type="text" name="email"><br>
First name <input type="text" name="fname"><br>
Last name <input type="text" name="lname"><br>
<input type="submit" name="Process" value="Register">
</form>
</body></html>
