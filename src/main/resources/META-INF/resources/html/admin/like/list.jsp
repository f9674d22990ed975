<%@ include file="/html/init.jsp" %>

<%
LikeAdminViewMagementToolbarDisplayContext displayContext = new LikeAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

long proposalId = ParamUtil.getLong(request, "proposalId");
int totalCount = LikeLocalServiceUtil.countByProposalId(proposalId);
%>

<clay:management-toolbar
	filterDropdownItems="<%= displayContext.getFilterDropdownItems(locale) %>"
	itemsTotal="<%= totalCount %>"
	selectable="<%= false %>"
	showSearch="<%= false %>"
	sortingOrder="<%= displayContext.getOrderByType() %>"
	sortingURL="<%= displayContext.getSortingURL() %>"
/>

<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_LIKE %>" var="exportURL">
	<portlet:param name="proposalId" value="<%= String.valueOf(proposalId) %>" />
</portlet:resourceURL>

<portlet:renderURL var="chartURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.ADMIN_LIKE_CHART_JSP %>" />
	<portlet:param name="proposalId" value="<%= String.valueOf(proposalId) %>" />
</portlet:renderURL>

<aui:a cssClass="btn btn-secondary btn-sm" href="<%= exportURL %>" label="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_LIKE %>" />
<aui:a cssClass="btn btn-secondary btn-sm" href="<%= chartURL %>" label="chart" />

<liferay-ui:search-container emptyResultsMessage="there-are-no-likes" iteratorURL="<%= currentURLObj %>" total="<%= totalCount %>">
	<liferay-ui:search-container-results results="<%= LikeLocalServiceUtil.getByProposalId(proposalId, displayContext.getOrderByCol(), displayContext.getOrderByType(), searchContainer.getStart(), searchContainer.getEnd()) %>" />

	<liferay-ui:search-container-row className="as.asac.participation.model.Like" keyProperty="likeId" modelVar="like">
		<liferay-ui:search-container-column-text name="id" value="<%= String.valueOf(like.getLikeId()) %>" />
		<liferay-ui:search-container-column-date name="date" value="<%= like.getCreateDate() %>" />
		<liferay-ui:search-container-column-text name="nif" value="<%= HtmlUtil.escape(like.getNif()) %>" />
		<liferay-ui:search-container-column-text name="ip" value="<%= HtmlUtil.escape(like.getIp()) %>" />

		<liferay-ui:search-container-column-text name="actions">
			<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.REMOVE_LIKE_ACTION %>" var="removeURL">
				<portlet:param name="likeId" value="<%= String.valueOf(like.getLikeId()) %>" />
				<portlet:param name="redirect" value="<%= currentURL %>" />
			</portlet:actionURL>

			<liferay-ui:icon-delete url="<%= removeURL %>" />
		</liferay-ui:search-container-column-text>
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>
