/*
 * Stores proposals in Participation_Proposal through ModelPersistence and keeps their category
 * links in step through Prop_CatLocalServiceUtil. Searches build a where clause and its parameters
 * together in _where. The like and vote counts are recomputed from the like and vote services and
 * written back.
 */
package as.asac.participation.service;

import as.asac.participation.model.Proposal;
import as.asac.participation.model.impl.ProposalImpl;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local service of proposals. A proposal's asset category ids are stored in Prop_Cat.
 */
public class ProposalLocalServiceUtil {

	public static Proposal addProposal(Proposal proposal, ServiceContext serviceContext) {
		_persistence.add(proposal, serviceContext);

		// Must follow add, which sets the new proposalId that the links are stored under.
		_updateAssetCategoryIds(proposal);

		return proposal;
	}

	/**
	 * Saves the proposal, and its asset category ids when it carries them.
	 */
	public static Proposal updateProposal(Proposal proposal, ServiceContext serviceContext) {
		_persistence.update(proposal);

		_updateAssetCategoryIds(proposal);

		return proposal;
	}

	/**
	 * Removes the proposal and its links to asset categories.
	 */
	public static void deleteProposal(long proposalId) {
		_persistence.remove(proposalId);

		// An empty list deletes every link of the id, whether or not the proposal row existed.
		Prop_CatLocalServiceUtil.setAssetCategoryIds(proposalId, Collections.<Long>emptyList());
	}

	public static Proposal fetchProposal(long proposalId) {
		return _persistence.fetch(proposalId);
	}

	public static List<Proposal> getByGroupId(
		long groupId, int start, int end, OrderByComparator<Proposal> orderByComparator) {

		// Sorting by the comparator and paging happen in memory over all the matching proposals.
		return _persistence.find(start, end, orderByComparator, "groupId = ?", groupId);
	}

	public static List<Proposal> getByCallId(
		long callId, int start, int end, OrderByComparator<Proposal> orderByComparator) {

		return _persistence.find(start, end, orderByComparator, "callId = ?", callId);
	}

	/**
	 * The site's proposals of the call, status and category; a call or category of 0 and a status
	 * of -1 mean any.
	 */
	public static List<Proposal> search(
		long groupId, long callId, int status, long categoryId, String orderByCol, String orderByType, int start,
		int end) {

		List<Object> params = new ArrayList<Object>();

		// Arguments are evaluated left to right, so _where fills params before params.toArray()
		// copies them.
		return _persistence.find(
			start, end, orderByCol, orderByType, _where(params, groupId, callId, status, categoryId), params.toArray());
	}

	public static int searchCount(long groupId, long callId, int status, long categoryId) {
		List<Object> params = new ArrayList<Object>();

		// The same left-to-right order fills params before they are copied.
		return _persistence.count(_where(params, groupId, callId, status, categoryId), params.toArray());
	}

	public static int countByCitizenIdAndCallId(long citizenId, long callId) {
		return _persistence.count("citizenId = ? and callId = ?", citizenId, callId);
	}

	/**
	 * Stores the proposal's count of its likes.
	 */
	public static Proposal updateLikeCount(long proposalId) {
		Proposal proposal = fetchProposal(proposalId);

		// The proposal must exist, since a null from fetchProposal fails here.
		proposal.setLikeCount(LikeLocalServiceUtil.countByProposalId(proposalId));

		// Writes every column of the freshly fetched row, so only the count changes.
		return _persistence.update(proposal);
	}

	/**
	 * Stores the proposal's count of its votes.
	 */
	public static Proposal updateVoteCount(long proposalId) {
		Proposal proposal = fetchProposal(proposalId);

		proposal.setVoteCount(VoteLocalServiceUtil.countByProposalId(proposalId));

		return _persistence.update(proposal);
	}

	/**
	 * Builds the clause and the matching parameter list in the same order. For group 20, call 0,
	 * status 2 and category 7 it gives groupId = ? and status = ? and categoryId = ? with [20, 2,
	 * 7]; a status of 0 is still a filter.
	 */
	private static String _where(List<Object> params, long groupId, long callId, int status, long categoryId) {
		String where = "groupId = ?";

		params.add(groupId);

		if (callId > 0) {
			where += " and callId = ?";
			params.add(callId);
		}

		if (status >= 0) {
			where += " and status = ?";
			params.add(status);
		}

		if (categoryId > 0) {
			where += " and categoryId = ?";
			params.add(categoryId);
		}

		return where;
	}

	private static void _updateAssetCategoryIds(Proposal proposal) {
		// Null leaves the stored links as they are, while an empty list removes them.
		if (proposal.getAssetCategoryIds() != null) {
			Prop_CatLocalServiceUtil.setAssetCategoryIds(
				proposal.getProposalId(), proposal.getAssetCategoryIds());
		}
	}

	private static final ModelPersistence<Proposal> _persistence = new ModelPersistence<Proposal>(
		ProposalImpl.class, "Participation_Proposal");

}
