<%@ include file="/WEB-INF/nav.jspf" %>
<form method="POST" action="movie">
<select name="TheaterID">${sessionScope.formselect}</select>
<input type="submit" name="Process" value="Search Theater">
</form>
${requestScope.theatershowings}
</body></html>
