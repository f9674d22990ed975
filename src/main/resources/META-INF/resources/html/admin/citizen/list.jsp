<%@ include file="/html/init.jsp" %>

<%
CitizenAdminViewMagementToolbarDisplayContext displayContext = new CitizenAdminViewMagementToolbarDisplayContext(liferayPortletRequest, liferayPortletResponse, request, locale);

List<Call> calls = CallLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
long callId = ParamUtil.getLong(request, "callId");
int status = ParamUtil.getInteger(request, "status", -1);
int newsletter = ParamUtil.getInteger(request, "newsletter", -1);
int totalCount = CitizenLocalServiceUtil.searchCount(scopeGroupId, callId, status, newsletter);
%>

<clay:management-toolbar
	creationMenu="<%= displayContext.getCreationMenu(true) %>"
	filterDropdownItems="<%= displayContext.getFilterDropdownItems(calls, 0, locale) %>"
	itemsTotal="<%= totalCount %>"
	selectable="<%= false %>"
	showSearch="<%= false %>"
	sortingOrder="<%= displayContext.getOrderByType() %>"
	sortingURL="<%= displayContext.getSortingURL() %>"
/>

<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_CITIZEN %>" var="exportCitizenURL" />

<aui:a cssClass="btn btn-secondary btn-sm" href="<%= exportCitizenURL %>" label="<%= CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_CITIZEN %>" />

<liferay-ui:search-container emptyResultsMessage="there-are-no-citizens" iteratorURL="<%= currentURLObj %>" total="<%= totalCount %>">
	<liferay-ui:search-container-results results="<%= CitizenLocalServiceUtil.search(scopeGroupId, callId, status, newsletter, displayContext.getOrderByCol(), displayContext.getOrderByType(), searchContainer.getStart(), searchContainer.getEnd()) %>" />

	<liferay-ui:search-container-row className="as.asac.participation.model.Citizen" keyProperty="citizenId" modelVar="citizen">
		<liferay-ui:search-container-column-text name="id" value="<%= String.valueOf(citizen.getCitizenId()) %>" />
		<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(citizen.getName()) %>" />
		<liferay-ui:search-container-column-text name="surname" value="<%= HtmlUtil.escape(citizen.getSurname()) %>" />
		<liferay-ui:search-container-column-text name="nif" value="<%= HtmlUtil.escape(citizen.getNif()) %>" />
		<liferay-ui:search-container-column-text name="phone" value="<%= HtmlUtil.escape(citizen.getPhone()) %>" />
		<liferay-ui:search-container-column-text name="mail" value="<%= HtmlUtil.escape(citizen.getEmail()) %>" />

		<liferay-ui:search-container-column-text name="actions">
			<portlet:renderURL var="editURL">
				<portlet:param name="mvcPath" value="<%= PathUtil.ADMIN_CITIZEN_EDIT_JSP %>" />
				<portlet:param name="citizenId" value="<%= String.valueOf(citizen.getCitizenId()) %>" />
			</portlet:renderURL>

			<aui:a href="<%= editURL %>" label="edit" />

			<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.REMOVE_CITIZEN_ACTION %>" var="removeURL">
				<portlet:param name="citizenId" value="<%= String.valueOf(citizen.getCitizenId()) %>" />
				<portlet:param name="redirect" value="<%= currentURL %>" />
			</portlet:actionURL>

			<liferay-ui:icon-delete url="<%= removeURL %>" />
		</liferay-ui:search-container-column-text>
	</liferay-ui:search-container-row>

	<liferay-ui:search-iterator />
</liferay-ui:search-container>
