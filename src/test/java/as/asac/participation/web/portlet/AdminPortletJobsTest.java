/*
 * Drives the admin portlet's actions, config commands and resource downloads against one
 * container, one call named "Admin" and the proposals that ProposalsPortletTest.submitProposals
 * submits. setUpClass must run first, as every test reads these shared ids. _admin puts the
 * portlet id and the request kind in front of each request. Checks read error keys, render
 * parameters, captured mails, response content and the local services. Tests use only
 * _proposalIds[0] and _proposalIds[1]; one test deletes the first and several change the second,
 * so assertions on the second compare with recounts instead of fixed numbers.
 */
package as.asac.participation.web.portlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.model.impl.CitizenImpl;
import as.asac.participation.model.impl.LikeImpl;
import as.asac.participation.model.impl.VoteImpl;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.Prop_CatLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.util.ADTUtil;
import as.asac.participation.web.util.ExportUtil;
import as.asac.participation.web.util.PathUtil;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import portal.Container;
import portal.Host;
import portal.Site;

public class AdminPortletJobsTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		_container = Host.startClean(new File("target/test-portal"));
		_callId = AdminPortletCallsTest.addCall(_container, "Admin", 1);
		// The proposals of the new call; their ids are kept for every test.
		_proposalIds = ProposalsPortletTest.submitProposals(_container, _callId);
	}

	@Test
	public void testUpdateCitizenAddsUpdatesRefusesAndRemoves() throws Exception {
		// cmd=add creates the citizen; the birth date arrives as separate day, month and year
		// parameters.
		_admin("action", "updateCitizenAction", "cmd=add", "name=Eva", "nif=77777777B", "birthDateDay=3",
			"birthDateMonth=4", "birthDateYear=1985");

		Citizen citizen = CitizenLocalServiceUtil.getByNifAndGroupId("77777777B", Site.GROUP_ID);

		// cmd=update needs the citizen id; the name changes while the NIF stays the same.
		_admin("action", "updateCitizenAction", "cmd=update", "citizenId=" + citizen.getCitizenId(), "name=Eva Maria",
			"nif=77777777B", "birthDateDay=3", "birthDateMonth=4", "birthDateYear=1985", "newsletter=true");

		assertEquals("Eva Maria", CitizenLocalServiceUtil.fetchCitizen(citizen.getCitizenId()).getName());

		// 77777777B passes NifValidator's letter check (77777777 mod 23 = 11, the letter 'B') and
		// is already stored for Eva; with the name empty, both error keys come back in this order.
		Container.Result result = _admin(
			"action", "updateCitizenAction", "cmd=add", "name=", "nif=77777777B", "birthDateDay=3",
			"birthDateMonth=4", "birthDateYear=1985");

		assertEquals(Arrays.asList("error-name", "error-nif"), result.errors);
		assertArrayEquals(new String[] {PathUtil.ADMIN_CITIZEN_EDIT_JSP}, result.renderParameters.get("mvcPath"));

		_admin("action", "removeCitizenAction", "citizenId=" + citizen.getCitizenId());

		assertNull(CitizenLocalServiceUtil.fetchCitizen(citizen.getCitizenId()));
	}

	@Test
	public void testUpdateCitizenProposalStoresAndMailsItsStatus() throws Exception {
		// A "file:" parameter uploads the local file, whose name becomes the stored document's
		// name.
		File file = _temporaryFolder.newFile("report.pdf");

		Files.write(file.toPath(), "report".getBytes());

		Container.Result result = _admin(
			"action", "updateCitizenProposalAction", "proposalId=" + _proposalIds[0], "title_es_ES=Benches",
			"callId=" + _callId, "categoryId=102", "status=10", "categoryIds=201", "categoryIds=202",
			"file:fileUpload=" + file);

		assertEquals(Arrays.asList(), result.errors);
		// Moving the proposal to status 10 sends one mail, whose subject is checked in the
		// captured text.
		assertEquals(1, result.mails.size());
		assertTrue(result.mails.get(0).contains("subject: Your proposal is open for support"));

		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(_proposalIds[0]);

		assertEquals("Benches", proposal.getTitle(LocaleUtil.fromLanguageId("es_ES")));
		assertEquals(10, proposal.getStatus());
		// The category ids 201 and 202 come back as the names "North" and "South".
		assertEquals(
			Arrays.asList("North", "South"),
			Prop_CatLocalServiceUtil.getAssetCategoryNamesByProposalId(_proposalIds[0]));
		assertEquals("report.pdf", ADTUtil.getProposalDocumentEntries(_proposalIds[0]).get(0).getName());

		// The same status sends nothing again; a missing call is refused and nothing is stored.
		assertEquals(0, _admin("action", "updateCitizenProposalAction", "proposalId=" + _proposalIds[0],
			"title_es_ES=Benches", "callId=" + _callId, "categoryId=102", "status=10").mails.size());

		result = _admin("action", "updateCitizenProposalAction", "proposalId=" + _proposalIds[0], "title_es_ES=Chairs",
			"callId=0", "status=4");

		assertEquals(Arrays.asList("error-call"), result.errors);
		assertArrayEquals(
			new String[] {PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP}, result.renderParameters.get("mvcPath"));
		// The refused request leaves the status at 10.
		assertEquals(10, ProposalLocalServiceUtil.fetchProposal(_proposalIds[0]).getStatus());

		// After this the first proposal no longer exists, and no other test reads it.
		_admin("action", "removeCitizenProposalAction", "proposalId=" + _proposalIds[0]);

		assertNull(ProposalLocalServiceUtil.fetchProposal(_proposalIds[0]));
	}

	@Test
	public void testTechnicianReview() throws Exception {
		Container.Result result = _admin(
			"action", "updateTechnicianProposalAction", "proposalId=" + _proposalIds[1],
			"technicianTitle_es_ES=Fountain, reviewed", "technicianAmount=600", "status=12");

		// Status 12 sends one mail about the vote.
		assertEquals(1, result.mails.size());
		assertTrue(result.mails.get(0).contains("subject: Your proposal goes to the vote"));

		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(_proposalIds[1]);

		assertEquals("Fountain, reviewed", proposal.getTechnicianTitle(LocaleUtil.fromLanguageId("es_ES")));
		// The technician amount is stored and returned as the text "600".
		assertEquals("600", proposal.getTechnicianAmount());

		// Proposal id -1 matches nothing, so the action reports error-entry-not-found and reopens
		// the technician edit page.
		result = _admin("action", "updateTechnicianProposalAction", "proposalId=-1", "status=12");

		assertEquals(Arrays.asList("error-entry-not-found"), result.errors);
		assertArrayEquals(
			new String[] {PathUtil.ADMIN_TECHNICIANPROPOSAL_EDIT_JSP}, result.renderParameters.get("mvcPath"));
	}

	@Test
	public void testRemoveLikeAndVoteUpdateCounts() throws Exception {
		// The like and vote are added straight through the services, and the counts are refreshed
		// so the proposal's counters include them before the remove actions run.
		Like like = new LikeImpl();

		like.setProposalId(_proposalIds[1]);
		like = LikeLocalServiceUtil.addLike(like, new ServiceContext());
		ProposalLocalServiceUtil.updateLikeCount(_proposalIds[1]);

		Vote vote = new VoteImpl();

		vote.setProposalId(_proposalIds[1]);
		vote = VoteLocalServiceUtil.addVote(vote, new ServiceContext());
		ProposalLocalServiceUtil.updateVoteCount(_proposalIds[1]);

		_admin("action", "removeLikeAction", "likeId=" + like.getLikeId());
		_admin("action", "removeVoteAction", "voteId=" + vote.getVoteId());

		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(_proposalIds[1]);

		// Compared with a recount rather than a fixed number, because other tests also add likes
		// and votes to this proposal.
		assertEquals(LikeLocalServiceUtil.countByProposalId(_proposalIds[1]), proposal.getLikeCount());
		assertEquals(VoteLocalServiceUtil.countByProposalId(_proposalIds[1]), proposal.getVoteCount());
		assertNull(LikeLocalServiceUtil.fetchLike(like.getLikeId()));
		assertNull(VoteLocalServiceUtil.fetchVote(vote.getVoteId()));
	}

	@Test
	public void testExports() throws Exception {
		// The columns preference adds DISTRICT as an extra column after phone in the citizen
		// export.
		_admin("config", "cmd=update", "preferences--columns--=DISTRICT");

		Container.Result result = _admin("resource", "exportCitizen");

		assertEquals("attachment; filename=\"exportCitizen.csv\"", result.contentDisposition);
		// Lines end with CRLF; the header lists the fixed columns and then the configured one.
		assertTrue(result.content(), result.content().startsWith("id,name,surName,birthDate,nif,email,phone,DISTRICT\r\n"));
		assertTrue(result.content().contains(",Ana,Garcia,01/05/1990,99999999R,ana@example.com,,"));

		Citizen citizen = new CitizenImpl();

		citizen.setName("Noa");
		citizen.setNif("33333333P");

		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setScopeGroupId(Site.GROUP_ID);
		CitizenLocalServiceUtil.addCitizen(citizen, serviceContext);

		// A citizen with only a name and a NIF exports empty surname, birth date, email and phone
		// fields.
		assertTrue(_admin("resource", "exportCitizen").content().contains(",Noa,,,33333333P,,,"));

		StringWriter writer = new StringWriter();

		// With the last argument false, the DISTRICT column passed in is left out of the header.
		ExportUtil.exportCitizens(Arrays.asList(citizen), new String[] {"DISTRICT"}, writer, false);

		assertTrue(writer.toString(), writer.toString().startsWith("id,name,surName,birthDate,nif,email,phone\r\n"));

		result = _admin("resource", "exportProposal", "callId=" + _callId);

		// split drops the empty string after the final CRLF, so 3 counts three non-empty lines.
		assertEquals(3, result.content().split("\r\n").length);

		Vote vote = new VoteImpl();

		vote.setProposalId(_proposalIds[1]);
		vote.setCallId(_callId);
		vote.setNif("11111111H");
		VoteLocalServiceUtil.addVote(vote, new ServiceContext());

		Like like = new LikeImpl();

		like.setProposalId(_proposalIds[1]);
		like.setCallId(_callId);
		like.setNif("22222222J");
		LikeLocalServiceUtil.addLike(like, new ServiceContext());

		// The vote and like are created now, so the proposal exports show today's date in
		// dd/MM/yyyy, followed by a space.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		assertTrue(_admin("resource", "exportVote", "callId=" + _callId).content().contains(",11111111H,"));
		assertTrue(_admin("resource", "exportLike", "callId=" + _callId).content().contains(",22222222J,"));
		assertTrue(_admin("resource", "exportProposalVote", "proposalId=" + _proposalIds[1]).content().contains(
			"," + today + " "));
		assertTrue(_admin("resource", "exportProposalLike", "proposalId=" + _proposalIds[1]).content().contains(
			"," + today + " "));
	}

	@Test
	public void testCallCategoriesAndDownload() throws Exception {
		// The call gets OTHER_VOCABULARY_ID as its main vocabulary and VOCABULARY_ID as an extra
		// one, and both vocabularies' categories appear in the JSON.
		_admin("action", "updateCallAction", "callId=" + _callId, "name=Admin", "year=2026", "statusProposalDefault=1",
			"assetVocabularyId=" + Host.OTHER_VOCABULARY_ID, "assetVocabularyIds=" + Host.VOCABULARY_ID);

		String json = _admin("resource", "resourceCallCategories", "callId=" + _callId).content();

		// The array starts with a category of vocabulary 200 and ends with one of vocabulary 100;
		// each object carries categoryId, name and vocabularyId.
		assertTrue(json, json.startsWith("[{\"categoryId\":201,\"name\":\"North\",\"vocabularyId\":200},"));
		assertTrue(json, json.endsWith("{\"categoryId\":103,\"name\":\"Culture\",\"vocabularyId\":100}]"));

		File file = _temporaryFolder.newFile("map.png");

		Files.write(file.toPath(), "map".getBytes());
		_admin("action", "updateCitizenProposalAction", "proposalId=" + _proposalIds[1], "callId=" + _callId,
			"categoryId=201", "status=1", "file:fileUpload=" + file);

		Container.Result result = _admin(
			"resource", "downloadDocumentEntry",
			"documentEntryId=" + ADTUtil.getProposalDocumentEntries(_proposalIds[1]).get(0).getDocumentEntryId());

		// The download returns the content type image/png for the .png upload, together with the
		// bytes written.
		assertEquals("image/png", result.contentType);
		assertEquals("map", result.content());
	}

	@Test
	public void testUpdateExtraFieldsRechecksAgainstCensus() throws Exception {
		// X1234567L is a NIE: X becomes 0, and 1234567 mod 23 = 19 gives the letter 'L'.
		_admin("action", "updateCitizenAction", "cmd=add", "name=Luis", "nif=X1234567L", "birthDateDay=3",
			"birthDateMonth=1", "birthDateYear=1980");
		// Points the census lookup at jdbc/census, with the NIF bound to parameter 1 and the birth
		// date to parameter 2, and asks for the DISTRICT and GENDER columns.
		_admin("config", "cmd=update", "preferences--dataSource--=jdbc/census",
			"preferences--databaseQuery--=SELECT COUNT(*) FROM CENSUS WHERE NIF = ? AND BIRTHDATE = ?",
			"preferences--posicionDni--=1", "preferences--posicionFecha--=2", "preferences--columns--=DISTRICT,GENDER");

		// update=false leaves the stored type settings null.
		_admin("config", "cmd=updateExtraFields", "update=false");

		assertNull(CitizenLocalServiceUtil.getByNifAndGroupId("X1234567L", Site.GROUP_ID).getTypeSettings());

		_admin("config", "cmd=updateExtraFields", "update=true");

		// update=true writes one "column=value" line per configured column, in the configured
		// order.
		assertEquals(
			"DISTRICT=South\nGENDER=M\n",
			CitizenLocalServiceUtil.getByNifAndGroupId("X1234567L", Site.GROUP_ID).getTypeSettings());
	}

	/**
	 * Builds the array [portlet id, kind, args...] that Container.request expects.
	 */
	private static Container.Result _admin(String kind, String... args) throws Exception {
		String[] request = new String[args.length + 2];

		request[0] = "citizenparticipationadminweb";
		request[1] = kind;
		System.arraycopy(args, 0, request, 2, args.length);

		return _container.request(request);
	}

	/**
	 * One folder shared by all tests; JUnit deletes it after the class finishes.
	 */
	@ClassRule
	public static final TemporaryFolder _temporaryFolder = new TemporaryFolder();

	private static long _callId;
	private static Container _container;
	private static long[] _proposalIds;

}
