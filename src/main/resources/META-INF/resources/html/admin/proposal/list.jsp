<%@ include file="/html/init.jsp" %>

<%
ProposalAdminViewMagementToolbarDisplayContext displayContext = new ProposalAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

List<Call> calls = CallLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
long callDefaultId = calls.isEmpty() ? 0 : calls.get(calls.size() - 1).getCallId();
long callId = ParamUtil.getLong(request, "callId", callDefaultId);
int status = ParamUtil.getInteger(request, "status", -1);
long categoryId = ParamUtil.getLong(request, "categoryId");
Call call = CallLocalServiceUtil.fetchCall(callId);
List<AssetCategory> assetCategories = ((call != null) && (call.getAssetVocabularyId() > 0)) ? AssetCategoryLocalServiceUtil.getVocabularyCategories(call.getAssetVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null) : Collections.<AssetCategory>emptyList();
int totalCount = ProposalLocalServiceUtil.searchCount(scopeGroupId, callId, status, categoryId);
%>

<clay:management-toolbar
	creationMenu="<%= displayContext.getCreationMenu(true) %>"
	filterDropdownItems="<%= displayContext.getFilterDropdownItems(calls, callDefaultId, assetCategories, locale) %>"
	itemsTotal="<%= totalCount %>"
	selectable="<%= false %>"
	showSearch="<%= false %>"
	sortingOrder="<%= displayContext.getOrderByType() %>"
	sortingURL="<%= displayContext.getSortingURL() %>"
/>

<div class="exports">
	<% for (String export : new String[] {CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL, CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_LIKE, CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_VOTE}) { %>
		<portlet:resourceURL id="<%= export %>" var="exportURL">
			<portlet:param name="callId" value="<%= String.valueOf(callId) %>" />
		</portlet:resourceURL>

		<aui:a cssClass="btn btn-secondary btn-sm" href="<%= exportURL %>" label="<%= export %>" />
	<% } %>
</div>

<liferay-ui:search-container emptyResultsMessage="there-are-no-proposals" iteratorURL="<%= currentURLObj %>" total="<%= totalCount %>">
	<liferay-ui:search-container-results results="<%= ProposalLocalServiceUtil.search(scopeGroupId, callId, status, categoryId, displayContext.getOrderByCol(), displayContext.getOrderByType(), searchContainer.getStart(), searchContainer.getEnd()) %>" />

	<liferay-ui:search-container-row className="as.asac.participation.model.Proposal" keyProperty="proposalId" modelVar="proposal">
		<liferay-ui:search-container-column-text name="id" value="<%= String.valueOf(proposal.getProposalId()) %>" />
		<liferay-ui:search-container-column-date name="create-date" value="<%= proposal.getCreateDate() %>" />
		<liferay-ui:search-container-column-text name="title" value="<%= HtmlUtil.escape(proposal.getTitle(locale)) %>" />
		<liferay-ui:search-container-column-text name="state" value="<%= LanguageUtil.get(request, CitizenParticipationWorkflowConstants.getStatusLabel(proposal.getStatus())) %>" />
		<liferay-ui:search-container-column-text name="likes" value="<%= String.valueOf(proposal.getLikeCount()) %>" />
		<liferay-ui:search-container-column-text name="votes" value="<%= String.valueOf(proposal.getVoteCount()) %>" />

		<liferay-ui:search-container-column-text name="actions">
			<% for (String path : new String[] {PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP, PathUtil.ADMIN_TECHNICIANPROPOSAL_EDIT_JSP, PathUtil.ADMIN_LIKE_LIST_JSP, PathUtil.ADMIN_VOTE_LIST_JSP}) { %>
				<portlet:renderURL var="pathURL">
					<portlet:param name="mvcPath" value="<%= path %>" />
					<portlet:param name="proposalId" value="<%= String.valueOf(proposal.getProposalId()) %>" />
				</portlet:renderURL>

				<aui:a href="<%= pathURL %>" label='<%= path.equals(PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP) ? "edit" : path.equals(PathUtil.ADMIN_TECHNICIANPROPOSAL_EDIT_JSP) ? "technician-review" : path.equals(PathUtil.ADMIN_LIKE_LIST_JSP) ? "likes" : "votes" %>' />
			<% } %>

			<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.REMOVE_CITIZENPROPOSAL_ACTION %>" var="removeURL">
				<portlet:param name="proposalId" value="<%= String.valueOf(proposal.getProposalId()) %>" />
				<portlet:param name="redirect" value="<%= currentURL %>" />
			</portlet:actionURL>

			<liferay-ui:icon-delete url="<%= removeURL %>" />
		</liferay-ui:search-container-column-text>
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>
