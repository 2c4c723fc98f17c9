<%@ include file="/WEB-INF/nav.jspf" %>
${requestScope.confirm}
</body></html>
