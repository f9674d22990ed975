package portal;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Proposal;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.web.util.ADTUtil;

import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.template.TemplateHandler;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;

/**
 * Liferay Portal stand-in: the start command (stubs/portal). It plays the portal's part for one
 * request per call and prints what came back:
 *
 *   PORTLET action NAME key=value ... file:PARAM=PATH header:NAME=VALUE
 *   PORTLET resource [ID] key=value ...   (ID captcha: the portal's captcha image)
 *   PORTLET config key=value ...
 *   panel          the site administration apps each seeded user is shown
 *   template PORTLET proposalId=ID   the display template handler and its context objects
 *   dump TABLE     the rows of a table of the portal database
 *   reset          empties target/portal
 *
 * The administration portlet and the configurations run as the company administrator, the public
 * portlets as the guest user.
 */
public class Main {

	public static void main(String[] args) {
		int status = 0;

		try {
			_main(args);
		}
		catch (Throwable throwable) {
			throwable.printStackTrace();

			status = 1;
		}

		System.exit(status);
	}

	private static void _main(String[] args) throws Exception {
		File directory = new File("target/portal");

		if (args.length == 0) {
			System.out.println("usage: stubs/portal PORTLET action|resource|config [NAME] key=value ... | panel | dump TABLE | reset");

			return;
		}

		Container container = args[0].equals("reset") ? Host.startClean(directory) : Host.start(directory);

		if (args[0].equals("reset")) {
			System.out.println("reset: " + directory);
		}
		else if (args[0].equals("dump")) {
			_dump(args[1]);
		}
		else if (args[0].equals("panel")) {
			for (long userId : new long[] {Site.ADMIN_USER_ID, Site.GUEST_USER_ID}) {
				for (PanelApp panelApp : container.getServices(PanelApp.class)) {
					System.out.println(
						Host.site.getUser(userId).getFullName() + ": " + panelApp.getPortletId() + " " +
							(panelApp.isShow(
								Host.site.getPermissionChecker(userId), Host.site.getGroup(Site.GROUP_ID)) ?
									"shown" : "hidden"));
				}
			}
		}
		else if (args[0].equals("template")) {
			_template(container, args[1], Long.parseLong(args[2].substring(args[2].indexOf('=') + 1)));
		}
		else {
			_request(container, args);
		}

		Host.stop();
	}

	/**
	 * The display template engine's part: the template handler deployed for the portlet, and what
	 * the module's context objects give a template for the proposal.
	 */
	private static void _template(Container container, String portletName, long proposalId) throws Exception {
		TemplateHandler templateHandler = container.getService(
			TemplateHandler.class, "(javax.portlet.name=" + portletName + ")");
		Locale locale = LocaleUtil.fromLanguageId("es_ES");

		System.out.println(
			"template handler: " + templateHandler.getName(locale) + ", class " + templateHandler.getClassName() +
				", resource " + templateHandler.getResourceName());

		ADTUtil adtUtil = (ADTUtil)ADTUtil.getContextObjects().get("ADTUtil");
		Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
		String namespace = "_" + portletName + "_";

		System.out.println(
			"like button: " +
				adtUtil.getLikeBtn(proposalId, proposal.getTitle(locale), LanguageUtil.get(locale, "like"), namespace));
		System.out.println(
			"vote button: " +
				adtUtil.getVoteBtn(
					proposalId, proposal.getTechnicianTitle(locale), GetterUtil.getString(proposal.getTechnicianAmount()),
					LanguageUtil.get(locale, "vote"), namespace));

		for (DocumentEntry documentEntry : ADTUtil.getProposalDocumentEntries(proposalId)) {
			System.out.println(
				"document: " + documentEntry.getName() + " (documentEntryId " + documentEntry.getDocumentEntryId() +
					")");
		}
	}

	private static void _dump(String table) throws Exception {
		try (Connection connection = DataAccess.getConnection();
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery("select * from " + table.replaceAll("[^A-Za-z_]", ""))) {

			ResultSetMetaData metaData = resultSet.getMetaData();

			while (resultSet.next()) {
				StringBuilder sb = new StringBuilder();

				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					sb.append((i > 1) ? ", " : "").append(metaData.getColumnName(i)).append("=").append(
						resultSet.getString(i));
				}

				System.out.println(sb);
			}
		}
	}

	private static void _request(Container container, String[] args) throws Exception {
		Container.Result result = container.request(args);

		System.out.println("session errors: " + (result.errors.isEmpty() ? "none" : result.errors));

		if (result.redirect != null) {
			System.out.println("redirect: " + result.redirect);
		}

		for (Map.Entry<String, String[]> entry : result.renderParameters.entrySet()) {
			System.out.println("render parameter: " + entry.getKey() + "=" + String.join(",", entry.getValue()));
		}

		if (result.content.length > 0) {
			String type = String.valueOf(result.contentType);
			String fileName = "response." + type.replaceAll(".*/|;.*", "");

			if (result.contentDisposition != null) {
				fileName = result.contentDisposition.replaceAll(".*filename=\"?|\"", "");
			}

			File file = new File("target/portal", fileName);

			Files.write(file.toPath(), result.content);

			System.out.println(
				"written: " + type + ", " + result.content.length + " bytes, " +
					((result.contentDisposition == null) ? "" : result.contentDisposition + ", ") + "saved to " + file);

			if (type.startsWith("text/") || type.contains("json")) {
				System.out.println(result.content());
			}
		}

		for (String mail : result.mails) {
			System.out.println("mail sent:\n" + mail);
		}
	}

}
