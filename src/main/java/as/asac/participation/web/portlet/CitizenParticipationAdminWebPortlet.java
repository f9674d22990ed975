/*
 * Handles the admin portlet's form actions and resource requests. Each update action runs a
 * validator that records problems in SessionErrors. With no errors, the model is added or updated
 * through its local service; otherwise _keepEditPage sends the render phase back to the edit JSP
 * with the submitted values. Proposal saves read the stored status first so _sendStatusEmail can
 * mail the citizen on a change. Like and vote removals recompute the proposal's counts, and
 * serveResource writes CSV exports, the call's categories as JSON, or a stored document.
 */
package as.asac.participation.web.portlet;

import as.asac.participation.model.Call;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.service.CallLocalServiceUtil;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.DocumentEntryLocalServiceUtil;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.DocumentRepositoryUtil;
import as.asac.participation.web.util.EmailUtil;
import as.asac.participation.web.util.ExportUtil;
import as.asac.participation.web.util.PathUtil;
import as.asac.participation.web.validator.CallValidator;
import as.asac.participation.web.validator.CitizenProposalValidator;
import as.asac.participation.web.validator.CitizenValidator;
import as.asac.participation.web.validator.DocumentEntryValidator;
import as.asac.participation.web.validator.TechnicianProposalValidator;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;

/**
 * Administration portlet: calls, citizens, proposals, technician reviews, likes, votes and
 * exports, in site administration.
 */
@Component(immediate = true, property = {
		"com.liferay.portlet.display-category=category.hidden",
		"com.liferay.portlet.css-class-wrapper=citizenparticipation-admin-web-portlet",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.header-portlet-javascript=/js/main.js",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/admin/view.jsp",
		"javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=administrator"
	},
	service = Portlet.class
)
public class CitizenParticipationAdminWebPortlet extends MVCPortlet {

	// Used for the debug trace of updateCallAction and for mail failures.
	private static final Log _log = LogFactoryUtil.getLog(CitizenParticipationAdminWebPortlet.class);

