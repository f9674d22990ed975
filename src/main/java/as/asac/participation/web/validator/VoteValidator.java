/*
 * Checks a citizen's ballot for one or more proposals and builds one unsaved Vote per proposal id.
 * validatePublic runs the captcha, then a series of preference-driven checks. These are an
 * optional NIF and birth-date match against an external data source, a minimum age, a per-NIF vote
 * cap, required personal fields, and finally a budget cap on the summed technician amounts. These
 * checks only record SessionErrors, while the captcha and the per-proposal loop abort with an
 * empty list. When weighting is on, each vote's quantity is derived from the NIF's remaining
 * allowance.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.model.impl.VoteImpl;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.util.CitizenParticipationUtil;
import as.asac.participation.web.util.DDBBUtil;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.captcha.CaptchaException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

public class VoteValidator {
	
	private static final Log _log = LogFactoryUtil.getLog(VoteValidator.class);

	public static List<Vote> validatePublic(ActionRequest actionRequest, ActionResponse actionResponse) throws SystemException {
		
		try {
			// Captcha failure is checked first and returns an empty list before any other lookup
			// runs.
			CaptchaUtil.check(actionRequest);
		}
		catch (CaptchaException ce) {
			_log.info("Captcha inv\u00e1lido", ce);
			SessionErrors.add(actionRequest, "contact-error-captcha");
			return Collections.emptyList();
		}

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());
		
		PortletPreferences prefs = actionRequest.getPreferences();
		boolean validateWithDatabase = GetterUtil.getBoolean(prefs.getValue("validateWithDatabase",""));
		String dataSource = GetterUtil.getString(prefs.getValue("dataSource", null));
		String sqlQuery = GetterUtil.getString(prefs.getValue("databaseQuery", null));
		int nifPosition = GetterUtil.getInteger(prefs.getValue("nifPosition", null));
		int birthDatePosition = GetterUtil.getInteger(prefs.getValue("birthDatePosition", null));
		int letterPosition = GetterUtil.getInteger(prefs.getValue("letterPosition", null));
		int maxVoteByNif = GetterUtil.getInteger(prefs.getValue("maxVoteByNif", ""));
		long maxAmount = GetterUtil.getLong(prefs.getValue("maxAmount", ""));
		// Each isVote...Required flag and isVoteWeighted default to false, so unset preferences
		// make the fields optional and give every vote a quantity of 1.
		boolean isVoteWeighted = GetterUtil.getBoolean(prefs.getValue("isVoteWeighted", "false"));
		boolean isVoteNameRequired = GetterUtil.getBoolean(prefs.getValue("isVoteNameRequired", "false"));
		boolean isVoteSurnameRequired = GetterUtil.getBoolean(prefs.getValue("isVoteSurnameRequired", "false"));
		boolean isVoteGenderRequired = GetterUtil.getBoolean(prefs.getValue("isVoteGenderRequired", "false"));
		boolean isVoteAddressRequired = GetterUtil.getBoolean(prefs.getValue("isVoteAddressRequired", "false"));
		boolean isVotePhoneRequired = GetterUtil.getBoolean(prefs.getValue("isVotePhoneRequired", "false"));
		long callId = GetterUtil.getLong(prefs.getValue("callId", ""));
		
		long proposalIds[] = ParamUtil.getLongValues(actionRequest, "proposalIds");
		List<Vote> votes = new ArrayList<Vote>();
		HttpServletRequest httpRequest = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(actionRequest));
		// When the forwarded header is present it is preferred over the socket address, and it is
		// saved on each vote as sent.
		String remoteIp = httpRequest.getHeader("X-FORWARDED-FOR");
        if (remoteIp == null) {
            remoteIp = httpRequest.getRemoteAddr();
        }
		
		String nif = ParamUtil.getString(actionRequest, "nif");
		String birthDateStr = ParamUtil.getString(actionRequest, "birthDate");
		String name = ParamUtil.getString(actionRequest, "name", "");
		String surname = ParamUtil.getString(actionRequest, "surname", "");
		String phone = ParamUtil.getString(actionRequest, "phone", "");
		String address = ParamUtil.getString(actionRequest, "address");
		// A value of -1 marks a missing gender. It is checked below only when isVoteGenderRequired
		// is set; otherwise it is stored on the vote as is.
		int gender = ParamUtil.getInteger(actionRequest, "gender", -1);
		
        DateFormat html5DF = DateFormatFactoryUtil.getSimpleDateFormat("yyyy-MM-dd",themeDisplay.getLocale(),themeDisplay.getTimeZone());
        Date birthDate = null; 
	    // An empty or unparseable birth date leaves birthDate null. A minimum age then counts it as
	    // age 0, and no birth date is set on the votes.
	    try {
			birthDate = html5DF.parse(birthDateStr);
		} catch (ParseException e) {
			_log.debug("fecha de nacimiento incorrecta: "+birthDateStr);
		}
	    
        if (validateWithDatabase) {

        	DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy",themeDisplay.getLocale(),themeDisplay.getTimeZone());
            // An empty or unparseable birth date is looked up as an empty one.
            String formatedDate = Validator.isNotNull(birthDate) ? dateFormat.format(birthDate) : "";

            _log.debug("Parametros posiciones: "+nifPosition+"//"+birthDatePosition);
            _log.debug("Parametros: "+nif+"//"+formatedDate);
            
        	// A mismatch adds error-database-validation but the method carries on, so later field
        	// errors are also reported for the same request.
        	if (!DDBBUtil.validateFieldsThroughtDatabase(dataSource, sqlQuery, nif, formatedDate, nifPosition, birthDatePosition, letterPosition)) {
        		SessionErrors.add(actionRequest, "error-database-validation");
        	}
        }
        
		int minAge = GetterUtil.getInteger(prefs.getValue("minAge", ""));
        if(minAge > 0) {
        	int age = Validator.isNotNull(birthDate) ? CitizenParticipationUtil.calculateAge(birthDate) : 0;
        	if(age < minAge) {
        		SessionErrors.add(actionRequest, "error-age");
        	}
        }
        
		/* Control de votos por usuario */
		
		int voteCountByNIF = VoteLocalServiceUtil.countByNifAndCallId(nif, callId);
        // Votes already stored for this NIF in the call, plus the ones requested, must not exceed
        // maxVoteByNif. With 4 allowed, 2 stored and 3 requested give 5 > 4 and record
        // error-vote-max-count; a limit of 0 turns the check off.
        if(maxVoteByNif > 0 && voteCountByNIF + proposalIds.length > maxVoteByNif) {
        	SessionErrors.add(actionRequest, "error-vote-max-count");
        }
        
        /* Control de presupuesto y validar propuestas */
        
        long totalAmount = 0;
        
        // With weighting on, the first vote of the request carries the NIF's remaining allowance
        // and each later vote one less. For example, maxVoteByNif 3, none stored and three
        // proposals give quantities 3, 2 and 1.
        int voteWeight = 1;
        if(isVoteWeighted) {
        	voteWeight = maxVoteByNif - voteCountByNIF;
        	_log.debug("voteWeight inicial: "+voteWeight);
        }
        
        // The required-field checks only record errors; together with the checks above they decide
        // whether the columns are fetched.
        if(isVoteNameRequired && Validator.isNull(name)) {
        	SessionErrors.add(actionRequest, "error-name");
        }
        if(isVoteSurnameRequired && Validator.isNull(surname)) {
        	SessionErrors.add(actionRequest, "error-surname");
        }
        if(isVotePhoneRequired && Validator.isNull(phone)) {
        	SessionErrors.add(actionRequest, "error-phone");
        }
        if (isVoteAddressRequired && Validator.isNull(address)) {
        	SessionErrors.add(actionRequest, "error-address-required");
        }
        if (isVoteGenderRequired && (gender == -1)) {
        	SessionErrors.add(actionRequest, "error-gender-required");
        }
        
        /* Completar campos con datos recuperados de la base de datos */
        
        UnicodeProperties typeSettings = null;
		
        // Columns are read from the external source only when no check above has recorded an
        // error, and the same properties then go onto every vote.
        if (validateWithDatabase && SessionErrors.isEmpty(actionRequest)) {
			String columns[] = StringUtil.split(prefs.getValue("columns", ""));
			if(Validator.isNotNull(columns) && columns.length > 0) {
				DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy",themeDisplay.getLocale(),themeDisplay.getTimeZone());
	            String formatedDate = Validator.isNotNull(birthDate) ? dateFormat.format(birthDate) : "";
				typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource, sqlQuery, nif, formatedDate, nifPosition, birthDatePosition, letterPosition, columns);
			}
        }
        
        // Collects the ids seen in this request so one submission cannot give the same proposal
        // two votes.
        Set<Long> requestedProposalIds = new HashSet<Long>();
        
        for (long proposalId: proposalIds) {
        	Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
        	if (Validator.isNull(proposal)) {
        		SessionErrors.add(actionRequest, "error-citizen-proposal-not-found");
        		// Any invalid proposal drops every vote built so far and returns an empty list, so
        		// the budget check below never runs for that request.
        		return Collections.emptyList();
        	}
        
        	// Solo se admiten votos a propuestas en el estado 12
        	if (proposal.getStatus() != 12) {
        		SessionErrors.add(actionRequest, "error-action-not-allowed");
        		return Collections.emptyList();
        	}
        	
        	Vote previousVote = VoteLocalServiceUtil.getByNifAndProposalId(nif, proposalId);
        	// A vote this NIF already stored for the proposal, or a repeat of the id within this
        	// request, rejects the whole submission. The message names the proposal by its
        	// technician title in the user's locale.
        	if (Validator.isNotNull(previousVote) || !requestedProposalIds.add(proposalId)) {
        		SessionErrors.add(actionRequest, LanguageUtil.format(resourceBundle, "error-vote-repeated", new String[] {proposal.getTechnicianTitle(themeDisplay.getLocale())}, true));
        		return Collections.emptyList();
        	}
        	
        	// Votes are built in memory only; nothing in this method saves them.
        	Vote vote = new VoteImpl();
        	vote.setCallId(callId);
        	vote.setProposalId(proposalId);
        	if (Validator.isNotNull(birthDate)) {
        		vote.setBirthDate(birthDate);
        	}
        	vote.setNif(nif);
        	vote.setIp(remoteIp);
        	vote.setName(name);
        	vote.setSurname(surname);
        	vote.setPhone(phone);
        	vote.setAddress(address);
        	vote.setGender(gender);
        	_log.debug("voteWeight: "+voteWeight);
        	// The floor keeps each quantity at least 1 once the allowance runs out. With
        	// maxVoteByNif 0 and weighting on, the weight starts at 0, so every vote still gets 1.
        	if (voteWeight < 1) {
        		voteWeight = 1;
        	}
        	vote.setQuantity(voteWeight);
        	
        	if (Validator.isNotNull(typeSettings) && !typeSettings.isEmpty()) {
        		vote.setTypeSettings(typeSettings.toString());
        	}
        	
        	votes.add(vote);
        	
        	// The technician amount is stored as text and parsed here; an empty or non-numeric
        	// amount adds 0 to the total.
        	long proposalAmount = GetterUtil.getLong(proposal.getTechnicianAmount());
            totalAmount += proposalAmount;
            // Decremented after each vote, so weighted quantities fall by one per proposal in
            // request order.
            voteWeight--;
        }
        
        // The budget is checked against the sum of all selected proposals' technician amounts.
        // With maxAmount 1000, amounts 600 and 500 total 1100 and record error-vote-budget, yet
        // the votes are still returned.
        if(Validator.isNotNull(maxAmount) && maxAmount<totalAmount) {
        	SessionErrors.add(actionRequest, "error-vote-budget");
        }
        
        // The caller must check SessionErrors before saving, because errors from the database,
        // age, count, required-field and budget checks all leave this list filled.
        return votes;
	}
}
