<%@ include file="/html/init.jsp" %>

<%
LikeAdminViewMagementToolbarDisplayContext displayContext = new LikeAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

long proposalId = ParamUtil.getLong(request, "proposalId");
int totalCount = VoteLocalServiceUtil.countByProposalId(proposalId);
%>

<clay:management-toolbar
	filterDropdownItems="<%= displayContext.getFilterDropdownItems(locale) %>"
	itemsTotal="<%= totalCount %>"
	selectable="<%= false %>"
	showSearch="<%= false %>"
	sortingOrder="<%= displayContext.getOrderByType() %>"
	sortingURL="<%= displayContext.getSortingURL() %>"
/>

<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_VOTE %>" var="exportURL">
	<portlet:param name="proposalId" value="<%= String.valueOf(proposalId) %>" />
</portlet:resourceURL>

<portlet:renderURL var="chartURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.ADMIN_VOTE_CHART_JSP %>" />
	<portlet:param name="proposalId" value="<%= String.valueOf(proposalId) %>" />
</portlet:renderURL>

<aui:a cssClass="btn btn-secondary btn-sm" href="<%= exportURL %>" label="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_VOTE %>" />
<aui:a cssClass="btn btn-secondary btn-sm" href="<%= chartURL %>" label="chart" />

<liferay-ui:search-container emptyResultsMessage="there-are-no-votes" iteratorURL="<%= currentURLObj %>" total="<%= totalCount %>">
	<liferay-ui:search-container-results results="<%= VoteLocalServiceUtil.getByProposalId(proposalId, displayContext.getOrderByCol(), displayContext.getOrderByType(), searchContainer.getStart(), searchContainer.getEnd()) %>" />

	<liferay-ui:search-container-row className="as.asac.participation.model.Vote" keyProperty="voteId" modelVar="vote">
		<liferay-ui:search-container-column-text name="id" value="<%= String.valueOf(vote.getVoteId()) %>" />
		<liferay-ui:search-container-column-date name="date" value="<%= vote.getCreateDate() %>" />
		<liferay-ui:search-container-column-text name="nif" value="<%= HtmlUtil.escape(vote.getNif()) %>" />
		<liferay-ui:search-container-column-text name="name" value='<%= HtmlUtil.escape(vote.getName() + " " + vote.getSurname()) %>' />
		<liferay-ui:search-container-column-text name="quantity" value="<%= String.valueOf(vote.getQuantity()) %>" />
		<liferay-ui:search-container-column-text name="ip" value="<%= HtmlUtil.escape(vote.getIp()) %>" />

		<liferay-ui:search-container-column-text name="actions">
			<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.REMOVE_VOTE_ACTION %>" var="removeURL">
				<portlet:param name="voteId" value="<%= String.valueOf(vote.getVoteId()) %>" />
				<portlet:param name="redirect" value="<%= currentURL %>" />
			</portlet:actionURL>

			<liferay-ui:icon-delete url="<%= removeURL %>" />
		</liferay-ui:search-container-column-text>
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>
