package as.asac.participation.web.constants;

/**
 * Shared portlet names, resource IDs, action names and tab keys for the participation portlets.
 * Changing a value changes the key for every reader of that constant.
 */
public class CitizenParticipationWebPortletKeys {
	/**
	 * Main portlet for administrative area.
	 */
	public static final String CITIZEN_PARTICIPATION_PORTLET_REPOSITORY = "CitizenParticipationPortletRepository";

	/**
	 * Mode to update extra fields.
	 */
	public static final String UPDATE_EXTRA_FIELDS = "updateExtraFields";

	/**
	 * CitizenParticipationAdminWeb portlet for administrative area.
	 */
	public static final String CitizenParticipationAdminWeb = "citizenparticipationadminweb";

	/**
	 * CitizenProposalFormWeb portlet.
	 */
	public static final String CitizenProposalFormWebPortlet = "citizenproposalformweb";

	/**
	 * CitizenProposalWeb portlet.
	 */
	public static final String CitizenProposalWebPortlet = "citizenproposalweb";
	/**
	 * CitizenParticipation Panel Category key
	 */
	public static final String PANEL_CATEGORY = "site_administration.site-apps";

	/**
	 * Resource to download document entry
	 */
	public static String DOWNLOAD_DOCUMENT_ENTRY = "downloadDocumentEntry";

	/**
	 * File extensions.
	 */
	public static String FILE_EXTENSIONS = "pdf,jpg,png";

	/**
	 * Max files to upload
	 */
	public static int UPLOAD_MAX_FILES_VALUE = 1;

	/**
	 * Param Max files to upload
	 */
	public static String UPLOAD_MAX_FILES = "uploadMaxFiles";

	/**
	 * Resource to export citizen
	 */
	public static String RESOURCE_EXPORT_CITIZEN = "exportCitizen";

	/**
	 * Resource to export proposal
	 */
	public static String RESOURCE_EXPORT_PROPOSAL = "exportProposal";

	/**
	 * Resource to export vote
	 */
	public static String RESOURCE_EXPORT_VOTE = "exportVote";

	/**
	 * Resource to export like
	 */
	public static String RESOURCE_EXPORT_LIKE = "exportLike";

	/**
	 * Resource to call category
	 */
	public static String RESOURCE_CALL_CATEGORIES = "resourceCallCategories";

	/**
	 * Resource to add like
	 */
	public static String RESOURCE_LIKE_ADD = "resourceLikeAdd";

	/**
	 * Resource to remove like
	 */
	public static String RESOURCE_LIKE_REMOVE = "resourceLikeRemove";

	/**
	 * Resource to add vote
	 */
	public static String RESOURCE_VOTE_ADD = "resourceVoteAdd";

	/**
	 * Resource to remove vote
	 */
	public static String RESOURCE_VOTE_REMOVE = "resourceVoteREmove";

	/**
	 * Resource to export proposal with like
	 */
	public static String RESOURCE_EXPORT_PROPOSAL_LIKE = "exportProposalLike";

	/**
	 * Resource to export proposal with vote
	 */
	public static String RESOURCE_EXPORT_PROPOSAL_VOTE = "exportProposalVote";

	/**
	 * Action to update CitizenProposal
	 */
	public static String UPDATE_CITIZENPROPOSAL_ACTION = "updateCitizenProposalAction";

	/**
	 * Action to remove CitizenProposalAction
	 */
	public static String REMOVE_CITIZENPROPOSAL_ACTION = "removeCitizenProposalAction";

	/**
	 * Action to like a proposal
	 */
	public static String LIKE_CITIZENPROPOSAL_ACTION = "likeCitizenProposalAction";

	/**
	 * Action to vote a proposal
	 */
	public static String VOTE_CITIZENPROPOSAL_ACTION = "voteCitizenProposalAction";

	/**
	 * Action to update TechnicianProposal
	 */
	public static String UPDATE_TECHNICIANPROPOSAL_ACTION = "updateTechnicianProposalAction";

	/**
	 * Action to update Citizen
	 */
	public static String UPDATE_CITIZEN_ACTION = "updateCitizenAction";

	/**
	 * Action to remove Citizen
	 */
	public static String REMOVE_CITIZEN_ACTION = "removeCitizenAction";

	/**
	 * Action to update call
	 */
	public static String UPDATE_CALL_ACTION = "updateCallAction";

	/**
	 * Action to remove call
	 */
	public static String REMOVE_CALL_ACTION = "removeCallAction";

	/**
	 * Action to remove vote
	 */
	public static String REMOVE_VOTE_ACTION = "removeVoteAction";

	/**
	 * Action to remove like
	 */
	public static String REMOVE_LIKE_ACTION = "removeLikeAction";
	
	
	/**
	 * Tabs
	 */
	public static String TAB_CITIZENPROPOSALS = "citizenproposals";
	/**
	 * The tab keys are distinct strings, so a selected tab value picks exactly one of citizen
	 * proposals, citizens or calls.
	 */
	public static String TAB_CITIZENS = "citizens";
	public static String TAB_CALLS = "calls";
	
	


}
