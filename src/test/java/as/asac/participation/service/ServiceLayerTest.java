/*
 * Stores rows through the participation local services on a portal started from a clean directory,
 * then reads them back by id, by key and through the finder and search methods, comparing fields
 * or whole lists. Each row is built as a model impl and added with one static ServiceContext,
 * whose scope group decides the row's group. Tests that need a group of their own switch the scope
 * group before adding and set it back to _GROUP_ID before asserting. setUpClass must run first,
 * since it starts the portal and fills in the context.
 */
package as.asac.participation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.participation.model.Call;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.model.impl.CallImpl;
import as.asac.participation.model.impl.CitizenImpl;
import as.asac.participation.model.impl.DocumentEntryImpl;
import as.asac.participation.model.impl.LikeImpl;
import as.asac.participation.model.impl.ProposalImpl;
import as.asac.participation.model.impl.VoteImpl;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import portal.Host;

public class ServiceLayerTest {

	/**
	 * Runs once before any test; the company, scope group and user set here are read by every add
	 * call the helpers make.
	 */
	@BeforeClass
	public static void setUpClass() throws Exception {
		Host.startClean(new File("target/test-portal"));

		_serviceContext.setCompanyId(1);
		// The scope group set here becomes the group of added rows, as the getGroupId assertion in
		// testStoredRowsReadBack checks.
		_serviceContext.setScopeGroupId(_GROUP_ID);
		_serviceContext.setUserId(3);
	}

	/**
	 * Adds one row of each kind and fetches it again before asserting, so the checks read the
	 * stored values rather than the object built in the test.
	 */
	@Test
	public void testStoredRowsReadBack() {
		Call call = new CallImpl();

		call.setName("Parks 2026");
		call.setYear(2026);
		call.setSender(true);
		call.setEmailSender("calls@example.com");
		call.setStatusProposalDefault(10);

		long callId = CallLocalServiceUtil.addCall(call, _serviceContext).getCallId();

		call = CallLocalServiceUtil.fetchCall(callId);

		assertEquals("Parks 2026", call.getName());
		assertEquals(2026, call.getYear());
		assertTrue(call.isSender());
		assertEquals("calls@example.com", call.getEmailSender());
		assertEquals(10, call.getStatusProposalDefault());
		assertEquals(_GROUP_ID, call.getGroupId());

		Citizen citizen = _addCitizen("12345678Z");

		citizen = CitizenLocalServiceUtil.fetchCitizen(citizen.getCitizenId());

		assertEquals("12345678Z", citizen.getNif());
		// _addCitizen stores the birth date as the epoch instant, so the read-back date is
		// compared with new Date(0).
		assertEquals(new Date(0), citizen.getBirthDate());

		Proposal proposal = _addProposal(citizen.getCitizenId(), callId);

		proposal = ProposalLocalServiceUtil.fetchProposal(proposal.getProposalId());

		assertEquals(callId, proposal.getCallId());
		assertEquals(citizen.getCitizenId(), proposal.getCitizenId());
		// _addProposal sets no status, so the 1 read back here is assigned by the add path.
		assertEquals(1, proposal.getStatus());

		DocumentEntry documentEntry = new DocumentEntryImpl();

		documentEntry.setClassNameId(7);
		documentEntry.setClassPK(proposal.getProposalId());
		documentEntry.setName("plan.pdf");

		// The file entry id is set only after the row exists and is saved with
		// updateDocumentEntry, so the read-back value of 99 shows that the update was stored.
		documentEntry = DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry, _serviceContext);
		documentEntry.setFileEntryId(99);
		DocumentEntryLocalServiceUtil.updateDocumentEntry(documentEntry, _serviceContext);

		documentEntry = DocumentEntryLocalServiceUtil.fetchDocumentEntry(documentEntry.getDocumentEntryId());

		assertEquals("plan.pdf", documentEntry.getName());
		assertEquals(99, documentEntry.getFileEntryId());

		Like like = _addLike("12345678Z", proposal.getProposalId(), callId);

		// The like is looked up by NIF and proposal id rather than by its primary key; the row
		// _addLike returned is not used.
		like = LikeLocalServiceUtil.getByNifAndProposalId("12345678Z", proposal.getProposalId());

		assertEquals("127.0.0.1", like.getIp());
		assertEquals(callId, like.getCallId());

		_addVote("12345678Z", proposal.getProposalId(), callId, 3);

		// _addVote sets no creation date, so a non-null one here is filled in by the add path.
		Vote vote = VoteLocalServiceUtil.getByNifAndProposalId("12345678Z", proposal.getProposalId());

