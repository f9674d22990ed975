<%@ include file="/html/init.jsp" %>

<%@ page import="java.util.Locale" %>

<%
long proposalId = ParamUtil.getLong(request, "proposalId");
Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
int status = ParamUtil.getInteger(request, "status", (proposal == null) ? 1 : proposal.getStatus());
%>

<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.UPDATE_TECHNICIANPROPOSAL_ACTION %>" var="updateURL" />
<portlet:renderURL var="backURL" />

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<c:if test="<%= proposal != null %>">
	<h3><%= HtmlUtil.escape(proposal.getTitle(locale)) %></h3>

	<p><%= HtmlUtil.escape(proposal.getDescription(locale, true)) %></p>

	<aui:form action="<%= updateURL %>" method="post" name="fm">
		<aui:input name="proposalId" type="hidden" value="<%= proposalId %>" />
		<aui:input name="mvcPath" type="hidden" value="<%= PathUtil.ADMIN_TECHNICIANPROPOSAL_EDIT_JSP %>" />
		<aui:input name="redirect" type="hidden" value="<%= backURL %>" />

		<%-- The technician's title and description per language: technicianTitle_es_ES ... --%>
		<% for (Locale availableLocale : LanguageUtil.getAvailableLocales(scopeGroupId)) {
			String languageId = LocaleUtil.toLanguageId(availableLocale);
		%>
			<aui:input label='<%= LanguageUtil.get(request, "technician-title") + " (" + languageId + ")" %>' name='<%= "technicianTitle_" + languageId %>' value='<%= ParamUtil.getString(request, "technicianTitle_" + languageId, proposal.getTechnicianTitle(availableLocale)) %>' />
			<aui:input label='<%= LanguageUtil.get(request, "technician-description") + " (" + languageId + ")" %>' name='<%= "technicianDescription_" + languageId %>' type="textarea" value='<%= ParamUtil.getString(request, "technicianDescription_" + languageId, proposal.getTechnicianDescription(availableLocale)) %>' />
		<% } %>

		<aui:input label="amount" name="technicianAmount" value='<%= ParamUtil.getString(request, "technicianAmount", GetterUtil.getString(proposal.getTechnicianAmount())) %>' />
		<aui:input label="image-url" name="technicianImage" value='<%= ParamUtil.getString(request, "technicianImage", GetterUtil.getString(proposal.getTechnicianImage())) %>' />

		<aui:select label="status" name="status">
			<% for (int curStatus : new int[] {1, 4, 10, 11, 12, 0}) { %>
				<aui:option label="<%= CitizenParticipationWorkflowConstants.getStatusLabel(curStatus) %>" selected="<%= curStatus == status %>" value="<%= curStatus %>" />
			<% } %>
		</aui:select>

		<aui:input name="statusText" type="textarea" value='<%= ParamUtil.getString(request, "statusText", GetterUtil.getString(proposal.getStatusText())) %>' />

		<aui:button-row>
			<aui:button type="submit" />
			<aui:button href="<%= backURL %>" type="cancel" />
		</aui:button-row>
	</aui:form>
</c:if>
