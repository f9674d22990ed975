<%@ include file="/html/init.jsp" %>

<%
request.setAttribute("status", 10);
%>

<liferay-util:include page="<%= PathUtil.CITIZENPROPOSAL_CATEGORIES_JSP %>" servletContext="<%= application %>" />
<liferay-util:include page="<%= PathUtil.PROPOSAL_LIST_JSP %>" servletContext="<%= application %>" />
<liferay-util:include page="<%= PathUtil.CITIZENPROPOSAL_LIKE_JSP %>" servletContext="<%= application %>" />
