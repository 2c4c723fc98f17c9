<%@ include file="/WEB-INF/nav.jspf" %>
${requestScope.message}
</body></html>
