<%@ include file="/html/init.jsp" %>

<liferay-util:include page="<%= PathUtil.ADMIN_LIKE_CHART_JSP %>" servletContext="<%= application %>" />
