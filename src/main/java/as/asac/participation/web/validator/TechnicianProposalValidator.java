/*
 * Copies an administrator's technician review of a proposal from the request onto the stored
 * proposal with that id and returns it without saving. The review covers the localized title and
 * description, amount, image, status and status text.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Proposal;
import as.asac.participation.service.ProposalLocalServiceUtil;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

public class TechnicianProposalValidator {

	public static Proposal validateAdmin(ActionRequest actionRequest, ActionResponse actionResponse) throws SystemException {
		long proposalId = ParamUtil.getLong(actionRequest, "proposalId");
		// A missing status parameter reads as 0 and is written onto the proposal like any other
		// value.
		int status = ParamUtil.getInteger(actionRequest, "status");
		String statusText = ParamUtil.getString(actionRequest, "statusText");
		Map<Locale,String> technicianTitleMap = LocalizationUtil.getLocalizationMap(actionRequest, "technicianTitle");
		Map<Locale,String> technicianDescriptionMap = LocalizationUtil.getLocalizationMap(actionRequest, "technicianDescription");
		// The amount stays a string here; the vote flow later parses it with GetterUtil.getLong to
		// total the budget.
		String technicianAmount = ParamUtil.getString(actionRequest, "technicianAmount");
		String technicianImage = ParamUtil.getString(actionRequest, "technicianImage");
		
		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
		
		if (Validator.isNotNull(proposal)) {
			proposal.setTechnicianTitleMap(technicianTitleMap);
			proposal.setTechnicianDescriptionMap(technicianDescriptionMap);
			proposal.setTechnicianAmount(technicianAmount);
			proposal.setTechnicianImage(technicianImage);
			proposal.setStatus(status);
			proposal.setStatusText(statusText);
		}
		else {
			// When no proposal has this id, the error is recorded and the null from fetchProposal
			// is returned, so callers must test for null.
			SessionErrors.add(actionRequest, "error-entry-not-found");
		}
		
		return proposal;
	}
}
