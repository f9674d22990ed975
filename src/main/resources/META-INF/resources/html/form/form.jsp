<%@ include file="/html/init.jsp" %>

<%
String languageId = themeDisplay.getLanguageId();
Call call = CallLocalServiceUtil.fetchCall(GetterUtil.getLong(portletPreferences.getValue("callId", "")));
boolean setProposalsNumber = GetterUtil.getBoolean(portletPreferences.getValue("setProposalsNumber", "false"));
int maxProposalsByNif = GetterUtil.getInteger(portletPreferences.getValue("maxProposalsByNif", "-1"));
int uploadMaxFiles = GetterUtil.getInteger(portletPreferences.getValue(CitizenParticipationWebPortletKeys.UPLOAD_MAX_FILES, ""), CitizenParticipationWebPortletKeys.UPLOAD_MAX_FILES_VALUE);

// One proposal slot, or one per proposal a NIF may send when the slots are set.
int slots = (setProposalsNumber && (maxProposalsByNif > 0)) ? maxProposalsByNif : 1;
List<AssetCategory> callCategories = ((call != null) && (call.getAssetVocabularyId() > 0)) ? AssetCategoryLocalServiceUtil.getVocabularyCategories(call.getAssetVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null) : Collections.<AssetCategory>emptyList();
%>

<portlet:actionURL name="updateCitizenProposalAction" var="updateCitizenProposalURL" />
<portlet:resourceURL var="captchaURL">
	<portlet:param name="portletId" value="<%= portletDisplay.getId() %>" />
</portlet:resourceURL>

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<aui:form action="<%= updateCitizenProposalURL %>" enctype="multipart/form-data" method="post" name="fm">
	<aui:input name="name" required="<%= true %>" value='<%= ParamUtil.getString(request, "name") %>' />
	<aui:input name="surname" label="surname" required="<%= true %>" value='<%= ParamUtil.getString(request, "surname") %>' />
	<aui:input name="nif" label="nif" required="<%= true %>" value='<%= ParamUtil.getString(request, "nif") %>' />

	<label for="<portlet:namespace />birthDate"><liferay-ui:message key="birthday" /></label>
	<input class="form-control" id="<portlet:namespace />birthDate" name="<portlet:namespace />birthDate" required type="date" value="<%= HtmlUtil.escapeAttribute(ParamUtil.getString(request, "birthDate")) %>" />

	<aui:input name="phone" required='<%= GetterUtil.getBoolean(portletPreferences.getValue("requiredPhone", "false")) %>' value='<%= ParamUtil.getString(request, "phone") %>' />
	<aui:input name="email" type="email" value='<%= ParamUtil.getString(request, "email") %>' />
	<aui:input name="newsletter" type="checkbox" value='<%= ParamUtil.getBoolean(request, "newsletter") %>' />

	<% for (int i = 0; i < slots; i++) { %>
		<fieldset class="proposal-slot">
			<legend><%= HtmlUtil.escape(LocalizationUtil.getPreferencesValue(portletPreferences, "proposalTitle_" + i, languageId)) %></legend>

			<input name="<portlet:namespace />rowIndexes" type="hidden" value="<%= i %>" />

			<aui:input label="title" name='<%= "title" + i %>' value='<%= ParamUtil.getString(request, "title" + i) %>' />
			<aui:input label="description" name='<%= "description" + i %>' type="textarea" value='<%= ParamUtil.getString(request, "description" + i) %>' />
			<aui:input label="location" maxlength="75" name='<%= "location" + i %>' required="<%= (call != null) && call.getLocationMandatory() %>" value='<%= ParamUtil.getString(request, "location" + i) %>' />

			<aui:select label="category" name='<%= "asssetCategoryId" + i %>'>
				<aui:option value="0" />
				<% for (AssetCategory assetCategory : callCategories) { %>
					<aui:option label="<%= assetCategory.getTitle(locale) %>" selected='<%= assetCategory.getCategoryId() == ParamUtil.getLong(request, "asssetCategoryId" + i) %>' value="<%= assetCategory.getCategoryId() %>" />
				<% } %>
			</aui:select>

			<%
			long proposalVocabularyId = GetterUtil.getLong(portletPreferences.getValue("proposalVocabulary_" + i, ""));
			%>

			<c:if test="<%= setProposalsNumber && (proposalVocabularyId > 0) %>">
				<aui:select label="category" name='<%= "proposalAssetCategoryId" + i %>'>
					<% for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getVocabularyCategories(proposalVocabularyId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) { %>
						<aui:option label="<%= assetCategory.getTitle(locale) %>" value="<%= assetCategory.getCategoryId() %>" />
					<% } %>
				</aui:select>
			</c:if>

			<% for (int n = 1; n <= uploadMaxFiles; n++) { %>
				<label><%= HtmlUtil.escape(LocalizationUtil.getPreferencesValue(portletPreferences, "fileLabel", languageId)) %></label>
				<input accept="<%= HtmlUtil.escapeAttribute(portletPreferences.getValue("uploadFileExtensions", CitizenParticipationWebPortletKeys.FILE_EXTENSIONS)) %>" name="<portlet:namespace />fileUpload<%= n %>_<%= i %>" type="file" />
			<% } %>
		</fieldset>
	<% } %>

	<div class="privacy-text"><%= LocalizationUtil.getPreferencesValue(portletPreferences, "privacyText", languageId) %></div>

	<aui:input label="i-agree" name="privacy" required="<%= true %>" type="checkbox" />

	<c:if test='<%= GetterUtil.getBoolean(portletPreferences.getValue("requireCaptcha", "false")) %>'>
		<liferay-captcha:captcha url="<%= captchaURL %>" />
	</c:if>

	<aui:button type="submit" value='<%= Validator.isNull(LocalizationUtil.getPreferencesValue(portletPreferences, "sendButtonLabel", languageId)) ? "send" : LocalizationUtil.getPreferencesValue(portletPreferences, "sendButtonLabel", languageId) %>' />
</aui:form>
