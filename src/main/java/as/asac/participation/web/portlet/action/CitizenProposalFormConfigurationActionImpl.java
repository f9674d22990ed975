/*
 * Saves the proposal form portlet's configuration into the configured portlet's preferences: fixed
 * localized labels, then one localized title and one vocabulary id per proposal slot, after which
 * the preferences are stored and the superclass handles the rest. The number of slots comes from
 * the submitted maxProposalsByNif value, so the per-slot keys written follow the count sent with
 * the same request.
 */
package as.asac.participation.web.portlet.action;

import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.PathUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.petra.string.StringPool;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Citizen Proposal Form Portlet - Configuration portlet
 * 
 */
@Component(immediate = true, property = {
		"javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenProposalFormWebPortlet }, service = ConfigurationAction.class)
public class CitizenProposalFormConfigurationActionImpl extends DefaultConfigurationAction {
	
	private static final Log _log = LogFactoryUtil.getLog(CitizenProposalFormConfigurationActionImpl.class);

	@Override
	public void processAction(PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
	throws Exception {
		
		String portletResource = ParamUtil.getString(actionRequest, "portletResource");

		PortletPreferences preferences = PortletPreferencesFactoryUtil.getPortletSetup(actionRequest, portletResource);

		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "privacyText");
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "fileLabel");
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "sendButtonLabel");
		
		// The count is read from the same preferences--maxProposalsByNif-- parameter the
		// superclass saves; a missing or non-numeric value yields 0, which writes no slot keys.
		int maxProposalsByNif = ParamUtil.getInteger(actionRequest, "preferences--maxProposalsByNif--");
		
		if(maxProposalsByNif > 0) {
			// Slots are numbered from 0, so a count of 3 writes proposalTitle_0 to proposalTitle_2
			// and proposalVocabulary_0 to proposalVocabulary_2; a missing vocabulary parameter is
			// stored as "0".
			for(int i=0; i<maxProposalsByNif; i++) {
				LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "proposalTitle" + StringPool.UNDERLINE + i);
				long vocabulary = ParamUtil.getLong(actionRequest, "proposalVocabulary" + StringPool.UNDERLINE + i);
				preferences.setValue("proposalVocabulary" + StringPool.UNDERLINE + i, String.valueOf(vocabulary));
			}
		}
		
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "privacyText");
		
		// Stored before the superclass call so the localized and per-slot values are persisted
		// alongside the standard preferences.
		preferences.store();
		
		super.processAction(portletConfig, actionRequest, actionResponse);
	}

	// Ignores the request and returns the fixed form configuration view path.
	public String getJspPath(HttpServletRequest renderRequest) {
		return PathUtil.FORM_CONFIG_JSP;
	}

}
