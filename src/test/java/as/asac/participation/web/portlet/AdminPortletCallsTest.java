/*
 * Sends the admin portlet's call actions through a container started from a clean portal
 * directory, passing request parameters as "name=value" strings. Results are checked through the
 * errors and render parameters of the returned Container.Result and by fetching the Call again
 * through CallLocalServiceUtil. addCall lets other tests create a call the same way and get its
 * id.
 */
package as.asac.participation.web.portlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import as.asac.participation.model.Call;
import as.asac.participation.service.CallLocalServiceUtil;
import as.asac.participation.web.util.PathUtil;

import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import portal.Container;
import portal.Host;
import portal.Site;

public class AdminPortletCallsTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		_container = Host.startClean(new File("target/test-portal"));
	}

	/**
	 * The panel app is shown to the site's admin user and hidden from the guest user for the same
	 * group.
	 */
	@Test
	public void testPanelAppShownToCompanyAdminOnly() throws Exception {
		PanelApp panelApp = _container.getService(PanelApp.class, null);

		assertEquals("citizenparticipationadminweb", panelApp.getPortletId());
		assertEquals(true, panelApp.isShow(
			Host.site.getPermissionChecker(Site.ADMIN_USER_ID), GroupLocalServiceUtil.getGroup(Site.GROUP_ID)));
		assertEquals(false, panelApp.isShow(
			Host.site.getPermissionChecker(Site.GUEST_USER_ID), GroupLocalServiceUtil.getGroup(Site.GROUP_ID)));
	}

	@Test
	public void testUpdateCallAddsUpdatesAndRemoves() throws Exception {
		long callId = addCall(_container, "Parks", 10);
		Call call = CallLocalServiceUtil.fetchCall(callId);

		assertEquals(2026, call.getYear());
		assertEquals(10, call.getStatusProposalDefault());
		assertEquals(Site.GROUP_ID, call.getGroupId());

		// With a callId the action changes the existing call instead of adding one, and the group
		// stays the site group.
		Container.Result result = _container.request(
			"citizenparticipationadminweb", "action", "updateCallAction", "callId=" + callId, "name=Streets",
			"year=2027", "statusProposalDefault=12");

		assertEquals(Arrays.asList(), result.errors);

		call = CallLocalServiceUtil.fetchCall(callId);

		assertEquals("Streets", call.getName());
		assertEquals(12, call.getStatusProposalDefault());
		assertEquals(Site.GROUP_ID, call.getGroupId());

		_container.request("citizenparticipationadminweb", "action", "removeCallAction", "callId=" + callId);

		assertNull(CallLocalServiceUtil.fetchCall(callId));
	}

	/**
	 * Only the id and an empty name are sent, so both the name and the year errors come back in
	 * this order.
	 */
	@Test
	public void testUpdateCallRefusesMissingNameOrYear() throws Exception {
		long callId = addCall(_container, "Kept", 1);

		Container.Result result = _container.request(
			"citizenparticipationadminweb", "action", "updateCallAction", "callId=" + callId, "name=");

		assertEquals(Arrays.asList("error-name", "error-year"), result.errors);
		// The render parameters reopen the call edit page for the same call, and the stored name
		// stays "Kept".
		assertArrayEquals(new String[] {PathUtil.ADMIN_CALL_EDIT_JSP}, result.renderParameters.get("mvcPath"));
		assertArrayEquals(new String[] {String.valueOf(callId)}, result.renderParameters.get("callId"));
		assertEquals("Kept", CallLocalServiceUtil.fetchCall(callId).getName());
	}

	/**
	 * Adds a call of 2026 through the admin portlet and returns its id.
	 */
	static long addCall(Container container, String name, int statusProposalDefault) throws Exception {
		container.request(
			"citizenparticipationadminweb", "action", "updateCallAction", "name=" + name, "year=2026",
			"statusProposalDefault=" + statusProposalDefault, "assetVocabularyId=" + Host.VOCABULARY_ID,
			"sender=true", "emailSender=calls@participa.example", "emailSenderName=Participa");

		// Takes the last call of the site group as the new one; if the request stored nothing,
		// this returns an earlier call, or throws IndexOutOfBoundsException when the group has
		// none.
		List<Call> calls = CallLocalServiceUtil.getByGroupId(Site.GROUP_ID, -1, -1, null);

		return calls.get(calls.size() - 1).getCallId();
	}

	private static Container _container;

}
