<%@ include file="/html/init.jsp" %>

<%
CallAdminViewMagementToolbarDisplayContext displayContext = new CallAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

int totalCount = CallLocalServiceUtil.searchCount(scopeGroupId);
%>

<clay:management-toolbar
	creationMenu="<%= displayContext.getCreationMenu(true) %>"
	filterDropdownItems="<%= displayContext.getFilterDropdownItems() %>"
	itemsTotal="<%= totalCount %>"
	selectable="<%= false %>"
	showSearch="<%= false %>"
	sortingOrder="<%= displayContext.getOrderByType() %>"
	sortingURL="<%= displayContext.getSortingURL().toString() %>"
/>

<liferay-ui:search-container emptyResultsMessage="there-are-no-calls" iteratorURL="<%= currentURLObj %>" total="<%= totalCount %>">
	<liferay-ui:search-container-results results="<%= CallLocalServiceUtil.search(scopeGroupId, displayContext.getOrderByCol(), displayContext.getOrderByType(), searchContainer.getStart(), searchContainer.getEnd()) %>" />

	<liferay-ui:search-container-row className="as.asac.participation.model.Call" keyProperty="callId" modelVar="call">
		<liferay-ui:search-container-column-text name="id" value="<%= String.valueOf(call.getCallId()) %>" />
		<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(call.getName()) %>" />
		<liferay-ui:search-container-column-text name="year" value="<%= String.valueOf(call.getYear()) %>" />
		<liferay-ui:search-container-column-text name="status" value="<%= LanguageUtil.get(request, CitizenParticipationWorkflowConstants.getStatusLabel(call.getStatusProposalDefault())) %>" />

		<liferay-ui:search-container-column-text name="actions">
			<portlet:renderURL var="editURL">
				<portlet:param name="mvcPath" value="<%= PathUtil.ADMIN_CALL_EDIT_JSP %>" />
				<portlet:param name="callId" value="<%= String.valueOf(call.getCallId()) %>" />
			</portlet:renderURL>

			<aui:a href="<%= editURL %>" label="edit" />

			<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.REMOVE_CALL_ACTION %>" var="removeURL">
				<portlet:param name="callId" value="<%= String.valueOf(call.getCallId()) %>" />
				<portlet:param name="redirect" value="<%= currentURL %>" />
			</portlet:actionURL>

			<liferay-ui:icon-delete url="<%= removeURL %>" />
		</liferay-ui:search-container-column-text>
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>
