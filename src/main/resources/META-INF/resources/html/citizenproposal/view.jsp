<%@ include file="/html/init.jsp" %>

<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_LIKE_ADD %>" var="likeAddURL" />
<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_VOTE_ADD %>" var="voteAddURL" />

<aui:script>
	CitizenParticipation.register('<portlet:namespace />', '<%= likeAddURL %>', '<%= voteAddURL %>');
</aui:script>

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<%-- The call's proposals open for support (10), then those open for the vote (12). --%>
<liferay-util:include page="<%= PathUtil.CITIZENPROPOSAL_LIST_JSP %>" servletContext="<%= application %>" />
<liferay-util:include page="<%= PathUtil.TECHNICIANPROPOSAL_LIST_JSP %>" servletContext="<%= application %>" />
