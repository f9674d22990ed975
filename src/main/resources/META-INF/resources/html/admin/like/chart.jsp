<%@ include file="/html/init.jsp" %>

<%@ page import="java.text.SimpleDateFormat" %>

<%@ page import="java.util.Map" %>
<%@ page import="java.util.TreeMap" %>

<%
// The proposal's likes, or votes (weighted by their quantity) when the page is the vote chart, per day.
long proposalId = ParamUtil.getLong(request, "proposalId");
boolean votes = PathUtil.ADMIN_VOTE_CHART_JSP.equals(ParamUtil.getString(request, "mvcPath"));
SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
Map<String, Integer> days = new TreeMap<String, Integer>();

if (votes) {
	for (Vote vote : VoteLocalServiceUtil.getByProposalId(proposalId)) {
		days.merge(dateFormat.format(vote.getCreateDate()), vote.getQuantity(), Integer::sum);
	}
}
else {
	for (Like like : LikeLocalServiceUtil.getByProposalId(proposalId)) {
		days.merge(dateFormat.format(like.getCreateDate()), 1, Integer::sum);
	}
}

int max = days.isEmpty() ? 1 : Collections.max(days.values());
%>

<table class="table chart">
	<% for (Map.Entry<String, Integer> day : days.entrySet()) { %>
		<tr>
			<td><%= day.getKey() %></td>
			<td><span class="chart-bar" style="width: <%= (day.getValue() * 300) / max %>px;"></span> <%= day.getValue() %></td>
		</tr>
	<% } %>
</table>
