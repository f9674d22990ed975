package as.asac.participation;

import com.liferay.portal.kernel.workflow.WorkflowConstants;

/**
 * The statuses of a proposal: the portal's approved (0), pending (1) and denied (4), and this
 * module's like (10), review (11) and vote (12).
 */
public class CitizenParticipationWorkflowConstants {

	/**
	 * The language key of the status.
	 */
	public static String getStatusLabel(int status) {
		switch (status) {
			case 10:
				return "like";
			case 11:
				return "review";
			case 12:
				return "vote";
			default:
				return WorkflowConstants.getStatusLabel(status);
		}
	}

}
