<%@ include file="/WEB-INF/nav.jspf" %>
${sessionScope.orders}
</body></html>
