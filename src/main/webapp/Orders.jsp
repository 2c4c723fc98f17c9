<%@ include file="/WEB-INF/nav.jspf" %>
${empty sessionScope.orders ? '<meta http-equiv="refresh" content="0; url=movie?act=orderhistory">' : sessionScope.orders}
</body></html>
