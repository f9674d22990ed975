<%@ include file="/html/init.jsp" %>

<%@ page import="com.liferay.portal.kernel.util.ArrayUtil" %>

<%
long callId = ParamUtil.getLong(request, "callId");
Call call = CallLocalServiceUtil.fetchCall(callId);
List<AssetVocabulary> vocabularies = AssetVocabularyLocalServiceUtil.getGroupVocabularies(scopeGroupId);
long assetVocabularyId = ParamUtil.getLong(request, "assetVocabularyId", (call == null) ? 0 : call.getAssetVocabularyId());
String[] otherVocabularyIds = StringUtil.split((call == null) ? "" : call.getOtherAssetVocabularyIds());
int statusProposalDefault = ParamUtil.getInteger(request, "statusProposalDefault", (call == null) ? 1 : call.getStatusProposalDefault());
%>

<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.UPDATE_CALL_ACTION %>" var="updateURL" />
<portlet:renderURL var="backURL">
	<portlet:param name="tab" value="<%= CitizenParticipationWebPortletKeys.TAB_CALLS %>" />
</portlet:renderURL>

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<aui:form action="<%= updateURL %>" method="post" name="fm">
	<aui:input name="callId" type="hidden" value="<%= callId %>" />
	<aui:input name="mvcPath" type="hidden" value="<%= PathUtil.ADMIN_CALL_EDIT_JSP %>" />
	<aui:input name="redirect" type="hidden" value="<%= backURL %>" />

	<aui:input name="name" required="<%= true %>" value='<%= ParamUtil.getString(request, "name", (call == null) ? "" : call.getName()) %>' />
	<aui:input name="year" required="<%= true %>" type="number" value='<%= ParamUtil.getString(request, "year", (call == null) ? "" : String.valueOf(call.getYear())) %>' />

	<aui:select label="vocabulary" name="assetVocabularyId">
		<aui:option value="0" />
		<% for (AssetVocabulary vocabulary : vocabularies) { %>
			<aui:option label="<%= vocabulary.getTitle(locale) %>" selected="<%= vocabulary.getVocabularyId() == assetVocabularyId %>" value="<%= vocabulary.getVocabularyId() %>" />
		<% } %>
	</aui:select>

	<aui:select label="other-vocabularies" multiple="<%= true %>" name="assetVocabularyIds">
		<% for (AssetVocabulary vocabulary : vocabularies) { %>
			<aui:option label="<%= vocabulary.getTitle(locale) %>" selected="<%= ArrayUtil.contains(otherVocabularyIds, String.valueOf(vocabulary.getVocabularyId())) %>" value="<%= vocabulary.getVocabularyId() %>" />
		<% } %>
	</aui:select>

	<%-- The status a proposal sent to the call takes; -1 leaves new proposals pending. --%>
	<aui:select label="status-proposal-default" name="statusProposalDefault">
		<% for (int status : new int[] {-1, 1, 4, 10, 11, 12, 0}) { %>
			<aui:option label='<%= (status == -1) ? "any" : CitizenParticipationWorkflowConstants.getStatusLabel(status) %>' selected="<%= status == statusProposalDefault %>" value="<%= status %>" />
		<% } %>
	</aui:select>

	<aui:input label="own-sender" name="sender" type="checkbox" value='<%= ParamUtil.getBoolean(request, "sender", (call != null) && call.isSender()) %>' />
	<aui:input name="emailSender" value='<%= ParamUtil.getString(request, "emailSender", (call == null) ? "" : call.getEmailSender()) %>' />
	<aui:input name="emailSenderName" value='<%= ParamUtil.getString(request, "emailSenderName", (call == null) ? "" : call.getEmailSenderName()) %>' />
	<aui:input name="locationRequired" type="checkbox" value='<%= ParamUtil.getBoolean(request, "locationRequired", (call != null) && call.getLocationRequired()) %>' />
	<aui:input name="locationMandatory" type="checkbox" value='<%= ParamUtil.getBoolean(request, "locationMandatory", (call != null) && call.getLocationMandatory()) %>' />

	<aui:button-row>
		<aui:button type="submit" />
		<aui:button href="<%= backURL %>" type="cancel" />
	</aui:button-row>
</aui:form>
