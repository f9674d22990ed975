<%@ include file="/html/init.jsp" %>

<liferay-util:include page="<%= PathUtil.FORM_FORM_JSP %>" servletContext="<%= application %>" />
