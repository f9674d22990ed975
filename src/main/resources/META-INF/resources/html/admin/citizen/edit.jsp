<%@ include file="/html/init.jsp" %>

<%@ page import="java.util.Calendar" %>

<%
long citizenId = ParamUtil.getLong(request, "citizenId");
Citizen citizen = CitizenLocalServiceUtil.fetchCitizen(citizenId);
Calendar birthDate = Calendar.getInstance(timeZone);

if ((citizen != null) && (citizen.getBirthDate() != null)) {
	birthDate.setTime(citizen.getBirthDate());
}
%>

<portlet:actionURL name="<%= CitizenParticipationWebPortletKeys.UPDATE_CITIZEN_ACTION %>" var="updateURL" />
<portlet:renderURL var="backURL">
	<portlet:param name="tab" value="<%= CitizenParticipationWebPortletKeys.TAB_CITIZENS %>" />
</portlet:renderURL>

<liferay-util:include page="<%= PathUtil.ADMIN_ERRORS_JSP %>" servletContext="<%= application %>" />

<aui:form action="<%= updateURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= (citizen == null) ? Constants.ADD : Constants.UPDATE %>" />
	<aui:input name="citizenId" type="hidden" value="<%= citizenId %>" />
	<aui:input name="mvcPath" type="hidden" value="<%= PathUtil.ADMIN_CITIZEN_EDIT_JSP %>" />
	<aui:input name="redirect" type="hidden" value="<%= backURL %>" />

	<aui:input name="name" required="<%= true %>" value='<%= ParamUtil.getString(request, "name", (citizen == null) ? "" : citizen.getName()) %>' />
	<aui:input label="surname" name="surname" value='<%= ParamUtil.getString(request, "surname", (citizen == null) ? "" : citizen.getSurname()) %>' />
	<aui:input label="nif" name="nif" value='<%= ParamUtil.getString(request, "nif", (citizen == null) ? "" : citizen.getNif()) %>' />

	<%-- birthDateDay, birthDateMonth (from 0) and birthDateYear, as the validator reads them. --%>
	<aui:field-wrapper label="birthday">
		<liferay-ui:input-date dayParam="birthDateDay" dayValue='<%= ParamUtil.getInteger(request, "birthDateDay", birthDate.get(Calendar.DAY_OF_MONTH)) %>' monthParam="birthDateMonth" monthValue='<%= ParamUtil.getInteger(request, "birthDateMonth", birthDate.get(Calendar.MONTH)) %>' name="birthDate" yearParam="birthDateYear" yearValue='<%= ParamUtil.getInteger(request, "birthDateYear", birthDate.get(Calendar.YEAR)) %>' />
	</aui:field-wrapper>

	<aui:input name="phone" value='<%= ParamUtil.getString(request, "phone", (citizen == null) ? "" : citizen.getPhone()) %>' />
	<aui:input name="email" value='<%= ParamUtil.getString(request, "email", (citizen == null) ? "" : citizen.getEmail()) %>' />
	<aui:input name="newsletter" type="checkbox" value='<%= ParamUtil.getBoolean(request, "newsletter", (citizen != null) && citizen.getNewsletter()) %>' />

	<aui:button-row>
		<aui:button type="submit" />
		<aui:button href="<%= backURL %>" type="cancel" />
	</aui:button-row>
</aui:form>
