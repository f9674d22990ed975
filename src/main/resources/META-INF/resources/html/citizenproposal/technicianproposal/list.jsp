<%@ include file="/html/init.jsp" %>

<%
request.setAttribute("status", 12);
%>

<liferay-util:include page="<%= PathUtil.TECHNICIANPROPOSAL_CATEGORIES_JSP %>" servletContext="<%= application %>" />
<liferay-util:include page="<%= PathUtil.PROPOSAL_LIST_JSP %>" servletContext="<%= application %>" />
<liferay-util:include page="<%= PathUtil.TECHNICIANPROPOSAL_VOTE_JSP %>" servletContext="<%= application %>" />
