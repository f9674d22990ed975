<%@ include file="/html/init.jsp" %>

<%@ page import="com.liferay.portal.kernel.dao.search.SearchContainer" %>

<%@ page import="javax.portlet.PortletURL" %>

<%
int status = GetterUtil.getInteger(request.getAttribute("status"));
long groupId = scopeGroupId;
long callId = GetterUtil.getLong(portletPreferences.getValue("callId", ""));
long categoryId = ParamUtil.getLong(request, "categoryId");
int delta = ParamUtil.getInteger(request, "delta", GetterUtil.getInteger(portletPreferences.getValue("defaultDelta", "20")));
String orderByCol = ParamUtil.getString(request, "orderByCol", "createDate");
String orderByType = ParamUtil.getString(request, "orderByType", "asc");

PortletURL iteratorURL = renderResponse.createRenderURL();

iteratorURL.setParameter("categoryId", String.valueOf(categoryId));
iteratorURL.setParameter("orderByCol", orderByCol);
iteratorURL.setParameter("orderByType", orderByType);

SearchContainer<Proposal> searchContainer = new SearchContainer<Proposal>(renderRequest, null, null, SearchContainer.DEFAULT_CUR_PARAM, delta, iteratorURL, null, "there-are-no-proposals");

searchContainer.setResultsAndTotal(() -> ProposalLocalServiceUtil.search(groupId, callId, status, categoryId, orderByCol, orderByType, searchContainer.getStart(), searchContainer.getEnd()), ProposalLocalServiceUtil.searchCount(scopeGroupId, callId, status, categoryId));

List<Proposal> proposals = searchContainer.getResults();
%>

<c:if test="<%= !proposals.isEmpty() %>">
	<div class="proposal-list proposal-list-<%= status %>">

		<%-- A chosen display template renders the proposals with ADTUtil's context objects; otherwise they are listed plainly. --%>
		<liferay-ddm:template-renderer className="<%= Proposal.class.getName() %>" contextObjects="<%= ADTUtil.getContextObjects() %>" displayStyle='<%= portletPreferences.getValue("displayStyle", "") %>' displayStyleGroupId='<%= GetterUtil.getLong(portletPreferences.getValue("displayStyleGroupId", ""), scopeGroupId) %>' entries="<%= proposals %>">
			<% for (Proposal proposal : proposals) {
				request.setAttribute("proposal", proposal);
			%>
				<liferay-util:include page="<%= (status == 12) ? PathUtil.TECHNICIANPROPOSAL_PROPOSAL_JSP : PathUtil.PROPOSAL_PROPOSAL_JSP %>" servletContext="<%= application %>" />
			<% } %>
		</liferay-ddm:template-renderer>

		<liferay-ui:search-paginator searchContainer="<%= searchContainer %>" />
	</div>
</c:if>
