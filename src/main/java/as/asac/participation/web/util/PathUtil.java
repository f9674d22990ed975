/*
 * Holds the JSP paths that portlet code uses to choose which view to render, grouped into admin,
 * form and citizen-proposal screens.
 */
package as.asac.participation.web.util;

/**
 * The fields are public and not final, so an assignment anywhere changes the path that every later
 * reader sees.
 */
public class PathUtil {

	/**
	 * Admin views live under /html/admin, with one folder per entity holding its list and edit
	 * pages.
	 */
	public static String ADMIN_PROPOSAL_LIST_JSP =
		"/html/admin/proposal/list.jsp";
	public static String ADMIN_CITIZENPROPOSAL_EDIT_JSP =
			"/html/admin/proposal/citizenproposal/edit.jsp";
	public static String ADMIN_TECHNICIANPROPOSAL_EDIT_JSP =
			"/html/admin/proposal/technicianproposal/edit.jsp";

	public static String ADMIN_CITIZEN_LIST_JSP =
		"/html/admin/citizen/list.jsp";
	public static String ADMIN_CITIZEN_EDIT_JSP =
		"/html/admin/citizen/edit.jsp";

	public static String ADMIN_CALL_LIST_JSP =
		"/html/admin/call/list.jsp";
	public static String ADMIN_CALL_EDIT_JSP =
		"/html/admin/call/edit.jsp";

	/**
	 * Likes and votes have a list page and a chart page each, and no edit page.
	 */
	public static String ADMIN_LIKE_LIST_JSP =
		"/html/admin/like/list.jsp";
	public static String ADMIN_VOTE_LIST_JSP =
		"/html/admin/vote/list.jsp";
	public static String ADMIN_VOTE_CHART_JSP =
		"/html/admin/vote/chart.jsp";
	public static String ADMIN_LIKE_CHART_JSP =
		"/html/admin/like/chart.jsp";
	public static String ADMIN_ERRORS_JSP = "/html/admin/errors.jsp";
	/**
	 * The form area has its own form and confirmation pages.
	 */
	public static String FORM_FORM_JSP = "/html/form/form.jsp";
	public static String FORM_OK_JSP = "/html/form/ok.jsp";

	/**
	 * Citizen-facing views sit under /html/citizenproposal, split into citizenproposal,
	 * technicianproposal and proposal folders.
	 */
	public static String CITIZENPROPOSAL_CATEGORIES_JSP =
			"/html/citizenproposal/citizenproposal/categories.jsp";

	public static String CITIZENPROPOSAL_LIKE_JSP =
		"/html/citizenproposal/citizenproposal/like.jsp";

	public static String CITIZENPROPOSAL_LIST_JSP =
			"/html/citizenproposal/citizenproposal/list.jsp";

	public static String CITIZENPROPOSAL_OK_JSP =
			"/html/citizenproposal/ok.jsp";

	public static String TECHNICIANPROPOSAL_VOTE_JSP =
			"/html/citizenproposal/technicianproposal/vote.jsp";

	public static String TECHNICIANPROPOSAL_LIST_JSP =
			"/html/citizenproposal/technicianproposal/list.jsp";

	public static String TECHNICIANPROPOSAL_PROPOSAL_JSP =
			"/html/citizenproposal/technicianproposal/proposal.jsp";

	public static String TECHNICIANPROPOSAL_CATEGORIES_JSP =
			"/html/citizenproposal/technicianproposal/categories.jsp";

	public static String PROPOSAL_PROPOSAL_JSP =
			"/html/citizenproposal/proposal/proposal.jsp";

	public static String PROPOSAL_LIST_JSP =
			"/html/citizenproposal/proposal/list.jsp";

	/**
	 * Each of the three areas has its own config page directly under its root folder.
	 */
	public static String ADMIN_CONFIG_JSP = "/html/admin/config.jsp";
	public static String CITIZENPROPOSAL_CONFIG_JSP =
		"/html/citizenproposal/config.jsp";
	public static String FORM_CONFIG_JSP = "/html/form/config.jsp";
}
