/*
 * Forwards each like operation to a single ModelPersistence bound to LikeImpl and the
 * Participation_Like table. The queries pass where clauses with ? placeholders, followed by their
 * values in the same order. Counts are kept in two ways: per proposal, and per NIF within a call.
 */
package as.asac.participation.service;

import as.asac.participation.model.Like;
import as.asac.participation.model.impl.LikeImpl;

import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

/**
 * The local service of likes. A NIF supports a proposal once; a call counts the NIF's likes.
 */
public class LikeLocalServiceUtil {

	public static Like addLike(Like like, ServiceContext serviceContext) {
		return _persistence.add(like, serviceContext);
	}

	public static Like updateLike(Like like) {
		return _persistence.update(like);
	}

	public static Like fetchLike(long likeId) {
		return _persistence.fetch(likeId);
	}

	public static void deleteLike(long likeId) {
		_persistence.remove(likeId);
	}

	public static List<Like> getByProposalId(long proposalId) {
		return _persistence.find("proposalId = ?", proposalId);
	}

	/**
	 * start and end page the rows, and the column name and direction go to the persistence
	 * unchanged.
	 */
	public static List<Like> getByProposalId(
		long proposalId, String orderByCol, String orderByType, int start, int end) {

		return _persistence.find(start, end, orderByCol, orderByType, "proposalId = ?", proposalId);
	}

	public static int countByProposalId(long proposalId) {
		return _persistence.count("proposalId = ?", proposalId);
	}

	/**
	 * Counts every like the NIF gave in the call, across all of the call's proposals, since callId
	 * is stored on each like.
	 */
	public static int countByNifAndCallId(String nif, long callId) {
		return _persistence.count("nif = ? and callId = ?", nif, callId);
	}

	/**
	 * The NIF's like of the proposal, or null when there is none.
	 */
	public static Like getByNifAndProposalId(String nif, long proposalId) {
		return _persistence.fetch("nif = ? and proposalId = ?", nif, proposalId);
	}

	/**
	 * Created once when the class loads, and shared by every method and caller.
	 */
	private static final ModelPersistence<Like> _persistence = new ModelPersistence<Like>(
		LikeImpl.class, "Participation_Like");

}
