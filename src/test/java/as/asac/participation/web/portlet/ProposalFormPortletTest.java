/*
 * Drives the public proposal form portlet through the test container and checks what a submission
 * leaves: stored citizen, proposals and documents, redirect, error keys and mails. _submit sends a
 * default citizen with one proposal row titled Bench and replaces only the parameters a test
 * passes. _assertRefused checks that a failing submission stores and mails nothing.
 */
package as.asac.participation.web.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Proposal;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.DocumentEntryLocalServiceUtil;
import as.asac.participation.service.Prop_CatLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;

import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.portlet.PortletPreferences;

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
import portal.Site;

public class ProposalFormPortletTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		// One container serves the whole class and nothing here clears its data, so checks count
		// only the proposals of the NIF they used.
		_container = Host.startClean(new File("target/test-portal"));
		_callId = AdminPortletCallsTest.addCall(_container, "Form", 10);
		// Twenty bytes, the uploadFileSize set in setUp, so this file passes while the 21-byte one
		// in testSubmitRefusals is refused.
		_pdf = _file("plan.pdf", 20);
	}

	@Before
	public void setUp() throws Exception {
		// Baseline for every test, since tests change these values and the container keeps
		// preferences between requests; a maxProposalsByNif of -1 lets the first test submit twice
		// under one NIF.
		_configure(
			"callId=" + _callId, "destinyLayoutPlid=" + Site.OK_PLID, "emailsNotification=a@participa.example",
			"requireCaptcha=false", "maxProposalsByNif=-1", "minAge=0", "uploadFileSize=20", "uploadMaxFiles=1");
	}

	@Test
	public void testSubmitStoresCitizenProposalsAndDocuments() throws Exception {
		Container.Result result = _submit(
			"nif=11111111H", "rowIndexes=0,1", "title1=Trees", "description1=More", "asssetCategoryId1=101",
			"file:fileUpload1_0=" + _pdf);

		assertEquals(Arrays.asList(), result.errors);
		assertTrue(result.redirect, result.redirect.startsWith(Requests.PORTAL_URL + "/web/participa/thanks?userName=Ana&proposals="));

		Citizen citizen = CitizenLocalServiceUtil.getByNifAndGroupId("11111111H", Site.GROUP_ID);
		List<Proposal> proposals = _proposals(citizen);

		assertEquals("ana@example.com", citizen.getEmail());
		assertEquals(2, proposals.size());
		assertEquals(10, proposals.get(0).getStatus());
		assertEquals("Bench", proposals.get(0).getTitle(LocaleUtil.fromLanguageId("es_ES")));

		List<DocumentEntry> documentEntries = DocumentEntryLocalServiceUtil.getByClassNameIdAndClassPK(
			ClassNameLocalServiceUtil.getClassNameId(Proposal.class), proposals.get(0).getProposalId());

		assertEquals(1, documentEntries.size());
		assertEquals("plan.pdf", documentEntries.get(0).getName());
		assertEquals(20, documentEntries.get(0).getFile().length());

		// One mail to the citizen and one to the notified address for each proposal.
		assertEquals(4, result.mails.size());
		assertTrue(result.mails.get(0).contains("to: [ana@example.com]"));

		// A second submission under the same NIF updates that citizen's name instead of adding a
		// citizen, and its default row adds one proposal: 2 + 1 = 3 below.
		_submit("nif=11111111H", "name=Ana Maria");

		citizen = CitizenLocalServiceUtil.getByNifAndGroupId("11111111H", Site.GROUP_ID);

		assertEquals("Ana Maria", citizen.getName());
		assertEquals(3, _proposals(citizen).size());
	}

	@Test
	public void testSubmitWithoutDestinationGoesToOkPage() throws Exception {
		_configure("destinyLayoutPlid=0");

		Container.Result result = _submit("nif=22222222J");

		assertTrue(result.redirect, result.redirect.contains("_citizenproposalformweb_mvcPath=%2Fhtml%2Fform%2Fok.jsp"));
	}

	@Test
	public void testSubmitRefusals() throws Exception {
		// One submission can raise several errors; Container sorts the keys, so expected lists are
		// written in alphabetical order. 12345678A carries a wrong control letter, as
		// NifValidatorTest also checks.
		_assertRefused(Arrays.asList("error-name", "error-nif", "error-privacy"), "name=", "nif=12345678A", "privacy=false");
		// The default 1990-05-01 passes, so the same digits in day/month/year order are refused on
		// format.
		_assertRefused(Arrays.asList("error-birthdate"), "birthDate=01/05/1990");

		_configure("callId=0");
		_assertRefused(Arrays.asList("error-call"));

		// callId must be restored, since the previous _configure left it at 0; a 2015 birth date
		// then falls under the minimum age of 18.
		_configure("callId=" + _callId, "minAge=18");
		_assertRefused(Arrays.asList("error-age"), "birthDate=2015-01-01");

		// minAge goes back to 0 so only the NIF limit applies: the first submission gives
		// 44444444A one proposal, reaching the limit of 1, and the second is refused.
		_configure("minAge=0", "maxProposalsByNif=1");
		_submit("nif=44444444A");
		_assertRefused(Arrays.asList("error-max-proposals-by-nif"), "nif=44444444A");

		_configure("maxProposalsByNif=-1");
		_assertRefused(Arrays.asList("error-file-size"), "file:fileUpload1_0=" + _file("big.pdf", 21));
		_assertRefused(Arrays.asList("The file type is not allowed."), "file:fileUpload1_0=" + _file("run.exe", 5));
	}

	@Test
	public void testCaptchaImageTextIsAcceptedForEveryRow() throws Exception {
		_configure("requireCaptcha=true");

		// The form's captcha URL carries its portlet id, as form.jsp builds it.
		Container.Result result = _container.request("citizenproposalformweb", "resource", "portletId=citizenproposalformweb");

		assertEquals("image/png", result.contentType);

		// The resource request left the captcha text in the HTTP session under Captcha.key of the
		// portlet id, and Requests.current still holds that request.
		String text = (String)Requests.current.httpServletRequest.getSession().getAttribute(
			Captcha.key("citizenproposalformweb"));

		// Captcha.check removes the text only after a match, so this failed try leaves it in the
		// session for the next submission.
		_assertRefused(Arrays.asList("contact-error-captcha"), "captchaText=" + text + "x");

		// Both rows go with one answer; since a match removes the text, storing both proposals
		// shows one answer serves the whole submission.
		result = _submit(
			"nif=55555555K", "rowIndexes=0,1", "title1=Trees", "description1=More", "asssetCategoryId1=101",
			"captchaText=" + text);

		assertEquals(Arrays.asList(), result.errors);
		assertEquals(2, _proposals(CitizenLocalServiceUtil.getByNifAndGroupId("55555555K", Site.GROUP_ID)).size());
	}

	@Test
	public void testConfigurationStoresTextsAndProposalSlots() throws Exception {
		_configure(
			"maxProposalsByNif=2", "privacyText_es_ES=Acepto", "proposalTitle_1_es_ES=Barrio", "proposalVocabulary_1=" +
				Host.OTHER_VOCABULARY_ID);

		PortletPreferences preferences = Preferences.load("citizenproposalformweb");

		assertEquals("Acepto", preferences.getValue("privacyText_es_ES", null));
		assertEquals("Barrio", preferences.getValue("proposalTitle_1_es_ES", null));
		assertEquals("0", preferences.getValue("proposalVocabulary_0", null));
		assertEquals(String.valueOf(Host.OTHER_VOCABULARY_ID), preferences.getValue("proposalVocabulary_1", null));
		assertEquals("2", preferences.getValue("maxProposalsByNif", null));

		_configure("maxProposalsByNif=-1", "setProposalsNumber=true");
		_submit("nif=66666666Q", "rowIndexes=1", "title1=Square", "description1=Shade", "asssetCategoryId1=101",
			"proposalAssetCategoryId1=201");

		Proposal proposal = _proposals(CitizenLocalServiceUtil.getByNifAndGroupId("66666666Q", Site.GROUP_ID)).get(0);

		assertEquals(Arrays.asList("North"), 
			Prop_CatLocalServiceUtil.getAssetCategoryNamesByProposalId(proposal.getProposalId()));
	}

	/**
	 * The NIF counted is the last nif= among the parameters, or the default 33333333P, the same
	 * one _submit will send.
	 */
	private static void _assertRefused(List<String> errors, String... parameters) throws Exception {
		String nif = "33333333P";

		for (String parameter : parameters) {
			if (parameter.startsWith("nif=")) {
				nif = parameter.substring(4);
			}
		}

		Citizen citizen = CitizenLocalServiceUtil.getByNifAndGroupId(nif, Site.GROUP_ID);
		int count = (citizen == null) ? 0 : _proposals(citizen).size();
		Container.Result result = _submit(parameters);

		assertEquals(errors, result.errors);
		assertNull(result.redirect);
		assertEquals("Bench", result.renderParameters.get("title0")[0]);
		assertEquals(0, result.mails.size());

		citizen = CitizenLocalServiceUtil.getByNifAndGroupId(nif, Site.GROUP_ID);

		assertEquals(count, (citizen == null) ? 0 : _proposals(citizen).size());
	}

	private static void _configure(String... preferences) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("citizenproposalformweb", "config", "cmd=update"));

		for (String preference : preferences) {
			String[] keyValue = preference.split("=", 2);

			// Keys with an underscore, such as privacyText_es_ES, go as they are; any other
			// becomes preferences--key--=value, so minAge=0 is sent as preferences--minAge--=0.
			// split with a limit of 2 keeps any '=' inside the value.
			args.add(keyValue[0].contains("_") ? preference : "preferences--" + keyValue[0] + "--=" + keyValue[1]);
		}

		_container.request(args.toArray(new String[0]));
	}

	private static String _file(String name, int size) throws Exception {
		// TemporaryFolder.newFile fails on a name that already exists, and the class rule keeps
		// one folder for all tests, so each name can be used once.
		File file = _temporaryFolder.newFile(name);

		Files.write(file.toPath(), new byte[size]);

		return file.getPath();
	}

	private static List<Proposal> _proposals(Citizen citizen) {
		List<Proposal> proposals = new ArrayList<Proposal>();

		for (Proposal proposal : ProposalLocalServiceUtil.getByGroupId(Site.GROUP_ID, -1, -1, null)) {
			if (proposal.getCitizenId() == citizen.getCitizenId()) {
				proposals.add(proposal);
			}
		}

		return proposals;
	}

	/**
	 * Submits the form with one valid proposal row; the parameters given replace the defaults.
	 */
	private static Container.Result _submit(String... parameters) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(
			"citizenproposalformweb", "action", "updateCitizenProposalAction", "name=Ana", "surname=Garcia", "nif=33333333P",
			"birthDate=1990-05-01", "email=ana@example.com", "privacy=true", "rowIndexes=0", "title0=Bench",
			"description0=In the square", "asssetCategoryId0=101"));

		for (String parameter : parameters) {
			// The key includes its '=', so only that exact parameter is replaced, and name= with
			// nothing after it swaps the default for an empty value. Each parameter needs an '='.
			String key = parameter.substring(0, parameter.indexOf('=') + 1);

			args.removeIf(arg -> arg.startsWith(key));
			args.add(parameter);
		}

		return _container.request(args.toArray(new String[0]));
	}

	@ClassRule
	public static final TemporaryFolder _temporaryFolder = new TemporaryFolder();

	private static long _callId;
	private static Container _container;
	private static String _pdf;

}
