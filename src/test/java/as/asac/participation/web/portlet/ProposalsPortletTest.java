/*
 * Exercises the public proposals portlet through the test container: picking proposals with
 * resource requests, supporting and voting them with actions, downloading a document and
 * configuring the portlet. setUpClass creates two calls and submits two proposals to each through
 * the form portlet, keeping their ids in _like and _vote. setUp resets the preferences to a
 * baseline with every limit at 0 and every extra check off; _action answers a fresh captcha on
 * each call, and _assertRefused checks the expected error and that no like or vote was added.
 */
package as.asac.participation.web.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.util.ADTUtil;

import com.liferay.portal.kernel.template.TemplateHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import portal.Captcha;
import portal.Container;
import portal.Host;
import portal.Preferences;
import portal.Requests;

public class ProposalsPortletTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		_container = Host.startClean(new File("target/test-portal"));

		File file = _temporaryFolder.newFile("budget.pdf");

		Files.write(file.toPath(), "budget".getBytes());

		// Proposals of this first call are the ones supported in the tests; those of the second
		// call are voted, and each call's proposals are refused the other action with
		// error-action-not-allowed.
		_likeCallId = AdminPortletCallsTest.addCall(_container, "Likes", 10);
		_like = submitProposals(_container, _likeCallId, "file:fileUpload1_0=" + file);
		_voteCallId = AdminPortletCallsTest.addCall(_container, "Votes", 12);
		_vote = submitProposals(_container, _voteCallId);
	}

	@Before
	public void setUp() throws Exception {
		// callId points at the like call, so vote tests switch it to _voteCallId first.
		_configure(
			"callId=" + _likeCallId, "maxLikeByNif=0", "maxVoteByNif=0", "maxAmount=0", "minAge=0", "confirm=false",
			"isVoteWeighted=false", "validateWithDatabase=false", "isVoteNameRequired=false",
			"isVoteSurnameRequired=false", "isVotePhoneRequired=false", "isVoteAddressRequired=false",
			"isVoteGenderRequired=false");
	}

	@Test
	public void testPickAndUnpickToSupport() throws Exception {
		_configure("maxLikeByNif=1");

		// Picks are kept in the session, which Container carries from one request to the next, so
		// with a limit of 1 the second add is refused.
		assertEquals("{\"result\":\"success\"}", _resource("resourceLikeAdd", _like[0]));
		assertEquals(
			"{\"result\":\"error\",\"msg\":\"You have reached the most proposals you may support.\"}",
			_resource("resourceLikeAdd", _like[1]));
		// A proposal of the vote call gets an empty JSON object, neither success nor error.
		assertEquals("{}", _resource("resourceLikeAdd", _vote[0]));
		assertEquals("{\"result\":\"success\"}", _resource("resourceLikeRemove", _like[0]));
		// Removing _like[0] frees the single slot, so _like[1] can now be picked.
		assertEquals("{\"result\":\"success\"}", _resource("resourceLikeAdd", _like[1]));
	}

	@Test
	public void testSupportStoresLikesAndEmptiesBasket() throws Exception {
		_resource("resourceLikeAdd", _like[0]);

		// Both proposalIds parameters reach the portlet because _action never replaces that key;
		// delta and categoryId come back in the redirect, and X-Forwarded-For becomes the like's
		// stored IP.
		Container.Result result = _action(
			"likeCitizenProposalAction", "nif=11111111H", "proposalIds=" + _like[0], "proposalIds=" + _like[1],
			"delta=5", "categoryId=101", "header:X-Forwarded-For=203.0.113.7");

		assertEquals(Arrays.asList(), result.errors);
		assertTrue(result.redirect.contains("_citizenproposalweb_delta=5&_citizenproposalweb_cur=1"));
		assertTrue(result.redirect.endsWith("_citizenproposalweb_categoryId=101"));
		assertNull(Requests.current.httpServletRequest.getSession().getAttribute("proposals"));

		Like like = LikeLocalServiceUtil.getByNifAndProposalId("11111111H", _like[1]);

		assertEquals("203.0.113.7", like.getIp());
		assertEquals(_likeCallId, like.getCallId());
		assertEquals(
			LikeLocalServiceUtil.countByProposalId(_like[1]), ProposalLocalServiceUtil.fetchProposal(_like[1]).getLikeCount());

		_configure("confirm=true");

		result = _action("likeCitizenProposalAction", "nif=22222222J", "proposalIds=" + _like[0]);

		assertTrue(result.redirect.endsWith("_citizenproposalweb_mvcPath=%2Fhtml%2Fcitizenproposal%2Fok.jsp"));
		assertEquals(
			LikeLocalServiceUtil.countByProposalId(_like[0]), ProposalLocalServiceUtil.fetchProposal(_like[0]).getLikeCount());
	}

	@Test
	public void testSupportRefusals() throws Exception {
		// 33333333P supports _like[0] here so the second refusal below finds an existing like.
		_action("likeCitizenProposalAction", "nif=33333333P", "proposalIds=" + _like[0]);

		// captchaText=wrong replaces the fresh answer _action fetched.
		_assertRefused("likeCitizenProposalAction", "contact-error-captcha", "captchaText=wrong");
		_assertRefused(
			"likeCitizenProposalAction", "You already support the proposal \"Bench\".", "nif=33333333P",
			"proposalIds=" + _like[0]);
		_assertRefused("likeCitizenProposalAction", "error-citizen-proposal-not-found", "proposalIds=-1");
		_assertRefused("likeCitizenProposalAction", "error-action-not-allowed", "proposalIds=" + _vote[0]);

		_configure("maxLikeByNif=1");
		// 33333333P already supports one proposal, so a limit of 1 refuses a second.
		_assertRefused("likeCitizenProposalAction", "error-like-max-count", "nif=33333333P", "proposalIds=" + _like[1]);

		_configure("maxLikeByNif=0", "minAge=18");
		_assertRefused("likeCitizenProposalAction", "error-age", "nif=44444444A", "birthDate=2015-01-01");
		// An empty birth date is refused with error-age as well, not only a date under 18.
		_assertRefused("likeCitizenProposalAction", "error-age", "nif=44444444A", "birthDate=", "proposalIds=" + _like[1]);
	}

	@Test
	public void testPickAndUnpickToVote() throws Exception {
		_configure("maxVoteByNif=1");

		assertEquals("{\"result\":\"success\"}", _resource("resourceVoteAdd", _vote[0]));
		assertTrue(_resource("resourceVoteAdd", _vote[1]).startsWith("{\"result\":\"error\""));
		assertEquals("{}", _resource("resourceVoteAdd", _like[0]));
		assertEquals("{\"result\":\"success\"}", _resource("resourceVoteREmove", _vote[0]));
		assertEquals("{\"result\":\"success\"}", _resource("resourceVoteAdd", _vote[1]));
	}

	@Test
	public void testVoteStoresWeightedVotes() throws Exception {
		// With three votes allowed and weighting on, the first proposal listed is asserted to
		// receive quantity 3 and the second 2.
		_configure("callId=" + _voteCallId, "maxVoteByNif=3", "isVoteWeighted=true");

		Container.Result result = _action(
			"voteCitizenProposalAction", "nif=55555555K", "name=Eva", "gender=0", "proposalIds=" + _vote[0],
			"proposalIds=" + _vote[1]);

		assertEquals(Arrays.asList(), result.errors);

		Vote vote = VoteLocalServiceUtil.getByNifAndProposalId("55555555K", _vote[0]);

		assertEquals(3, vote.getQuantity());
		assertEquals("Eva", vote.getName());
		assertEquals(2, VoteLocalServiceUtil.getByNifAndProposalId("55555555K", _vote[1]).getQuantity());
		assertEquals(
			VoteLocalServiceUtil.countByProposalId(_vote[1]), ProposalLocalServiceUtil.fetchProposal(_vote[1]).getVoteCount());
	}

	@Test
	public void testVoteRefusals() throws Exception {
		_configure("callId=" + _voteCallId);
		// 66666666Q votes _vote[0] here so the next refusal finds an existing vote.
		_action("voteCitizenProposalAction", "nif=66666666Q", "proposalIds=" + _vote[0]);

		_assertRefused(
			"voteCitizenProposalAction", "You already voted the proposal \"\".", "nif=66666666Q", "proposalIds=" + _vote[0]);
		_assertRefused("voteCitizenProposalAction", "error-action-not-allowed", "proposalIds=" + _like[0]);

		_configure("maxVoteByNif=1");
		// 66666666Q already holds one vote, so a limit of 1 refuses the second.
		_assertRefused("voteCitizenProposalAction", "error-vote-max-count", "nif=66666666Q", "proposalIds=" + _vote[1]);

		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(_vote[1]);

		// A technician amount of 600 exceeds the maxAmount of 500 set below, giving
		// error-vote-budget; the amount stays on _vote[1] for the rest of the class.
		proposal.setTechnicianAmount("600");
		ProposalLocalServiceUtil.updateProposal(proposal, null);

		_configure("maxVoteByNif=0", "maxAmount=500");
		_assertRefused("voteCitizenProposalAction", "error-vote-budget", "nif=77777777B", "proposalIds=" + _vote[1]);

		_configure("maxAmount=0", "minAge=18");
		_assertRefused("voteCitizenProposalAction", "error-age", "nif=77777777B", "birthDate=", "proposalIds=" + _vote[1]);

		// minAge stays at 18 from the previous _configure, and the default birth date 1990-05-01
		// passes it, so only the five missing fields are reported, in the alphabetical order
		// Container sorts them into.
		_configure(
			"maxAmount=0", "isVoteNameRequired=true", "isVoteSurnameRequired=true", "isVotePhoneRequired=true",
			"isVoteAddressRequired=true", "isVoteGenderRequired=true");

		Container.Result result = _action("voteCitizenProposalAction", "nif=88888888Y", "proposalIds=" + _vote[1]);

		assertEquals(
			Arrays.asList(
				"error-address-required", "error-gender-required", "error-name", "error-phone", "error-surname"),
			result.errors);
		assertNull(VoteLocalServiceUtil.getByNifAndProposalId("88888888Y", _vote[1]));
	}

	@Test
	public void testCensusCheck() throws Exception {
		_configure(
			"validateWithDatabase=true", "dataSource=jdbc/census",
			"databaseQuery=SELECT COUNT(*) FROM CENSUS WHERE NIF = ? AND BIRTHDATE = ?", "nifPosition=1",
			"birthDatePosition=2", "columns=DISTRICT,GENDER");

		// The census row of X1234567L holds 03/02/1980 in day/month/year form, so this 1980-02-03
		// has to match it after conversion; that row's DISTRICT and GENDER end up in the like's
		// type settings.
		_action("likeCitizenProposalAction", "nif=X1234567L", "birthDate=1980-02-03", "proposalIds=" + _like[1]);

		assertEquals(
			"DISTRICT=South\nGENDER=M\n",
			LikeLocalServiceUtil.getByNifAndProposalId("X1234567L", _like[1]).getTypeSettings());

		// 22222222J is in the census with 20/11/1975, which the default birth date 1990-05-01 does
		// not match.
		_assertRefused("likeCitizenProposalAction", "error-database-validation", "nif=22222222J");
		// The default NIF 12345678Z is in the census, but an empty birth date cannot match it.
		_assertRefused("likeCitizenProposalAction", "error-database-validation", "birthDate=", "proposalIds=" + _like[1]);

		_configure("callId=" + _voteCallId);
		_assertRefused("voteCitizenProposalAction", "error-database-validation", "birthDate=", "proposalIds=" + _vote[1]);
	}

	@Test
	public void testDownloadDocumentEntry() throws Exception {
		DocumentEntry documentEntry = ADTUtil.getProposalDocumentEntries(_like[0]).get(0);

		Container.Result result = _container.request(
			"citizenproposalweb", "resource", "downloadDocumentEntry",
			"documentEntryId=" + documentEntry.getDocumentEntryId());

		assertEquals("application/pdf", result.contentType);
		assertEquals("attachment; filename=\"budget.pdf\"", result.contentDisposition);
		assertEquals("budget", result.content());
	}

	@Test
	public void testConfigurationAndDisplayTemplate() throws Exception {
		// Called directly because _configure wraps every key as preferences--key--, while these
		// localized texts travel under their own names.
		_container.request(
			"citizenproposalweb", "config", "cmd=update", "okText_es_ES=Gracias", "okURLTitle_en_US=Back",
			"preferences--maxLikeByNif--=4");

		assertEquals("Gracias", Preferences.load("citizenproposalweb").getValue("okText_es_ES", null));
		assertEquals("Back", Preferences.load("citizenproposalweb").getValue("okURLTitle_en_US", null));
		assertEquals("4", Preferences.load("citizenproposalweb").getValue("maxLikeByNif", null));

		TemplateHandler templateHandler = _container.getService(
			TemplateHandler.class, "(javax.portlet.name=citizenproposalweb)");

		assertEquals(Proposal.class.getName(), templateHandler.getClassName());

		ADTUtil adtUtil = (ADTUtil)ADTUtil.getContextObjects().get("ADTUtil");

		assertTrue(adtUtil.getLikeBtn(_like[0], "Bench", "Support", "_p_").contains("_p_likeProposal(" + _like[0]));
		assertTrue(adtUtil.getVoteBtn(_vote[0], "Bench", "600", "Vote", "_p_").contains("_p_voteProposal(" + _vote[0]));
		assertEquals("budget.pdf", ADTUtil.getProposalDocumentEntries(_like[0]).get(0).getName());
	}

	private static Container.Result _action(String name, String... parameters) throws Exception {
		// Serving the captcha stores a new text in the session under Captcha.key of this portlet,
		// so every action carries a right answer unless a test passes its own captchaText.
		_container.request("citizenproposalweb", "resource", "captcha");

		String text = (String)Requests.current.httpServletRequest.getSession().getAttribute(Captcha.key("citizenproposalweb"));
		List<String> args = new ArrayList<String>(Arrays.asList(
			"citizenproposalweb", "action", name, "nif=12345678Z", "birthDate=1990-05-01", "captchaText=" + text));

		for (String parameter : parameters) {
			String key = parameter.substring(0, parameter.indexOf('=') + 1);

			// proposalIds may repeat, so each one is added beside the others; any other key
			// replaces its default, such as nif= or an empty birthDate=.
			if (!key.equals("proposalIds=")) {
				args.removeIf(arg -> arg.startsWith(key));
			}

			args.add(parameter);
		}

		return _container.request(args.toArray(new String[0]));
	}

	private static void _assertRefused(String name, String error, String... parameters) throws Exception {
		// Only the second proposal of each call is counted, so a refusal aimed at another proposal
		// is proved by its error alone.
		int likes = LikeLocalServiceUtil.countByProposalId(_like[1]);
		int votes = VoteLocalServiceUtil.countByProposalId(_vote[1]);
		Container.Result result = _action(name, parameters);

		assertTrue(result.errors.toString(), result.errors.contains(error));
		assertEquals(likes, LikeLocalServiceUtil.countByProposalId(_like[1]));
		assertEquals(votes, VoteLocalServiceUtil.countByProposalId(_vote[1]));
	}

	private static void _configure(String... preferences) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("citizenproposalweb", "config", "cmd=update"));

		for (String preference : preferences) {
			// Only the first '=' becomes --=, so maxLikeByNif=1 is sent as
			// preferences--maxLikeByNif--=1 and the '=' signs inside the databaseQuery value stay
			// as they are.
			args.add("preferences--" + preference.replaceFirst("=", "--="));
		}

		_container.request(args.toArray(new String[0]));
	}

	private static String _resource(String resourceId, long proposalId) throws Exception {
		return _container.request("citizenproposalweb", "resource", resourceId, "proposalId=" + proposalId).content();
	}

	/**
	 * Two proposals of the call, submitted through the public form; the first gets the file.
	 */
	static long[] submitProposals(Container container, long callId, String... file) throws Exception {
		// Sets only the form preferences this needs; others, such as minAge, stay as earlier
		// requests left them.
		container.request(
			"citizenproposalformweb", "config", "cmd=update", "preferences--callId--=" + callId,
			"preferences--requireCaptcha--=false", "preferences--maxProposalsByNif--=-1");

		List<String> args = new ArrayList<String>(Arrays.asList(
			"citizenproposalformweb", "action", "updateCitizenProposalAction", "name=Ana", "surname=Garcia",
			"nif=99999999R", "birthDate=1990-05-01", "email=ana@example.com", "privacy=true", "rowIndexes=0,1",
			"title0=Bench", "description0=Shade", "asssetCategoryId0=101", "title1=Fountain", "description1=Water",
			"asssetCategoryId1=101"));

		args.addAll(Arrays.asList(file));
		container.request(args.toArray(new String[0]));

		// The ids come from the last two entries, so this expects the two proposals just submitted
		// to be listed last, Bench before Fountain.
		List<Proposal> proposals = ProposalLocalServiceUtil.getByGroupId(portal.Site.GROUP_ID, -1, -1, null);

		return new long[] {
			proposals.get(proposals.size() - 2).getProposalId(), proposals.get(proposals.size() - 1).getProposalId()
		};
	}

	@ClassRule
	public static final TemporaryFolder _temporaryFolder = new TemporaryFolder();

	private static Container _container;
	private static long[] _like;
	private static long _likeCallId;
	private static long[] _vote;
	private static long _voteCallId;

}
