<%@ include file="/html/init.jsp" %>

<%
String tab = ParamUtil.getString(request, "tab", CitizenParticipationWebPortletKeys.TAB_CITIZENPROPOSALS);
%>

<liferay-portlet:renderURL var="tabsURL" />

<liferay-ui:tabs
	names="<%= StringUtil.merge(new String[] {CitizenParticipationWebPortletKeys.TAB_CITIZENPROPOSALS, CitizenParticipationWebPortletKeys.TAB_CITIZENS, CitizenParticipationWebPortletKeys.TAB_CALLS}) %>"
	param="tab"
	url="<%= tabsURL %>"
	value="<%= tab %>"
/>

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<liferay-util:include page="<%= tab.equals(CitizenParticipationWebPortletKeys.TAB_CITIZENS) ? PathUtil.ADMIN_CITIZEN_LIST_JSP : tab.equals(CitizenParticipationWebPortletKeys.TAB_CALLS) ? PathUtil.ADMIN_CALL_LIST_JSP : PathUtil.ADMIN_PROPOSAL_LIST_JSP %>" servletContext="<%= application %>" />
