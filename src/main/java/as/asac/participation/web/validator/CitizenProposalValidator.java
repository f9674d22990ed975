/*
 * Validates proposal forms and turns each one into a Proposal object, recording problems as
 * SessionErrors keys on the action request instead of throwing. The public path handles a citizen
 * form that can carry several proposals at once: every row's fields end with a row index, and each
 * index listed in rowIndexes is validated on its own and paired with that row's documents from
 * DocumentEntryValidator. The admin path reads a localized edit form, loads the proposal named by
 * proposalId or creates a new one, checks VIEW permission on the call, and overwrites the
 * proposal's fields. Nothing is saved here, so callers must check SessionErrors before persisting
 * the result.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Call;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.impl.ProposalImpl;
import as.asac.participation.service.CallLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.permission.CallPermission;
import as.asac.participation.web.util.CitizenParticipationUtil;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.security.permission.ActionKeys;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletPreferences;

import org.apache.commons.lang.ArrayUtils;

/**
 * @description classe que realiza a validação do  Formulário de Envio do Proposal
 */
public class CitizenProposalValidator {
	
	/**
	 * @description variável de log do _log
	 */
	private static final Log _log = LogFactoryUtil.getLog(CitizenProposalValidator.class);

	
	/**
	 * @param uploadRequest
	 * @param actionRequest
	 * @param actionResponse
	 * @description método que realiza a validação do Formulário de Envio do Proposal
	 */
	public static Map<Proposal,List<DocumentEntry>> validatePublic(
			UploadPortletRequest uploadRequest, ActionRequest actionRequest, ActionResponse actionResponse, Citizen citizen) {
		
		// With no rowIndexes parameter the loop is skipped and an empty map is returned.
		int[] rowIndexes 							= ParamUtil.getIntegerValues(uploadRequest, "rowIndexes");
		
		_log.debug(ListUtil.toList(rowIndexes));
		
		Map<Proposal,List<DocumentEntry>> proposalMap = new HashMap<Proposal, List<DocumentEntry>>();
		
		for (int rowIndex : rowIndexes) {
			
			// A failing row does not stop the loop; errors from all rows pile up in the same
			// SessionErrors, and every row is still added to the map.
			Proposal proposal = CitizenProposalValidator.validatePublic(uploadRequest, actionRequest, actionResponse, citizen, rowIndex);
			
			List<DocumentEntry> proposalDocuments = DocumentEntryValidator.validatePublic(uploadRequest, actionRequest, actionResponse, rowIndex);
			
			_log.debug("proposal: " + proposal);
			_log.debug("proposalDocuments: " + proposalDocuments);
			
			proposalMap.put(proposal, proposalDocuments);
		}
		_log.debug("proposalMap: " + proposalMap);
		
		return proposalMap;
	}
	/**
	 * @param uploadRequest
	 * @param actionRequest
	 * @param actionResponse
	 * @param rowIndex
	 * @description método que realiza a validação do Formulário de Envio do Proposal
	 */
	public static Proposal validatePublic(
			UploadPortletRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse, Citizen citizen, int rowIndex) {
		
		
		// The theme display must already be a request attribute; it supplies the site's default
		// locale, which is used for the localized title and description.
		ThemeDisplay themeDisplay 					= (ThemeDisplay) uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		Locale defaultLocale = LocaleUtil.fromLanguageId(themeDisplay.getScopeGroup().getDefaultLanguageId());
		

		PortletPreferences prefs = actionRequest.getPreferences();
		
		// Preference defaults: captcha off, description required, and an unset callId, which
		// parses to 0.
		boolean captcha				 				= GetterUtil.getBoolean(prefs.getValue("requireCaptcha", "false"));
		boolean requiredDescription					= GetterUtil.getBoolean(prefs.getValue("requiredDescription", "true"));
		long callId				 					= GetterUtil.getLong(prefs.getValue("callId", ""));
		
		/// fetch call
		Call call = null;
		// A lookup failure is only logged; call stays null and is reported as error-call further
		// down.
		try {
			call = CallLocalServiceUtil.fetchCall(callId);
		} catch (SystemException e) {
			_log.error(e);
		}
		
		// Field names carry the row index, so row 2 reads "title2", "description2", "location2"
		// and "asssetCategoryId2".
		String title								= ParamUtil.getString(uploadRequest, "title" + rowIndex);
		
		String description							= ParamUtil.getString(uploadRequest, "description" + rowIndex);
		
		String location								= ParamUtil.getString(uploadRequest, "location" + rowIndex, "");
		
		long categoryId								= ParamUtil.getLong(uploadRequest, "asssetCategoryId" + rowIndex);
		
		
		
		
		long proposalCategoryId 						= 0;
		
		// With numbered proposals, each row can have its own vocabulary in the preference
		// "proposalVocabulary_" plus the row index. Its category is read only when that vocabulary
		// id is nonzero; otherwise proposalCategoryId stays 0.
		boolean setProposalsNumber 					= GetterUtil.getBoolean(prefs.getValue("setProposalsNumber", "false"));
		
		_log.debug("setProposalsNumber: " + setProposalsNumber);
		
		if (setProposalsNumber) {
			
			long proposalVocabularyId 					= GetterUtil.getLong(prefs.getValue("proposalVocabulary_" + rowIndex, ""));
			
			_log.debug("proposalVocabularyId: " + proposalVocabularyId);
			
			if ( Validator.isNotNull(proposalVocabularyId) ) {
				proposalCategoryId						= ParamUtil.getLong(uploadRequest, "proposalAssetCategoryId" + rowIndex);
				_log.debug("proposalCategoryId: " + proposalCategoryId);
			}
		}
		
		// The privacy checkbox has no row suffix, so one box covers every row and is checked again
		// for each one.
		boolean privacy								= ParamUtil.getBoolean(uploadRequest, "privacy");
		
		/// REQUIRED PARAMETERS /// TITLE ///
		if (Validator.isNull(title)) {
			SessionErrors.add(actionRequest, "error-title");
		}

		// The captcha is checked inside the per-row method, so it runs once for every submitted
		// row.
		if ( captcha ) {
			
			List<String> captchaErrors = CitizenParticipationUtil.checkCaptcha(actionRequest);
			
			for (String error : captchaErrors) {
				SessionErrors.add(actionRequest, error);
			}
		}

		/// REQUIRED PARAMETERS /// DESCRIPTION ///
		if (requiredDescription && Validator.isNull(description)) {
			SessionErrors.add(actionRequest, "error-description");
		}
		
		// Location is required only when the call asks for it; if the call could not be found,
		// this check is skipped.
		if ((call != null) && (call.getLocationMandatory()) && (Validator.isNull(location))) {
			SessionErrors.add(actionRequest, "error-location");
		}
		
		// The 75-character limit applies to the raw text, before HTML is stripped below.
		if (Validator.isNotNull(location) && location.length() > 75) {
			SessionErrors.add(actionRequest, "error-location-limit");
		}
		
		// Both callId 0 and an id that matches no call end up as error-call.
		if ( Validator.isNull(callId) || Validator.isNull(call) ) {
			SessionErrors.add(actionRequest, "error-call");
		}
		
		
		// A category is required only when the call has a vocabulary; Validator treats a long of 0
		// as null.
		if ( (call != null) && Validator.isNotNull(call.getAssetVocabularyId()) && Validator.isNull(categoryId) ) {
			SessionErrors.add(actionRequest, "error-category");
		}

		if ( !privacy ) {
			SessionErrors.add(actionRequest, "error-privacy");
		}
		
		
		Proposal citizenProposal 						= new ProposalImpl();
		
		// The row index is stored as the id of this unsaved proposal, which keeps the proposals
		// from different rows apart.
		citizenProposal.setProposalId(rowIndex);
		
		// A call default status of -1 leaves the new proposal's status as it is.
		if ( Validator.isNotNull(call) && (call.getStatusProposalDefault() != -1) ) {
			citizenProposal.setStatus(call.getStatusProposalDefault());
		}
		
		// Markup is stripped and only text is kept; title and description are stored under the
		// default locale only.
		citizenProposal.setTitle(HtmlParserUtil.extractText(title), defaultLocale);
		
		citizenProposal.setDescription(HtmlParserUtil.extractText(description), defaultLocale);
		
		citizenProposal.setLocation(HtmlParserUtil.extractText(location));
		
		citizenProposal.setCallId(callId);
		
		citizenProposal.setCategoryId(categoryId);
		
		// The per-row proposal category is added as an extra asset category only when one was
		// chosen (nonzero).
		if ( Validator.isNotNull(proposalCategoryId) ) {
			citizenProposal.addAssetCategoryId(proposalCategoryId);
		}
		
		_log.debug("citizenProposal: " + citizenProposal);
		
		return citizenProposal;
	}
	/**
	 * @param uploadRequest
	 * @param actionRequest
	 * @param actionResponse
	 * @throws SystemException
	 * @description método que realiza a validação do Formulário de Envio do Proposal
	 */
	public static Proposal validateAdmin(
			UploadPortletRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse) throws SystemException {
		
		ThemeDisplay themeDisplay 					= (ThemeDisplay) uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		long proposalId								= ParamUtil.getLong(uploadRequest, "proposalId");
		
		// Title and description arrive as one value per locale, unlike the public form, which uses
		// a single language.
		Map<Locale, String> titleMap				= LocalizationUtil.getLocalizationMap(actionRequest, "title");
		Map<Locale, String> descriptionMap			= LocalizationUtil.getLocalizationMap(actionRequest, "description");
		String location								= ParamUtil.getString(uploadRequest, "location", "");
		
		long callId								= ParamUtil.getLong(uploadRequest, "callId");
		
		long categoryId								= ParamUtil.getLong(uploadRequest, "categoryId");
		
		int status									= ParamUtil.getInteger(uploadRequest, "status");
		String statusText							= ParamUtil.getString(uploadRequest, "statusText");
		
		boolean published							= ParamUtil.getBoolean(uploadRequest, "published");
		
		long[] assetCategoryIds						= ParamUtil.getLongValues(uploadRequest, "categoryIds");
		
		_log.debug("assetCategoryIds: " + ArrayUtils.toString(assetCategoryIds));
		
		/// fetch call
		Call call = null;
		// Here an unknown call is not reported by itself; only callId 0 triggers error-call below,
		// apart from the permission check.
		try {
			call = CallLocalServiceUtil.fetchCall(callId);
		} catch (SystemException e) {
			_log.error(e);
		}
		
		if ((call != null) && (call.getLocationMandatory()) && (Validator.isNull(location))) {
			SessionErrors.add(actionRequest, "error-location");
		}
		
		if (Validator.isNotNull(location) && location.length() > 75) {
			SessionErrors.add(actionRequest, "error-location-limit");
		}
		
		if ( Validator.isNull(callId) ) {
			SessionErrors.add(actionRequest, "error-call");
		}
		
		if ( (call != null) && Validator.isNotNull(call.getAssetVocabularyId()) && Validator.isNull(categoryId) ) {
			SessionErrors.add(actionRequest, "error-category");
		}
		
		PermissionChecker permissionChecker			= themeDisplay.getPermissionChecker();
		
		// Any exception from the check, including a plain permission denial, is logged at debug
		// level and turned into error-call.
		try {
			CallPermission.check(permissionChecker, callId, ActionKeys.VIEW);
		} catch (Exception e) {
			_log.debug(e);
			SessionErrors.add(actionRequest, "error-call");
		}
		
		Proposal citizenProposal					= null;
		
		// A nonzero proposalId edits an existing proposal. If it is not found,
		// error-entry-not-found is recorded and null is returned right away, so callers must
		// handle null.
		if ( Validator.isNotNull(proposalId) ) {
			citizenProposal							= ProposalLocalServiceUtil.fetchProposal(proposalId);
			if ( citizenProposal == null ) {
				SessionErrors.add(actionRequest, "error-entry-not-found");
				return null;
			}
		}
		else {
			citizenProposal 						= new ProposalImpl();
		}
		
		// The submitted values overwrite the fields of a loaded proposal in memory only; status
		// and published are taken from the form as sent.
		citizenProposal.setTitleMap(titleMap);
		citizenProposal.setDescriptionMap(descriptionMap);
		citizenProposal.setLocation(location);
		citizenProposal.setCallId(callId);
		citizenProposal.setCategoryId(categoryId);
		citizenProposal.setStatus(status);
		citizenProposal.setStatusText(statusText);
		citizenProposal.setPublished(published);
		
		// Asset categories are replaced only when at least one is submitted; otherwise a loaded
		// proposal keeps the ones it has.
		if ( assetCategoryIds != null && assetCategoryIds.length > 0 ) {
			List<Long> assetCategoryIdsList			= new ArrayList<Long>();
			
			for (long id : assetCategoryIds) {
				assetCategoryIdsList.add(id);
			}
			
			citizenProposal.setAssetCategoryIds(assetCategoryIdsList);
		}
		
		_log.debug("citizenProposal: " + citizenProposal);
		
		return citizenProposal;
	}
}
