<%@ include file="/html/init.jsp" %>

<div class="alert alert-success">
	<%= LocalizationUtil.getPreferencesValue(portletPreferences, "okText", themeDisplay.getLanguageId()) %>
</div>

<portlet:renderURL var="listURL" />

<aui:a href="<%= listURL %>" label='<%= LocalizationUtil.getPreferencesValue(portletPreferences, "okURLTitle", themeDisplay.getLanguageId()) %>' />
