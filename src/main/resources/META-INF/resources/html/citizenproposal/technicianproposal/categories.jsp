<%@ include file="/html/init.jsp" %>

<liferay-util:include page="<%= PathUtil.CITIZENPROPOSAL_CATEGORIES_JSP %>" servletContext="<%= application %>" />
