<%@ include file="/html/init.jsp" %>

<div class="alert alert-success">
	<%= HtmlUtil.escape(portletPreferences.getValue("okText", LanguageUtil.get(request, "your-request-completed-successfully"))) %>
</div>

<portlet:renderURL var="formURL" />

<aui:a href="<%= formURL %>" label="back" />
