<%@ include file="/html/init.jsp" %>

<%
List<Proposal> basket = (List<Proposal>)portletSession.getAttribute("proposals");
%>

<%-- Supports the proposals picked with the like buttons (the "proposals" basket of the portlet session). --%>
<c:if test="<%= (basket != null) && !basket.isEmpty() %>">
	<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.LIKE_CITIZENPROPOSAL_ACTION %>" var="likeURL" />

	<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_LIKE_REMOVE %>" var="likeRemoveURL" />

	<aui:form action="<%= likeURL %>" method="post" name="likeFm">
		<ul class="basket">
			<% for (Proposal proposal : basket) { %>
				<li>
					<%= HtmlUtil.escape(proposal.getTitle(locale)) %>

					<input name="<portlet:namespace />proposalIds" type="hidden" value="<%= proposal.getProposalId() %>" />

					<%
					String removeScript = "CitizenParticipation.remove('" + likeRemoveURL + "', '" + renderResponse.getNamespace() + "', " + proposal.getProposalId() + ");";
					%>

					<aui:a href="javascript:void(0);" label="remove" onClick="<%= removeScript %>" />
				</li>
			<% } %>
		</ul>

		<% for (String param : new String[] {"delta", "cur", "orderByCol", "orderByType", "categoryId"}) { %>
			<aui:input name="<%= param %>" type="hidden" value="<%= ParamUtil.getString(request, param) %>" />
		<% } %>

		<aui:input label="nif" name="nif" required="<%= true %>" />

		<label for="<portlet:namespace />likeBirthDate"><liferay-ui:message key="birthday" /></label>
		<input class="form-control" id="<portlet:namespace />likeBirthDate" name="<portlet:namespace />birthDate" required type="date" />

		<liferay-captcha:captcha />

		<aui:button type="submit" value="like" />
	</aui:form>
</c:if>
