<%@ include file="/html/init.jsp" %>

<%
Call call = CallLocalServiceUtil.fetchCall(GetterUtil.getLong(portletPreferences.getValue("callId", "")));
long categoryId = ParamUtil.getLong(request, "categoryId");
%>

<%-- The category filter: the categories of the call's vocabulary. --%>
<c:if test="<%= (call != null) && (call.getAssetVocabularyId() > 0) %>">
	<ul class="nav nav-pills proposal-categories">
		<portlet:renderURL var="allURL" />

		<li class="nav-item"><aui:a cssClass='<%= "nav-link" + ((categoryId == 0) ? " active" : "") %>' href="<%= allURL %>" label="all" /></li>

		<% for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getVocabularyCategories(call.getAssetVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) { %>
			<portlet:renderURL var="categoryURL">
				<portlet:param name="categoryId" value="<%= String.valueOf(assetCategory.getCategoryId()) %>" />
			</portlet:renderURL>

			<li class="nav-item"><aui:a cssClass='<%= "nav-link" + ((categoryId == assetCategory.getCategoryId()) ? " active" : "") %>' href="<%= categoryURL %>" label="<%= assetCategory.getTitle(locale) %>" /></li>
		<% } %>
	</ul>
</c:if>
