/*
 * Saves the proposal portlet's configuration: on an update command, the localized okText and
 * okURLTitle values from the request are written into the configured portlet's preferences and
 * stored, and the superclass then processes the request whatever the command.
 */
package as.asac.participation.web.portlet.action;

import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.PathUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenProposalWebPortlet
	},
	service = ConfigurationAction.class
)
public class CitizenProposalConfigurationActionImpl extends DefaultConfigurationAction {
	
	private static final Log _log = LogFactoryUtil.getLog(CitizenProposalConfigurationActionImpl.class);
	
	@Override
	public void processAction(PortletConfig portletConfig, ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		_log.debug("CitizenProposalConfigurationActionImpl");
		
	String portletResource = ParamUtil.getString(actionRequest, "portletResource");
	String cmd = ParamUtil.getString(actionRequest, Constants.CMD);
	PortletPreferences preferences = PortletPreferencesFactoryUtil.getPortletSetup(actionRequest, portletResource);

	// Localized values go through LocalizationUtil, which reads them per language from the
	// request; other commands skip them but still reach the superclass call.
	if (cmd.equals(Constants.UPDATE)) {
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "okText");
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "okURLTitle");
		// Storing here, before super.processAction, persists the localized values ahead of the
		// superclass's handling of the remaining preference parameters.
		preferences.store();
	}

		super.processAction(portletConfig, actionRequest, actionResponse);
	}

	// Ignores the request and returns the fixed configuration view path.
	public String getJspPath(HttpServletRequest renderRequest) {
		return PathUtil.CITIZENPROPOSAL_CONFIG_JSP;
	}

}
