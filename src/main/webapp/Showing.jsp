<%@ include file="/WEB-INF/nav.jspf" %>
${sessionScope.showing}
</body></html>
