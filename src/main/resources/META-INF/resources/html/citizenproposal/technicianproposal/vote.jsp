<%@ include file="/html/init.jsp" %>

<%
List<Proposal> basket = (List<Proposal>)portletSession.getAttribute("technicianProposals");
%>

<%-- Votes the proposals picked with the vote buttons (the "technicianProposals" basket of the portlet session). --%>
<c:if test="<%= (basket != null) && !basket.isEmpty() %>">
	<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.VOTE_CITIZENPROPOSAL_ACTION %>" var="voteURL" />

	<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.RESOURCE_VOTE_REMOVE %>" var="voteRemoveURL" />

	<aui:form action="<%= voteURL %>" method="post" name="voteFm">
		<ul class="basket">
			<% for (Proposal proposal : basket) { %>
				<li>
					<%= HtmlUtil.escape(proposal.getTechnicianTitle(locale)) %>

					<input name="<portlet:namespace />proposalIds" type="hidden" value="<%= proposal.getProposalId() %>" />

					<%
					String removeScript = "CitizenParticipation.remove('" + voteRemoveURL + "', '" + renderResponse.getNamespace() + "', " + proposal.getProposalId() + ");";
					%>

					<aui:a href="javascript:void(0);" label="remove" onClick="<%= removeScript %>" />
				</li>
			<% } %>
		</ul>

		<% for (String param : new String[] {"delta", "cur", "orderByCol", "orderByType", "categoryId"}) { %>
			<aui:input name="<%= param %>" type="hidden" value="<%= ParamUtil.getString(request, param) %>" />
		<% } %>

		<aui:input label="nif" name="nif" required="<%= true %>" value='<%= ParamUtil.getString(request, "nif") %>' />

		<label for="<portlet:namespace />voteBirthDate"><liferay-ui:message key="birthday" /></label>
		<input class="form-control" id="<portlet:namespace />voteBirthDate" name="<portlet:namespace />birthDate" required type="date" value="<%= HtmlUtil.escapeAttribute(ParamUtil.getString(request, "birthDate")) %>" />

		<% for (String field : new String[] {"name", "surname", "phone", "address"}) { %>
			<aui:input label="<%= field %>" name="<%= field %>" required='<%= GetterUtil.getBoolean(portletPreferences.getValue("isVote" + StringUtil.upperCaseFirstLetter(field) + "Required", "false")) %>' value="<%= ParamUtil.getString(request, field) %>" />
		<% } %>

		<aui:select label="gender" name="gender" required='<%= GetterUtil.getBoolean(portletPreferences.getValue("isVoteGenderRequired", "false")) %>'>
			<aui:option value="-1" />
			<aui:option label="male" value="0" />
			<aui:option label="female" value="1" />
		</aui:select>

		<liferay-captcha:captcha />

		<aui:button type="submit" value="vote" />
	</aui:form>
</c:if>
