<%@ include file="/html/init.jsp" %>

<%
int maxProposalsByNif = GetterUtil.getInteger(portletPreferences.getValue("maxProposalsByNif", "-1"));
List<AssetVocabulary> vocabularies = AssetVocabularyLocalServiceUtil.getGroupVocabularies(scopeGroupId);
%>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />
<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= Constants.UPDATE %>" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<aui:select label="call-label" name="preferences--callId--">
		<% for (Call call : CallLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) { %>
			<aui:option label='<%= call.getName() + " (" + call.getYear() + ")" %>' selected='<%= call.getCallId() == GetterUtil.getLong(portletPreferences.getValue("callId", "")) %>' value="<%= call.getCallId() %>" />
		<% } %>
	</aui:select>

	<aui:input label="destination-page-plid" name="preferences--destinyLayoutPlid--" type="number" value='<%= portletPreferences.getValue("destinyLayoutPlid", "") %>' />
	<aui:input label="notification-emails" name="preferences--emailsNotification--" value='<%= portletPreferences.getValue("emailsNotification", "") %>' />
	<aui:input label="ok-text" name="preferences--okText--" value='<%= portletPreferences.getValue("okText", "") %>' />

	<%-- Unset, each is off but requiredDescription, which CitizenProposalValidator takes as on. --%>
	<% for (String key : new String[] {"requireCaptcha", "requiredDescription", "requiredPhone", "setProposalsNumber", "validateWithDatabase"}) { %>
		<aui:input label="<%= key %>" name='<%= "preferences--" + key + "--" %>' type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue(key, String.valueOf(key.equals("requiredDescription")))) %>' />
	<% } %>

	<% for (String key : new String[] {"uploadMaxFiles", "uploadFileExtensions", "uploadFileSize", "maxProposalsByNif", "minAge", "dataSource", "databaseQuery", "nifPosition", "birthDatePosition", "letterPosition", "columns"}) { %>
		<aui:input label="<%= key %>" name='<%= "preferences--" + key + "--" %>' type="text" value='<%= portletPreferences.getValue(key, "") %>' />
	<% } %>

	<% for (String key : new String[] {"privacyText", "fileLabel", "sendButtonLabel"}) { %>
		<aui:field-wrapper label="<%= key %>">
			<liferay-ui:input-localized name="<%= key %>" xml="<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, key) %>" />
		</aui:field-wrapper>
	<% } %>

	<%-- One title and one vocabulary for each proposal a NIF may send. --%>
	<% for (int i = 0; i < maxProposalsByNif; i++) { %>
		<aui:field-wrapper label='<%= LanguageUtil.format(request, "proposal-x", i + 1) %>'>
			<liferay-ui:input-localized name='<%= "proposalTitle_" + i %>' xml='<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, "proposalTitle_" + i) %>' />
		</aui:field-wrapper>

		<aui:select label="vocabulary" name='<%= "proposalVocabulary_" + i %>'>
			<aui:option value="0" />
			<% for (AssetVocabulary vocabulary : vocabularies) { %>
				<aui:option label="<%= vocabulary.getTitle(locale) %>" selected='<%= vocabulary.getVocabularyId() == GetterUtil.getLong(portletPreferences.getValue("proposalVocabulary_" + i, "")) %>' value="<%= vocabulary.getVocabularyId() %>" />
			<% } %>
		</aui:select>
	<% } %>

	<aui:button type="submit" />
</aui:form>
