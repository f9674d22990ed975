/*
 * Stores votes in Participation_Vote through ModelPersistence, and finds and counts them by
 * proposal, by NIF and by call.
 */
package as.asac.participation.service;

import as.asac.participation.model.Vote;
import as.asac.participation.model.impl.VoteImpl;

import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

/**
 * The local service of votes. A NIF votes a proposal once; a call counts the NIF's votes.
 */
public class VoteLocalServiceUtil {

	public static Vote addVote(Vote vote, ServiceContext serviceContext) {
		// Sets a new voteId and the audit fields from the service context before inserting.
		return _persistence.add(vote, serviceContext);
	}

	public static Vote updateVote(Vote vote) {
		// Audit fields the vote leaves unset keep their stored values.
		return _persistence.update(vote);
	}

	public static Vote fetchVote(long voteId) {
		return _persistence.fetch(voteId);
	}

	public static void deleteVote(long voteId) {
		_persistence.remove(voteId);
	}

	public static List<Vote> getByProposalId(long proposalId) {
		// Ordered by voteId.
		return _persistence.find("proposalId = ?", proposalId);
	}

	public static List<Vote> getByProposalId(
		long proposalId, String orderByCol, String orderByType, int start, int end) {

		return _persistence.find(start, end, orderByCol, orderByType, "proposalId = ?", proposalId);
	}

	public static int countByProposalId(long proposalId) {
		return _persistence.count("proposalId = ?", proposalId);
	}

	public static int countByNifAndCallId(String nif, long callId) {
		// Counts the rows with both this nif and this callId.
		return _persistence.count("nif = ? and callId = ?", nif, callId);
	}

	/**
	 * The NIF's vote of the proposal, or null when there is none.
	 */
	public static Vote getByNifAndProposalId(String nif, long proposalId) {
		// With several matching rows, the one with the lowest voteId is returned.
		return _persistence.fetch("nif = ? and proposalId = ?", nif, proposalId);
	}

	private static final ModelPersistence<Vote> _persistence = new ModelPersistence<Vote>(
		VoteImpl.class, "Participation_Vote");

}
