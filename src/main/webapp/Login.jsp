<%@ include file="/WEB-INF/nav.jspf" %>
<p class="Error">${requestScope.error}</p>
<form method="POST" action="movie">
Username <input type="text" name="username"><br>
Password <input type="password" name="password"><br>
<input type="submit" name="Process" value="Login">
</form>
<p>No account yet? <a href="Register.jsp">Register</a></p>
</body></html>
