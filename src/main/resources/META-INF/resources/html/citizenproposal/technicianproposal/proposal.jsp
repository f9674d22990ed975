<%@ include file="/html/init.jsp" %>

<%
Proposal proposal = (Proposal)request.getAttribute("proposal");

if (proposal == null) {
	proposal = ProposalLocalServiceUtil.fetchProposal(ParamUtil.getLong(request, "proposalId"));
}
%>

<%-- A proposal open for the vote, as the technician reviewed it. --%>
<div class="proposal technician-proposal">
	<h3><%= HtmlUtil.escape(proposal.getTechnicianTitle(locale)) %></h3>

	<c:if test="<%= Validator.isNotNull(proposal.getTechnicianImage()) %>">
		<img alt="" class="img-fluid" src="<%= HtmlUtil.escapeAttribute(proposal.getTechnicianImage()) %>" />
	</c:if>

	<p><%= HtmlUtil.escape(proposal.getTechnicianDescription(locale)) %></p>

	<p class="amount"><liferay-ui:message key="amount" />: <%= HtmlUtil.escape(GetterUtil.getString(proposal.getTechnicianAmount())) %></p>

	<portlet:renderURL var="proposalURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.PROPOSAL_PROPOSAL_JSP %>" />
		<portlet:param name="proposalId" value="<%= String.valueOf(proposal.getProposalId()) %>" />
	</portlet:renderURL>

	<aui:a href="<%= proposalURL %>" label="citizen-proposal" />

	<%= ADTUtil.INSTANCE.getVoteBtn(proposal.getProposalId(), proposal.getTechnicianTitle(locale), GetterUtil.getString(proposal.getTechnicianAmount()), LanguageUtil.get(request, "vote"), renderResponse.getNamespace()) %>
</div>
