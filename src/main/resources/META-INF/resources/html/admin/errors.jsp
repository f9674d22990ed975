<%@ include file="/html/init.jsp" %>

<%-- The request's session errors: language keys, or messages the validators already localized. --%>
<c:forEach items="<%= SessionErrors.keySet(renderRequest) %>" var="errorKey">
	<div class="alert alert-danger"><liferay-ui:message key="${errorKey}" /></div>
</c:forEach>
