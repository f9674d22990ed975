/*
 * Reads the admin form for a call from the action request, records a session error key for an
 * empty name or a zero year, and copies every field into a new, unsaved Call. The Call is returned
 * even when errors were recorded, so the caller has to check SessionErrors before saving it.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Call;
import as.asac.participation.model.impl.CallImpl;

import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

public class CallValidator {
	
	/**
	 * Missing parameters do not fail here: ParamUtil falls back to an empty string, 0 or false, so
	 * the built call can hold those defaults.
	 */
	public static Call validateAdmin(ActionRequest actionRequest,
			ActionResponse actionResponse) {
		
		String name									= ParamUtil.getString(actionRequest, "name");
		int year 									= ParamUtil.getInteger(actionRequest, "year");
		long assetVocabularyId 						= ParamUtil.getLong(actionRequest, "assetVocabularyId");
		int statusProposalDefault 					= ParamUtil.getInteger(actionRequest, "statusProposalDefault");
		boolean sender 								= ParamUtil.getBoolean(actionRequest, "sender");
		String emailSender							= ParamUtil.getString(actionRequest, "emailSender");
		String emailSenderName 						= ParamUtil.getString(actionRequest, "emailSenderName");
		boolean locationRequired 					= ParamUtil.getBoolean(actionRequest, "locationRequired");
		boolean locationMandatory 					= ParamUtil.getBoolean(actionRequest, "locationMandatory");
		long[] assetVocabularyIds					= ParamUtil.getLongValues(actionRequest, "assetVocabularyIds");
		
		// Errors are collected on the request rather than thrown, so the checks below still run.
		if ( Validator.isNull(name) ) {
			SessionErrors.add(actionRequest, "error-name");
		}
		
		// A missing or unparsable year reads as 0 and is reported here.
		if ( year == 0 ) {
			SessionErrors.add(actionRequest, "error-year");
		}
		
		
		/// build call
		Call call 									= new CallImpl();
		// Fields are copied as given, including an unchecked vocabulary id and sender email.
		call.setName(name);
		call.setYear(year);
		call.setAssetVocabularyId(assetVocabularyId);
		call.setStatusProposalDefault(statusProposalDefault);
		call.setSender(sender);
		call.setEmailSender(emailSender);
		call.setEmailSenderName(emailSenderName);
		call.setLocationRequired(locationRequired);
		call.setLocationMandatory(locationMandatory);
		
		// The multi-select vocabulary ids are kept as one delimited string rather than as a list.
		call.setOtherAssetVocabularyIds(StringUtil.merge(assetVocabularyIds));
		
		return call;
	}

}
