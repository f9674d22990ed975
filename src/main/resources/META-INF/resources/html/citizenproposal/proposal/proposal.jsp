<%@ include file="/html/init.jsp" %>

<%
Proposal proposal = (Proposal)request.getAttribute("proposal");

if (proposal == null) {
	proposal = ProposalLocalServiceUtil.fetchProposal(ParamUtil.getLong(request, "proposalId"));
}
%>

<div class="proposal">
	<h3><%= HtmlUtil.escape(proposal.getTitle(locale)) %></h3>

	<p><%= HtmlUtil.escape(proposal.getDescription(locale, true)) %></p>

	<span class="badge"><liferay-ui:message arguments="<%= proposal.getLikeCount() %>" key="x-supports" /></span>

	<ul class="proposal-documents">
		<% for (DocumentEntry documentEntry : ADTUtil.getProposalDocumentEntries(proposal.getProposalId())) { %>
			<portlet:resourceURL id="<%= CitizenParticipationWebPortletKeys.DOWNLOAD_DOCUMENT_ENTRY %>" var="downloadURL">
				<portlet:param name="documentEntryId" value="<%= String.valueOf(documentEntry.getDocumentEntryId()) %>" />
			</portlet:resourceURL>

			<li><aui:a href="<%= downloadURL %>" label="<%= documentEntry.getName() %>" /></li>
		<% } %>
	</ul>

	<c:if test="<%= proposal.getStatus() == 10 %>">
		<%= ADTUtil.INSTANCE.getLikeBtn(proposal.getProposalId(), proposal.getTitle(locale), LanguageUtil.get(request, "like"), renderResponse.getNamespace()) %>
	</c:if>
</div>
