<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/aui" prefix="aui" %>
<%@ taglib uri="http://liferay.com/tld/captcha" prefix="liferay-captcha" %>
<%@ taglib uri="http://liferay.com/tld/clay" prefix="clay" %>
<%@ taglib uri="http://liferay.com/tld/ddm" prefix="liferay-ddm" %>
<%@ taglib uri="http://liferay.com/tld/frontend" prefix="liferay-frontend" %>
<%@ taglib uri="http://liferay.com/tld/portlet" prefix="liferay-portlet" %>
<%@ taglib uri="http://liferay.com/tld/template" prefix="liferay-template" %>
<%@ taglib uri="http://liferay.com/tld/theme" prefix="liferay-theme" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>
<%@ taglib uri="http://liferay.com/tld/util" prefix="liferay-util" %>

<%@ page import="as.asac.participation.CitizenParticipationWorkflowConstants" %>
<%@ page import="as.asac.participation.model.Call" %>
<%@ page import="as.asac.participation.model.Citizen" %>
<%@ page import="as.asac.participation.model.DocumentEntry" %>
<%@ page import="as.asac.participation.model.Like" %>
<%@ page import="as.asac.participation.model.Proposal" %>
<%@ page import="as.asac.participation.model.Vote" %>
<%@ page import="as.asac.participation.service.CallLocalServiceUtil" %>
<%@ page import="as.asac.participation.service.CitizenLocalServiceUtil" %>
<%@ page import="as.asac.participation.service.LikeLocalServiceUtil" %>
<%@ page import="as.asac.participation.service.ProposalLocalServiceUtil" %>
<%@ page import="as.asac.participation.service.VoteLocalServiceUtil" %>
<%@ page import="as.asac.participation.web.constants.CitizenParticipationWebPortletKeys" %>
<%@ page import="as.asac.participation.web.context.CallAdminViewMagementToolbarDisplayContext" %>
<%@ page import="as.asac.participation.web.context.CitizenAdminViewMagementToolbarDisplayContext" %>
<%@ page import="as.asac.participation.web.context.LikeAdminViewMagementToolbarDisplayContext" %>
<%@ page import="as.asac.participation.web.context.ProposalAdminViewMagementToolbarDisplayContext" %>
<%@ page import="as.asac.participation.web.util.ADTUtil" %>
<%@ page import="as.asac.participation.web.util.DocumentRepositoryUtil" %>
<%@ page import="as.asac.participation.web.util.PathUtil" %>

<%@ page import="com.liferay.asset.kernel.model.AssetCategory" %>
<%@ page import="com.liferay.asset.kernel.model.AssetVocabulary" %>
<%@ page import="com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil" %>
<%@ page import="com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil" %>
<%@ page import="com.liferay.portal.kernel.dao.orm.QueryUtil" %>
<%@ page import="com.liferay.portal.kernel.language.LanguageUtil" %>
<%@ page import="com.liferay.portal.kernel.portlet.LiferayPortletRequest" %>
<%@ page import="com.liferay.portal.kernel.portlet.LiferayPortletResponse" %>
<%@ page import="com.liferay.portal.kernel.servlet.SessionErrors" %>
<%@ page import="com.liferay.portal.kernel.util.Constants" %>
<%@ page import="com.liferay.portal.kernel.util.GetterUtil" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="com.liferay.portal.kernel.util.LocaleUtil" %>
<%@ page import="com.liferay.portal.kernel.util.LocalizationUtil" %>
<%@ page import="com.liferay.portal.kernel.util.ParamUtil" %>
<%@ page import="com.liferay.portal.kernel.util.PortalUtil" %>
<%@ page import="com.liferay.portal.kernel.util.StringUtil" %>
<%@ page import="com.liferay.portal.kernel.util.Validator" %>

<%@ page import="java.util.ArrayList" %>
<%@ page import="java.util.Collections" %>
<%@ page import="java.util.List" %>

<liferay-frontend:defineObjects />

<liferay-theme:defineObjects />

<portlet:defineObjects />
