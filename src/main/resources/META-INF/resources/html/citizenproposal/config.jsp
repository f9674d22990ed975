<%@ include file="/html/init.jsp" %>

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

	<% for (String key : new String[] {"confirm", "isVoteWeighted", "isVoteNameRequired", "isVoteSurnameRequired", "isVotePhoneRequired", "isVoteAddressRequired", "isVoteGenderRequired", "validateWithDatabase"}) { %>
		<aui:input label="<%= key %>" name='<%= "preferences--" + key + "--" %>' type="checkbox" value="<%= GetterUtil.getBoolean(portletPreferences.getValue(key, null)) %>" />
	<% } %>

	<% for (String key : new String[] {"defaultDelta", "maxLikeByNif", "maxVoteByNif", "maxAmount", "minAge", "dataSource", "databaseQuery", "nifPosition", "birthDatePosition", "letterPosition", "columns"}) { %>
		<aui:input label="<%= key %>" name='<%= "preferences--" + key + "--" %>' type="text" value='<%= portletPreferences.getValue(key, "") %>' />
	<% } %>

	<% for (String key : new String[] {"okText", "okURLTitle"}) { %>
		<aui:field-wrapper label="<%= key %>">
			<liferay-ui:input-localized name="<%= key %>" xml="<%= LocalizationUtil.getLocalizationXmlFromPreferences(portletPreferences, renderRequest, key) %>" />
		</aui:field-wrapper>
	<% } %>

	<%-- The display template for the proposals; none lists them plainly. --%>
	<liferay-template:template-selector className="<%= Proposal.class.getName() %>" displayStyle='<%= portletPreferences.getValue("displayStyle", "") %>' displayStyleGroupId='<%= GetterUtil.getLong(portletPreferences.getValue("displayStyleGroupId", ""), scopeGroupId) %>' refreshURL="<%= configurationRenderURL %>" />

	<aui:button type="submit" />
</aui:form>
