<%@ include file="/html/init.jsp" %>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />
<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= Constants.UPDATE %>" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<%-- emailLocales: the language ids each mail carries, e.g. es_ES,en_US. The others describe the census query. --%>
	<% for (String key : new String[] {"emailLocales", "dataSource", "databaseQuery", "posicionDni", "posicionFecha", "posicionLetra", "columns"}) { %>
		<aui:input label="<%= key %>" name='<%= "preferences--" + key + "--" %>' type="text" value='<%= portletPreferences.getValue(key, "") %>' />
	<% } %>

	<aui:button type="submit" />
</aui:form>

<%-- Re-checks every citizen, like and vote of the site against the census; with update, the columns it returns are stored. --%>
<aui:form action="<%= configurationActionURL %>" method="post" name="extraFieldsFm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= CitizenParticipationWebPortletKeys.UPDATE_EXTRA_FIELDS %>" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<aui:input label="store-the-census-columns" name="update" type="checkbox" />

	<aui:button type="submit" value="update-extra-fields" />
</aui:form>
