/*
 * Handles configuration actions for the participation admin portlet: standard preference updates
 * go to the superclass, while the extra-fields command re-checks stored records against an
 * external database. For that command, updateExtraFields reads the data source, query and field
 * positions from the configured portlet's preferences. It then walks every citizen of the scope
 * group and every like and vote attached to the group's proposals. Each record's NIF and formatted
 * birth date are looked up through DDBBUtil, and the returned columns replace the record's type
 * settings only when the lookup validates and the request asks for an update.
 */
package as.asac.participation.web.portlet.action;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.DDBBUtil;
import as.asac.participation.web.util.PathUtil;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.Objects;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Administration portlet - Configuration admin portlet
 * 
 */
@Component(immediate = true, property = {
		"javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb }, service = ConfigurationAction.class)
public class CitizenProposalAdminConfigurationActionImpl extends DefaultConfigurationAction {
	
	private static final Log _log = LogFactoryUtil.getLog(CitizenProposalAdminConfigurationActionImpl.class);

	public CitizenProposalAdminConfigurationActionImpl() {
	}
	
	@Override
	public void processAction(PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
	throws Exception {

		String cmd = ParamUtil.getString(actionRequest, Constants.CMD);
		
		// The two commands are checked separately, so the extra-fields work runs without going
		// through the superclass's preference handling; a command matching neither does nothing.
		if (Objects.equals(cmd, CitizenParticipationWebPortletKeys.UPDATE_EXTRA_FIELDS)) {
			updateExtraFields(actionRequest, actionResponse);
		}
		
		if (cmd.equals(Constants.UPDATE)) {
			super.processAction(portletConfig, actionRequest, actionResponse);
		}
		
	}
	
	// Ignores the request and returns the fixed admin configuration view path.
	public String getJspPath(HttpServletRequest renderRequest) {
		return PathUtil.ADMIN_CONFIG_JSP;
	}
	
	// With the update flag false, every record is still looked up and logged but none is saved.
	public void updateExtraFields(ActionRequest actionRequest,
			ActionResponse actionResponse) throws PortalException, SystemException, IOException {
		
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		long scopeGroupId = themeDisplay.getScopeGroupId();
		// Birth dates are rendered as day/month/year in the user's locale and time zone before
		// lookup, e.g. 5 March 1990 becomes 05/03/1990; the time zone decides which day is
		// printed.
		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", themeDisplay.getLocale(), themeDisplay.getTimeZone());               
		String portletResource = ParamUtil.getString(actionRequest, "portletResource");
		boolean update = ParamUtil.getBoolean(actionRequest, "update");
		// Settings come from the portlet being configured (portletResource), not from this
		// action's own portlet.
		PortletPreferences prefs = PortletPreferencesFactoryUtil.getPortletSetup(actionRequest, portletResource);
		String dataSource = GetterUtil.getString(prefs.getValue("dataSource", null));
		String sqlQuery = GetterUtil.getString(prefs.getValue("databaseQuery", null));
		// Missing or non-numeric position preferences become 0 through GetterUtil.
		int nifPosition = GetterUtil.getInteger(prefs.getValue("posicionDni", ""));
		int birthDatePosition = GetterUtil.getInteger(prefs.getValue("posicionFecha", ""));
		int letterPosition = GetterUtil.getInteger(prefs.getValue("posicionLetra", ""));
		
		_log.debug("dataSource: "+dataSource);
		_log.debug("sqlQuery: "+sqlQuery);
		_log.debug("update: "+update);
		_log.debug("nifPosition: "+nifPosition);
		_log.debug("birthDatePosition: "+birthDatePosition);
		_log.debug("letterPosition: "+letterPosition);
		
		// Without both a data source and a query nothing is read or changed; missing preferences
		// arrive here as empty strings.
		if(Validator.isNotNull(dataSource) && Validator.isNotNull(sqlQuery)) {

			// Comma-separated column names select which result columns DDBBUtil copies into the
			// type settings; for example "a,b" gives two columns.
			String columns[] = StringUtil.split(prefs.getValue("columns", ""));
			
			// ALL_POS on both bounds fetches every citizen of the group in one list, with no
			// ordering comparator.
			List<Citizen> citizens = CitizenLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
			for(Citizen citizen : citizens) {
				// A citizen without a birth date is still looked up, with an empty date string.
				String formatedDate = Validator.isNotNull(citizen.getBirthDate())?dateFormat.format(citizen.getBirthDate()):"";
				// Each record hits the external database twice: once to validate and once to read
				// the columns.
				boolean validateFieldsThroughtDatabase = DDBBUtil.validateFieldsThroughtDatabase(dataSource, sqlQuery, 
						citizen.getNif(), formatedDate,  nifPosition, birthDatePosition, letterPosition);
				
				UnicodeProperties typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource, sqlQuery, citizen.getNif(), formatedDate,  nifPosition, birthDatePosition, letterPosition, columns);
				_log.info("UPDATE Citizen {name: "+citizen.getName()+", nif: "+citizen.getNif()+", fechaNacimiento: "+citizen.getBirthDate()+", validateFieldsThroughtDatabase: "+GetterUtil.getString(validateFieldsThroughtDatabase)+", typeSettings: "+typeSettings.toString()+"}");
				// An empty lookup result leaves the existing type settings in place rather than
				// clearing them.
				if(validateFieldsThroughtDatabase && Validator.isNotNull(typeSettings) && !typeSettings.isEmpty() && update) {
					citizen.setTypeSettings(typeSettings.toString());
					CitizenLocalServiceUtil.updateCitizen(citizen);
				}
			}
			
			// Likes and votes are reached through the group's proposals, so only those attached to
			// a proposal in this group are processed, under the same rules as citizens.
			List<Proposal> proposals = ProposalLocalServiceUtil.getByGroupId(scopeGroupId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
			for(Proposal proposal : proposals) {
				List<Like> likes = LikeLocalServiceUtil.getByProposalId(proposal.getProposalId());
				for(Like like : likes) {
					String formatedDate = Validator.isNotNull(like.getBirthDate())?dateFormat.format(like.getBirthDate()):"";
					boolean validateFieldsThroughtDatabase = DDBBUtil.validateFieldsThroughtDatabase(dataSource, sqlQuery, 
							like.getNif(), formatedDate,  nifPosition, birthDatePosition, letterPosition);
					
					UnicodeProperties typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource, sqlQuery, like.getNif(), formatedDate,  nifPosition, birthDatePosition, letterPosition, columns);
					_log.info("UPDATE Like {nif: "+like.getNif()+", fechaNacimiento: "+like.getBirthDate()+", validateFieldsThroughtDatabase: "+validateFieldsThroughtDatabase+", typeSettings: "+typeSettings.toString()+"}");
					if(validateFieldsThroughtDatabase && Validator.isNotNull(typeSettings) && !typeSettings.isEmpty() && update) {
						like.setTypeSettings(typeSettings.toString());
						LikeLocalServiceUtil.updateLike(like);
					}
				}
				
				List<Vote> votes = VoteLocalServiceUtil.getByProposalId(proposal.getProposalId());
				for(Vote vote : votes) {
					String formatedDate = Validator.isNotNull(vote.getBirthDate())?dateFormat.format(vote.getBirthDate()):"";
					boolean validateFieldsThroughtDatabase = DDBBUtil.validateFieldsThroughtDatabase(dataSource, sqlQuery, 
							vote.getNif(), formatedDate, nifPosition, birthDatePosition, letterPosition);
					
					UnicodeProperties typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource, sqlQuery, vote.getNif(), formatedDate,  nifPosition, birthDatePosition, letterPosition, columns);
					_log.info("UPDATE Vote {nif: "+vote.getNif()+", fechaNacimiento: "+vote.getBirthDate()+", validateFieldsThroughtDatabase: "+validateFieldsThroughtDatabase+", typeSettings: "+typeSettings.toString()+"}");
					if(validateFieldsThroughtDatabase && Validator.isNotNull(typeSettings) && !typeSettings.isEmpty() && update) {
						vote.setTypeSettings(typeSettings.toString());
						VoteLocalServiceUtil.updateVote(vote);
					}
				}
			}
			
		}
	}

}
