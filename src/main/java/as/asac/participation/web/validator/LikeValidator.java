/*
 * Checks a citizen's request to support one or more proposals and turns it into unsaved Like
 * objects, one per proposal id. validatePublic runs the captcha first. It then reads portlet
 * preferences that switch on an external NIF and birth-date lookup, a minimum age and a per-NIF
 * cap for the call. Errors from those checks go into SessionErrors without ending the method; only
 * the captcha and the per-proposal checks in the final loop abort with an empty list. Data read
 * from the external source is copied onto every like as type settings.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.impl.LikeImpl;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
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
import com.liferay.portal.kernel.util.LocaleUtil;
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

/**
 * Holds only the static validatePublic method and a logger, so it keeps no state between requests.
 */
public class LikeValidator {
	
	private static final Log _log = LogFactoryUtil.getLog(LikeValidator.class);

	public static List<Like> validatePublic(ActionRequest actionRequest, ActionResponse actionResponse) throws SystemException {
		
		try {
			// A failed captcha is the first check and ends the method with an empty list before
			// any preference, database or proposal lookup runs.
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
		// Boolean and numeric preferences fall back to false or 0 when unset. An unset
		// maxLikeByNif or minAge therefore turns its check off, and an unset callId counts and
		// stamps likes under call 0.
		boolean validateWithDatabase = GetterUtil.getBoolean(prefs.getValue("validateWithDatabase",""));
		String dataSource = GetterUtil.getString(prefs.getValue("dataSource", null));
		String sqlQuery = GetterUtil.getString(prefs.getValue("databaseQuery", null));
		int nifPosition = GetterUtil.getInteger(prefs.getValue("nifPosition", null));
		int birthDatePosition = GetterUtil.getInteger(prefs.getValue("birthDatePosition", null));
		int letterPosition = GetterUtil.getInteger(prefs.getValue("letterPosition", null));
		int maxLikeByNif = GetterUtil.getInteger(prefs.getValue("maxLikeByNif", ""));
		long callId = GetterUtil.getLong(prefs.getValue("callId", ""));
		
		long proposalIds[] = ParamUtil.getLongValues(actionRequest, "proposalIds");
		List<Like> likes = new ArrayList<Like>();
		HttpServletRequest httpRequest = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(actionRequest));
		// When the X-FORWARDED-FOR header is present it wins over the socket address, and it is
		// stored on each like unchanged.
		String remoteIp = httpRequest.getHeader("X-FORWARDED-FOR");
        if (remoteIp == null) {
            remoteIp = httpRequest.getRemoteAddr();
        }
		
		String nif = ParamUtil.getString(actionRequest, "nif");
		String birthDateStr = ParamUtil.getString(actionRequest, "birthDate");
		
        // Dates arrive from an HTML5 date input in yyyy-MM-dd form, while the database lookup
        // below expects dd/MM/yyyy; for example 1990-04-15 is sent as 15/04/1990.
        DateFormat html5DF = DateFormatFactoryUtil.getSimpleDateFormat("yyyy-MM-dd",themeDisplay.getLocale(),themeDisplay.getTimeZone());
        Date birthDate = null; 
	    // An empty or unparseable birth date leaves birthDate null. A minimum age then counts it as
	    // age 0, and no birth date is set on the likes.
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
            
        	// A failed match records error-database-validation but does not stop the method. The
        	// later checks still run, and the recorded error also blocks the column fill below.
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
        
		/* Control de líneas de apoyo por usuario */
		
		int likeCountByNIF = LikeLocalServiceUtil.countByNifAndCallId(nif, callId);
        // Likes already stored for this NIF in the call are added to those in this request. With
        // maxLikeByNif 5, three stored and three requested give 6 > 5 and record
        // error-like-max-count; a limit of 0 disables the check.
        if(maxLikeByNif > 0 && likeCountByNIF + proposalIds.length > maxLikeByNif) {
        	SessionErrors.add(actionRequest, "error-like-max-count");
        }
        
        /* Completar campos con datos recuperados de la base de datos */
        
        UnicodeProperties typeSettings = null;
		
        // Extra columns are read only when the NIF passed every check above, because any recorded
        // error leaves SessionErrors non-empty.
        if (validateWithDatabase && SessionErrors.isEmpty(actionRequest)) {
			String columns[] = StringUtil.split(prefs.getValue("columns", ""));
			if(Validator.isNotNull(columns) && columns.length > 0) {
				DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy",themeDisplay.getLocale(),themeDisplay.getTimeZone());
	            String formatedDate = Validator.isNotNull(birthDate) ? dateFormat.format(birthDate) : "";
				typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource, sqlQuery, nif, formatedDate, nifPosition, birthDatePosition, letterPosition, columns);
			}
        }
        
        /* Validar propuestas */
        
        Set<Long> requestedProposalIds = new HashSet<Long>();
        
        // An empty proposalIds parameter skips the loop and returns an empty list without adding
        // any error here.
        for (long proposalId: proposalIds) {
        	Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
        	if (Validator.isNull(proposal)) {
        		SessionErrors.add(actionRequest, "error-citizen-proposal-not-found");
        		return Collections.emptyList();
        	}
        
        	// Solo se admiten apoyos a propuestas en el estado 10
        	if (proposal.getStatus() != 10) {
        		SessionErrors.add(actionRequest, "error-action-not-allowed");
        		return Collections.emptyList();
        	}
        	
        	Like previouslike = LikeLocalServiceUtil.getByNifAndProposalId(nif, proposalId);
        	// Rejects a like this NIF already stored for the proposal, and also the same id
        	// appearing twice in one request, since HashSet.add returns false on the second
        	// occurrence.
        	if (Validator.isNotNull(previouslike) || !requestedProposalIds.add(proposalId)) {
        		// The message is filled with the proposal title in the portal default locale, not
        		// the user's.
        		SessionErrors.add(actionRequest, LanguageUtil.format(resourceBundle, "error-like-repeated", new String[] {proposal.getTitle(LocaleUtil.getDefault())}, true));
        		return Collections.emptyList();
        	}
        	
        	// The like is only built in memory; this method saves none of them and leaves
        	// persisting the list to the caller.
        	Like like = new LikeImpl();
        	like.setCallId(callId);
        	like.setProposalId(proposalId);
        	if (Validator.isNotNull(birthDate)) {
        		like.setBirthDate(birthDate);
        	}
        	like.setNif(nif);
        	like.setIp(remoteIp);
        	
        	if (Validator.isNotNull(typeSettings) && !typeSettings.isEmpty()) {
        		like.setTypeSettings(typeSettings.toString());
        	}

        	likes.add(like);
        }
        
        // The list can come back alongside errors from the database, age or count checks, so the
        // caller must check SessionErrors before using it.
        return likes;
	}
	
}
