<%@ include file="/html/init.jsp" %>

<%@ page import="java.util.Locale" %>

<%
long proposalId = ParamUtil.getLong(request, "proposalId");
Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
long callId = ParamUtil.getLong(request, "callId", (proposal == null) ? 0 : proposal.getCallId());
Call call = CallLocalServiceUtil.fetchCall(callId);
int status = ParamUtil.getInteger(request, "status", (proposal == null) ? 1 : proposal.getStatus());
%>

<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.UPDATE_CITIZENPROPOSAL_ACTION %>" var="updateURL" />
<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_CALL_CATEGORIES %>" var="callCategoriesURL" />
<portlet:renderURL var="backURL" />

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<aui:form action="<%= updateURL %>" enctype="multipart/form-data" method="post" name="fm">
	<aui:input name="proposalId" type="hidden" value="<%= proposalId %>" />
	<aui:input name="mvcPath" type="hidden" value="<%= PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP %>" />
	<aui:input name="redirect" type="hidden" value="<%= backURL %>" />

	<%-- One title and one description per language: title_es_ES, title_en_US ... --%>
	<% for (Locale availableLocale : LanguageUtil.getAvailableLocales(scopeGroupId)) {
		String languageId = LocaleUtil.toLanguageId(availableLocale);
	%>
		<aui:input label='<%= LanguageUtil.get(request, "title") + " (" + languageId + ")" %>' name='<%= "title_" + languageId %>' value='<%= ParamUtil.getString(request, "title_" + languageId, (proposal == null) ? "" : proposal.getTitle(availableLocale, false)) %>' />
		<aui:input label='<%= LanguageUtil.get(request, "description") + " (" + languageId + ")" %>' name='<%= "description_" + languageId %>' type="textarea" value='<%= ParamUtil.getString(request, "description_" + languageId, (proposal == null) ? "" : proposal.getDescription(availableLocale, false)) %>' />
	<% } %>

	<aui:input maxlength="75" name="location" value='<%= ParamUtil.getString(request, "location", (proposal == null) ? "" : proposal.getLocation()) %>' />

	<aui:select label="call-label" name="callId" onChange='<%= renderResponse.getNamespace() + "loadCategories(this.value);" %>'>
		<% for (Call curCall : CallLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) { %>
			<aui:option data='<%= Collections.<String, Object>singletonMap("vocabulary-id", curCall.getAssetVocabularyId()) %>' label='<%= curCall.getName() + " (" + curCall.getYear() + ")" %>' selected="<%= curCall.getCallId() == callId %>" value="<%= curCall.getCallId() %>" />
		<% } %>
	</aui:select>

	<aui:select label="category" name="categoryId">
		<aui:option value="0" />
		<% if ((call != null) && (call.getAssetVocabularyId() > 0)) {
			for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getVocabularyCategories(call.getAssetVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) { %>
				<aui:option label="<%= assetCategory.getTitle(locale) %>" selected='<%= assetCategory.getCategoryId() == ParamUtil.getLong(request, "categoryId", (proposal == null) ? 0 : proposal.getCategoryId()) %>' value="<%= assetCategory.getCategoryId() %>" />
		<% }
		} %>
	</aui:select>

	<%-- The categories linked to the proposal, from the call's vocabularies; none chosen keeps those it has. --%>
	<aui:select label="categories" multiple="<%= true %>" name="categoryIds" />

	<aui:select label="status" name="status">
		<% for (int curStatus : new int[] {1, 4, 10, 11, 12, 0}) { %>
			<aui:option label="<%= CitizenParticipationWorkflowConstants.getStatusLabel(curStatus) %>" selected="<%= curStatus == status %>" value="<%= curStatus %>" />
		<% } %>
	</aui:select>

	<aui:input name="statusText" type="textarea" value='<%= ParamUtil.getString(request, "statusText", (proposal == null) ? "" : proposal.getStatusText()) %>' />
	<aui:input name="published" type="checkbox" value='<%= ParamUtil.getBoolean(request, "published", (proposal != null) && proposal.getPublished()) %>' />

	<input name="<portlet:namespace />fileUpload" type="file" />

	<c:if test="<%= proposal != null %>">
		<ul class="proposal-documents">
			<% for (DocumentEntry documentEntry : ADTUtil.getProposalDocumentEntries(proposalId)) { %>
				<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.DOWNLOAD_DOCUMENT_ENTRY %>" var="downloadURL">
					<portlet:param name="documentEntryId" value="<%= String.valueOf(documentEntry.getDocumentEntryId()) %>" />
				</portlet:resourceURL>

				<li><aui:a href="<%= downloadURL %>" label="<%= documentEntry.getName() %>" /></li>
			<% } %>
		</ul>
	</c:if>

	<aui:button-row>
		<aui:button type="submit" />
		<aui:button href="<%= backURL %>" type="cancel" />
	</aui:button-row>
</aui:form>

<aui:script>
	<%-- The call's categories: categoryId takes those of the call's own vocabulary, categoryIds those of all its vocabularies. --%>
	function <portlet:namespace />loadCategories(callId) {
		var callOption = document.querySelector('#<portlet:namespace />callId option[value="' + callId + '"]');
		var data = new FormData();

		data.append('<portlet:namespace />callId', callId);

		fetch('<%= callCategoriesURL %>', {body: data, credentials: 'include', method: 'POST'})
			.then(function(response) {
				return response.json();
			})
			.then(function(categories) {
				var categorySelect = document.getElementById('<portlet:namespace />categoryId');
				var categoryId = categorySelect.value;
				var select = document.getElementById('<portlet:namespace />categoryIds');

				categorySelect.innerHTML = '';
				categorySelect.add(new Option('', '0'));
				select.innerHTML = '';

				categories.forEach(function(category) {
					if (callOption && (String(category.vocabularyId) === callOption.dataset.vocabularyId)) {
						categorySelect.add(new Option(category.name, category.categoryId, false, String(category.categoryId) === categoryId));
					}

					select.add(new Option(category.name, category.categoryId));
				});
			});
	}

	<portlet:namespace />loadCategories(document.getElementById('<portlet:namespace />callId').value);
</aui:script>