	// A callId updates that call; none adds a new one. On errors the edit page is shown again.
	public void updateCallAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException, IOException {

		_log.debug("updateCallAction");
		// The validator runs before anything is saved; its Call is used only when it left no
		// session errors.
		Call call = CallValidator.validateAdmin(actionRequest, actionResponse);
		long callId = ParamUtil.getLong(actionRequest, "callId");

		if (SessionErrors.isEmpty(actionRequest)) {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Call.class.getName(), actionRequest);

			// A missing callId parameter reads as 0, which Validator.isNull treats as no id, so
			// the call is added.
			if (Validator.isNull(callId)) {
				CallLocalServiceUtil.addCall(call, serviceContext);
			} else {
				// The id from the request is put on the validated call so the update hits the
				// existing row.
				call.setCallId(callId);
				CallLocalServiceUtil.updateCall(call);
			}
		} else {
			// Nothing is saved, and the render phase goes back to the edit JSP with the submitted
			// parameters.
			_keepEditPage(actionRequest, actionResponse, PathUtil.ADMIN_CALL_EDIT_JSP);
		}
	}

	public void removeCallAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		CallLocalServiceUtil.deleteCall(ParamUtil.getLong(actionRequest, "callId"));
	}

	// A citizenId updates that citizen; none adds one (cmd=add refuses a NIF already in the site).
	public void updateCitizenAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException, IOException {

		Citizen citizen = CitizenValidator.validateAdmin(actionRequest, actionResponse);
		long citizenId = ParamUtil.getLong(actionRequest, "citizenId");

		if (SessionErrors.isEmpty(actionRequest)) {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Citizen.class.getName(), actionRequest);

			// As with calls, a citizenId of 0 or no parameter adds a new citizen.
			if (Validator.isNull(citizenId)) {
				CitizenLocalServiceUtil.addCitizen(citizen, serviceContext);
			} else {
				citizen.setCitizenId(citizenId);
				// Unlike updateCall, the citizen update receives the service context.
				CitizenLocalServiceUtil.updateCitizen(citizen, serviceContext);
			}
		} else {
			_keepEditPage(actionRequest, actionResponse, PathUtil.ADMIN_CITIZEN_EDIT_JSP);
		}
	}

	public void removeCitizenAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		CitizenLocalServiceUtil.deleteCitizen(ParamUtil.getLong(actionRequest, "citizenId"));
	}

	// Adds or updates the proposal with its categories and an uploaded document, stored as the
	// public form stores them; a change to denied, like or vote is mailed to its citizen.
	public void updateCitizenProposalAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException, IOException {

		// The form is multipart, so its parameters and uploaded files are read through the upload
		// request rather than the action request.
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);
		// The stored row is read before validation so that its status is the one from before this
		// save.
		Proposal stored = ProposalLocalServiceUtil.fetchProposal(ParamUtil.getLong(uploadRequest, "proposalId"));
		// A new proposal gets -1, which matches no status, so saving one straight into denied,
		// like or vote also mails the citizen.
		int previousStatus = Validator.isNull(stored) ? -1 : stored.getStatus();
		// Both validators run before the check below, so errors in the proposal and in its
		// documents are reported together.
		Proposal proposal = CitizenProposalValidator.validateAdmin(uploadRequest, actionRequest, actionResponse);
		List<DocumentEntry> documentEntries = DocumentEntryValidator.validateAdmin(uploadRequest, actionRequest, actionResponse);

		if (SessionErrors.isEmpty(actionRequest)) {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Proposal.class.getName(), actionRequest);

			// The choice between add and update follows whether a stored row was found, not
			// whether the request carried an id.
			if (Validator.isNull(stored)) {
				proposal = ProposalLocalServiceUtil.addProposal(proposal, serviceContext);
			} else {
				proposal = ProposalLocalServiceUtil.updateProposal(proposal, serviceContext);
			}

			// Documents get their own service context, built for the DocumentEntry class.
			ServiceContext documentEntryServiceContext = ServiceContextFactory.getInstance(DocumentEntry.class.getName(), actionRequest);

			for (DocumentEntry documentEntry : documentEntries) {
				// Each entry points at the proposal by class name id and primary key, which is
				// known only after the add or update above.
				documentEntry.setClassNameId(ClassNameLocalServiceUtil.getClassNameId(Proposal.class));
				documentEntry.setClassPK(proposal.getProposalId());
				// The entry is inserted first so it has an id when its file is stored; it is then
				// saved again so any changes storeDocuments makes to it are written.
				DocumentEntry documentEntryBBDD = DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry, documentEntryServiceContext);
				DocumentRepositoryUtil.storeDocuments(documentEntryBBDD, documentEntryServiceContext);
				DocumentEntryLocalServiceUtil.updateDocumentEntry(documentEntryBBDD, documentEntryServiceContext);
			}

			// Runs only after the proposal and its documents are saved.
			_sendStatusEmail(proposal, previousStatus, actionRequest);
		} else {
			_keepEditPage(actionRequest, actionResponse, PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP);
		}
	}

	public void removeCitizenProposalAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		// Removes the proposal row and its category links.
		ProposalLocalServiceUtil.deleteProposal(ParamUtil.getLong(actionRequest, "proposalId"));
	}

	// The technician's review of a stored proposal, with the same status mails.
	public void updateTechnicianProposalAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException, IOException {

		// Read before the update to get the previous status. The proposal must exist, since stored
		// is dereferenced after the save.
		Proposal stored = ProposalLocalServiceUtil.fetchProposal(ParamUtil.getLong(actionRequest, "proposalId"));
		Proposal proposal = TechnicianProposalValidator.validateAdmin(actionRequest, actionResponse);

		if (SessionErrors.isEmpty(actionRequest)) {
			// Audit fields the technician form leaves unset keep their stored values, and category
			// links change only if the proposal carries a list.
			ProposalLocalServiceUtil.updateProposal(proposal, ServiceContextFactory.getInstance(Proposal.class.getName(), actionRequest));
			_sendStatusEmail(proposal, stored.getStatus(), actionRequest);
		} else {
			_keepEditPage(actionRequest, actionResponse, PathUtil.ADMIN_TECHNICIANPROPOSAL_EDIT_JSP);
		}
	}

	public void removeLikeAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		// Fetched first because the proposal id is still needed after the like row is gone.
		Like like = LikeLocalServiceUtil.fetchLike(ParamUtil.getLong(actionRequest, "likeId"));

		if (Validator.isNotNull(like)) {
			LikeLocalServiceUtil.deleteLike(like.getLikeId());
			// Recounted after the delete, so the stored count no longer includes this like. A
			// missing like changes nothing.
			ProposalLocalServiceUtil.updateLikeCount(like.getProposalId());
		}
	}

	public void removeVoteAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		Vote vote = VoteLocalServiceUtil.fetchVote(ParamUtil.getLong(actionRequest, "voteId"));

		if (Validator.isNotNull(vote)) {
			VoteLocalServiceUtil.deleteVote(vote.getVoteId());
			// Same order as for likes: delete the vote, then recount the proposal's votes.
			ProposalLocalServiceUtil.updateVoteCount(vote.getProposalId());
		}
	}

	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException, PortletException {

		String resourceId = resourceRequest.getResourceID();
		// Gives the site whose citizens or proposals are exported and the locale of the category
		// titles.
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// The export's extra columns are the census columns of this portlet's configuration.
		String[] columns = StringUtil.split(resourceRequest.getPreferences().getValue("columns", ""));
		// Both default to 0 when absent, and a callId of 0 exports the whole site.
		long callId = ParamUtil.getLong(resourceRequest, "callId");
		long proposalId = ParamUtil.getLong(resourceRequest, "proposalId");
		HttpServletResponse response = PortalUtil.getHttpServletResponse(resourceResponse);

		// Content type, encoding and attachment name must be set before getWriter is first called,
		// or the writer would not use UTF-8. Only resource ids starting with export get them, and
		// the file is named after the id.
		if (resourceId.startsWith("export")) {
			response.setContentType("text/csv");
			response.setCharacterEncoding("UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + resourceId + ".csv\"");
		}

		if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_CITIZEN.equals(resourceId)) {
			// The last argument turns on the extra census columns whenever the configuration lists
			// any.
			ExportUtil.exportCitizens(CitizenLocalServiceUtil.getByGroupId(themeDisplay.getScopeGroupId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null),
					columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL.equals(resourceId)) {
			// These three exports all start from the same proposal list, taken from _getProposals.
			ExportUtil.exportProposals(_getProposals(callId, themeDisplay), columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_VOTE.equals(resourceId)) {
			ExportUtil.exportVotes(_getProposals(callId, themeDisplay), columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_LIKE.equals(resourceId)) {
			ExportUtil.exportLikes(_getProposals(callId, themeDisplay), columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_LIKE.equals(resourceId)) {
			// The single-proposal exports take that proposal's likes or votes directly.
			ExportUtil.exportProposalLikes(LikeLocalServiceUtil.getByProposalId(proposalId), columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_EXPORT_PROPOSAL_VOTE.equals(resourceId)) {
			ExportUtil.exportProposalVotes(VoteLocalServiceUtil.getByProposalId(proposalId), columns, response.getWriter(), columns.length > 0);
		} else if (CitizenParticipationWebPortletKeys.RESOURCE_CALL_CATEGORIES.equals(resourceId)) {
			// The categories of the call's vocabulary and of its other vocabularies.
			Call call = CallLocalServiceUtil.fetchCall(callId);
			// Stays empty, and is still written, when the call is not found.
			JSONArray jsonArray = JSONFactoryUtil.createJSONArray();

			if (Validator.isNotNull(call)) {
				// The call's own vocabulary comes first, then the comma-separated others: 101 and
				// "202,303" give [101, 202, 303]. An entry that does not parse becomes 0.
				long[] vocabularyIds = ArrayUtil.append(new long[] {call.getAssetVocabularyId()},
						StringUtil.split(call.getOtherAssetVocabularyIds(), 0L));

				for (long vocabularyId : vocabularyIds) {
					for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getVocabularyCategories(vocabularyId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null)) {
						JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
						jsonObject.put("categoryId", assetCategory.getCategoryId());
						// Titles are localised to the display's locale, and vocabularyId lets the
						// page group the categories.
						jsonObject.put("name", assetCategory.getTitle(themeDisplay.getLocale()));
						jsonObject.put("vocabularyId", vocabularyId);
						jsonArray.put(jsonObject);
					}
				}
			}

			writeJSON(resourceRequest, resourceResponse, jsonArray);
		} else if (CitizenParticipationWebPortletKeys.DOWNLOAD_DOCUMENT_ENTRY.equals(resourceId)) {
			// Streams the file of the entry named by documentEntryId.
			DocumentRepositoryUtil.downloadFile(DocumentEntryLocalServiceUtil.fetchDocumentEntry(
					ParamUtil.getLong(resourceRequest, "documentEntryId")), resourceRequest, resourceResponse);
		} else {
			// Any other resource id is left to MVCPortlet's default handling.
			super.serveResource(resourceRequest, resourceResponse);
		}
	}

	// The proposals of the chosen call, or of the site when none is chosen.
	private List<Proposal> _getProposals(long callId, ThemeDisplay themeDisplay) {
		// A callId of 0 or no callId selects all proposals of the current site.
		if (Validator.isNull(callId)) {
			return ProposalLocalServiceUtil.getByGroupId(themeDisplay.getScopeGroupId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
		}

		return ProposalLocalServiceUtil.getByCallId(callId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
	}

	// Mails the proposal's citizen when an admin moves it to denied (4), like (10) or vote (12).
	private void _sendStatusEmail(Proposal proposal, int previousStatus, ActionRequest actionRequest) {
		Citizen citizen = CitizenLocalServiceUtil.fetchCitizen(proposal.getCitizenId());

		// No mail is sent when the status did not change or the proposal's citizen no longer
		// exists. For example, 2 to 12 sends the to-vote mail, while 12 to 12 sends nothing.
		if ((proposal.getStatus() == previousStatus) || Validator.isNull(citizen)) {
			return;
		}

		// The mail builders get the theme display and portlet config from the request.
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);

		try {
			// The call is passed to the mails as fetched, without a null check here.
			Call call = CallLocalServiceUtil.fetchCall(proposal.getCallId());

			// Statuses other than these three send nothing.
			if (proposal.getStatus() == WorkflowConstants.STATUS_DENIED) {
				EmailUtil.sendCitizenRejectedEmail(proposal, citizen, call, themeDisplay, portletConfig);
			} else if (proposal.getStatus() == 10) {
				EmailUtil.sendCitizenToLikeEmail(proposal, citizen, call, themeDisplay, portletConfig);
			} else if (proposal.getStatus() == 12) {
				EmailUtil.sendCitizenToVoteEmail(proposal, citizen, call, themeDisplay, portletConfig);
			}
		} catch (PortalException | SystemException e) {
			// Mail failures are logged and not rethrown, so the proposal stays saved and the
			// action still completes.
			_log.error("Error enviando email al ciudadano", e);
		}
	}

	// The request's parameters are copied to the render phase, so the edit page is filled again.
	@SuppressWarnings("deprecation")
	private void _keepEditPage(ActionRequest actionRequest, ActionResponse actionResponse, String mvcPath) {
		// MVCPortlet renders the JSP named by mvcPath; setRenderParameter is deprecated, which is
		// why the warning is suppressed.
		actionResponse.setRenderParameter("mvcPath", mvcPath);
		// Copies the submitted values so the edit JSP can show them again.
		PortalUtil.copyRequestParameters(actionRequest, actionResponse);
	}
}