		assertEquals(3, vote.getQuantity());
		assertEquals("Ana", vote.getName());
		assertTrue(vote.getCreateDate() != null);
	}

	/**
	 * Ids and group or proposal ids of -1 match no row; the fetch and getBy methods are expected
	 * to return null rather than throw.
	 */
	@Test
	public void testFetchMissing() {
		assertNull(CallLocalServiceUtil.fetchCall(-1));
		assertNull(ProposalLocalServiceUtil.fetchProposal(-1));
		assertNull(CitizenLocalServiceUtil.getByNifAndGroupId("12345678Z", -1));
		assertNull(LikeLocalServiceUtil.getByNifAndProposalId("00000000T", -1));
		assertNull(VoteLocalServiceUtil.getByNifAndProposalId("00000000T", -1));
	}

	@Test
	public void testCitizenFinders() {
		// Both citizens go to group 2000; the scope group is restored before the assertions, so
		// later tests add to _GROUP_ID again.
		_serviceContext.setScopeGroupId(2000);

		Citizen first = _addCitizen("11111111H");
		Citizen second = _addCitizen("22222222J");

		_serviceContext.setScopeGroupId(_GROUP_ID);

		assertEquals(first, CitizenLocalServiceUtil.getByNifAndGroupId("11111111H", 2000));
		// The same NIF in another group finds nothing, so the lookup filters on the group as well
		// as the NIF.
		assertNull(CitizenLocalServiceUtil.getByNifAndGroupId("11111111H", _GROUP_ID));

		// Reverses NIF order, so "22222222J" sorts before "11111111H".
		OrderByComparator<Citizen> nifDescending = new OrderByComparator<Citizen>() {

			@Override
			public int compare(Citizen citizen1, Citizen citizen2) {
				return citizen2.getNif().compareTo(citizen1.getNif());
			}

		};

		// With start and end of -1 the whole sorted list comes back: [second, first].
		assertEquals(Arrays.asList(second, first), CitizenLocalServiceUtil.getByGroupId(2000, -1, -1, nifDescending));
		// Start 1 and end 2 take one row from the sorted list [second, first], which is first.
		assertEquals(Arrays.asList(first), CitizenLocalServiceUtil.getByGroupId(2000, 1, 2, nifDescending));
	}

	@Test
	public void testProposalFinders() {
		_serviceContext.setScopeGroupId(3000);

		// Of the three proposals in group 3000, two belong to citizen 5 in call 6 and one to call
		// 7.
		Proposal proposal = _addProposal(5, 6);

		_addProposal(5, 6);
		_addProposal(5, 7);

		_serviceContext.setScopeGroupId(_GROUP_ID);

		assertEquals(2, ProposalLocalServiceUtil.countByCitizenIdAndCallId(5, 6));
		assertEquals(0, ProposalLocalServiceUtil.countByCitizenIdAndCallId(6, 6));
		assertEquals(3, ProposalLocalServiceUtil.getByGroupId(3000, -1, -1, null).size());
		// With a null comparator, the range 0 to 1 is expected to hold the first proposal added.
		assertEquals(proposal, ProposalLocalServiceUtil.getByGroupId(3000, 0, 1, null).get(0));
		// _addProposal attaches categories 101 and 103 to every proposal; their names come back in
		// this order.
		assertEquals(
			Arrays.asList("Parks", "Culture"),
			Prop_CatLocalServiceUtil.getAssetCategoryNamesByProposalId(proposal.getProposalId()));
		// An unknown proposal yields an empty list, not null.
		assertTrue(Prop_CatLocalServiceUtil.getAssetCategoryNamesByProposalId(-1).isEmpty());
	}

	@Test
	public void testListFinders() {
		_serviceContext.setScopeGroupId(4000);

		Citizen citizen = _addCitizen("33333333P");
		// first keeps the status 1 that the add path gives; second has no citizen (id 0) and,
		// after the update, category 101, status 10 and 5 likes; the third is in call 42.
		Proposal first = _addProposal(citizen.getCitizenId(), 41);
		Proposal second = _addProposal(0, 41);

		second.setCategoryId(101);
		second.setStatus(10);
		second.setLikeCount(5);
		ProposalLocalServiceUtil.updateProposal(second, _serviceContext);
		_addProposal(0, 42);
		_serviceContext.setScopeGroupId(_GROUP_ID);

		// Call 41 with status -1 and category 0 matches both call-41 proposals; ordering by
		// likeCount descending puts second (5 likes) first.
		assertEquals(
			Arrays.asList(second, first),
			ProposalLocalServiceUtil.search(4000, 41, -1, 0, "likeCount", "desc", -1, -1));
		assertEquals(Arrays.asList(second), ProposalLocalServiceUtil.search(4000, 0, 10, 101, "title", "asc", -1, -1));
		assertEquals(3, ProposalLocalServiceUtil.searchCount(4000, 0, -1, 0));
		// Only first is in call 41 with status 1, since second was moved to status 10.
		assertEquals(1, ProposalLocalServiceUtil.searchCount(4000, 41, 1, 0));
		assertEquals(1, ProposalLocalServiceUtil.search(4000, 0, -1, 0, "createDate", "asc", 1, 2).size());

		// The citizen is linked only to first; the proposals in call 42 and with status 10 have
		// citizen id 0, so the counts below expect no citizen.
		assertEquals(Arrays.asList(citizen), CitizenLocalServiceUtil.search(4000, 41, 1, 0, "mail", "asc", -1, -1));
		assertEquals(0, CitizenLocalServiceUtil.searchCount(4000, 42, -1, -1));
		assertEquals(0, CitizenLocalServiceUtil.searchCount(4000, -1, 10, -1));
		assertEquals(0, CitizenLocalServiceUtil.searchCount(4000, 0, -1, 1));
	}

	/**
	 * Runs in _GROUP_ID because the scope group is not changed here.
	 */
	@Test
	public void testLikeAndVoteCounts() {
		long proposalId = _addProposal(8, 9).getProposalId();
		long otherProposalId = _addProposal(8, 9).getProposalId();

		_addLike("11111111H", proposalId, 9);
		_addLike("22222222J", proposalId, 9);
		_addLike("11111111H", otherProposalId, 9);
		_addVote("11111111H", proposalId, 9, 1);

		// updateLikeCount returns the proposal with its recounted total, and the next line shows
		// that the count was stored.
		assertEquals(2, ProposalLocalServiceUtil.updateLikeCount(proposalId).getLikeCount());
		assertEquals(2, ProposalLocalServiceUtil.fetchProposal(proposalId).getLikeCount());
		assertEquals(1, ProposalLocalServiceUtil.updateVoteCount(proposalId).getVoteCount());
		assertEquals(0, ProposalLocalServiceUtil.updateVoteCount(otherProposalId).getVoteCount());

		assertEquals(2, LikeLocalServiceUtil.countByProposalId(proposalId));
		assertEquals(2, LikeLocalServiceUtil.getByProposalId(proposalId).size());
		// The count spans proposals: "11111111H" liked both proposals of call 9, giving 2.
		assertEquals(2, LikeLocalServiceUtil.countByNifAndCallId("11111111H", 9));
		assertEquals(0, LikeLocalServiceUtil.countByNifAndCallId("11111111H", 10));
		assertEquals(1, VoteLocalServiceUtil.countByProposalId(proposalId));
		assertEquals(1, VoteLocalServiceUtil.getByProposalId(proposalId).size());
		assertEquals(1, VoteLocalServiceUtil.countByNifAndCallId("11111111H", 9));
		assertEquals(0, VoteLocalServiceUtil.countByNifAndCallId("22222222J", 9));

		DocumentEntry documentEntry = new DocumentEntryImpl();

		documentEntry.setClassNameId(7);
		documentEntry.setClassPK(proposalId);

		DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry, _serviceContext);

		// The entry is found by class name id 7 and the proposal id, and not under class name id
		// 8.
		assertEquals(
			Arrays.asList(documentEntry), DocumentEntryLocalServiceUtil.getByClassNameIdAndClassPK(7, proposalId));
		assertTrue(DocumentEntryLocalServiceUtil.getByClassNameIdAndClassPK(8, proposalId).isEmpty());
	}

	/**
	 * Every citizen gets the name "Ana" and the epoch birth date; only the NIF varies.
	 */
	private static Citizen _addCitizen(String nif) {
		Citizen citizen = new CitizenImpl();

		citizen.setName("Ana");
		citizen.setNif(nif);
		citizen.setBirthDate(new Date(0));

		return CitizenLocalServiceUtil.addCitizen(citizen, _serviceContext);
	}

	private static Like _addLike(String nif, long proposalId, long callId) {
		Like like = new LikeImpl();

		like.setNif(nif);
		like.setProposalId(proposalId);
		like.setCallId(callId);
		like.setIp("127.0.0.1");

		return LikeLocalServiceUtil.addLike(like, _serviceContext);
	}

	/**
	 * Every proposal gets categories 101 and 103 before it is added; the category-name finder
	 * reads these back.
	 */
	private static Proposal _addProposal(long citizenId, long callId) {
		Proposal proposal = new ProposalImpl();

		proposal.setCitizenId(citizenId);
		proposal.setCallId(callId);
		proposal.addAssetCategoryId(101);
		proposal.addAssetCategoryId(103);

		return ProposalLocalServiceUtil.addProposal(proposal, _serviceContext);
	}

	/**
	 * Returns nothing; tests read the vote back by NIF and proposal id.
	 */
	private static void _addVote(String nif, long proposalId, long callId, int quantity) {
		Vote vote = new VoteImpl();

		vote.setNif(nif);
		vote.setProposalId(proposalId);
		vote.setCallId(callId);
		vote.setName("Ana");
		vote.setQuantity(quantity);

		VoteLocalServiceUtil.addVote(vote, _serviceContext);
	}

	/**
	 * The default scope group; tests that switch groups restore it so the other tests add their
	 * rows here.
	 */
	private static final long _GROUP_ID = 1000;

	/**
	 * Shared and changed by several tests, and JUnit does not run tests in declaration order by
	 * default, so each test that changes the scope group puts it back.
	 */
	private static final ServiceContext _serviceContext = new ServiceContext();

}
