/*
 * Serves the portal utilities from the static current exchange, so a request's Exchange must be
 * set before any of these calls; page URLs are built from fixed values.
 */
package portal;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.HttpComponentsUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Liferay Portal stand-in: the portal utilities over the request being served (its HTTP request
 * and response, its uploaded files, its user), the theme display of the site's page, and portlet
 * URLs in the portal's form (/web/SITE/PAGE?p_p_id=PORTLET&amp;_PORTLET_name=value).
 */
public class Requests {

	public static final String PORTAL_URL = "http://localhost:8080";

	/**
	 * The request being served.
	 */
	public static class Exchange {

		public Exchange(String portletName, long userId, Map<String, File> files) {
			this.portletName = portletName;
			this.userId = userId;
			this.files = files;

			httpServletRequest.setRemoteAddr("127.0.0.1");
		}

		public final Map<String, File> files;
		public final MockHttpServletRequest httpServletRequest = new MockHttpServletRequest("POST", "/");
		public final MockHttpServletResponse httpServletResponse = new MockHttpServletResponse();
		public final String portletName;
		public final long userId;

	}

	public static Exchange current;

	public static ThemeDisplay themeDisplay(Site site) throws PortalException {
		ThemeDisplay themeDisplay = new ThemeDisplay();
		User user = Host.site.getUser(current.userId);

		themeDisplay.setCompany(site.getCompany());
		themeDisplay.setUser(user);
		themeDisplay.setSignedIn(!user.isGuestUser());
		themeDisplay.setPermissionChecker(site.getPermissionChecker(current.userId));
		themeDisplay.setLocale(LocaleUtil.fromLanguageId("es_ES"));
		themeDisplay.setTimeZone(TimeZone.getTimeZone("UTC"));
		themeDisplay.setScopeGroupId(Site.GROUP_ID);
		themeDisplay.setSiteGroupId(Site.GROUP_ID);
		themeDisplay.setPlid(Site.PLID);
		themeDisplay.setLayout(LayoutLocalServiceUtil.fetchLayout(Site.PLID));
		themeDisplay.setPortalURL(PORTAL_URL);
		themeDisplay.setLayoutSetLogo("/image/layout_set_logo?img_id=1");

		return themeDisplay;
	}

	/**
	 * The Portal service.
	 */
	public static class Portal {

		public HttpServletRequest getHttpServletRequest(PortletRequest portletRequest) {
			return current.httpServletRequest;
		}

		public HttpServletResponse getHttpServletResponse(PortletResponse portletResponse) {
			return current.httpServletResponse;
		}

		/**
		 * Returns its argument as given, whereas Liferay's Portal unwraps the request to the
		 * original servlet request.
		 */
		public HttpServletRequest getOriginalServletRequest(HttpServletRequest httpServletRequest) {
			return httpServletRequest;
		}

		public LiferayPortletRequest getLiferayPortletRequest(PortletRequest portletRequest) {
			return StandIn.of(LiferayPortletRequest.class, new Object() {

				public String getPortletName() {
					return current.portletName;
				}

				public long getPlid() {
					return Site.PLID;
				}

			}, portletRequest);
		}

		/**
		 * The action request's parameters and attributes, with the uploaded files.
		 */
		public UploadPortletRequest getUploadPortletRequest(PortletRequest portletRequest) {
			return StandIn.of(UploadPortletRequest.class, new Object() {

				public File getFile(String name) {
					return current.files.get(name);
				}

				public String getFileName(String name) {
					File file = current.files.get(name);

					return (file == null) ? null : file.getName();
				}

			}, portletRequest);
		}

		/**
		 * Copies the request's parameters that the action has not set as render parameters, unless
		 * it redirected.
		 */
		@SuppressWarnings("deprecation")
		public void copyRequestParameters(ActionRequest actionRequest, ActionResponse actionResponse) {
			if (((MockActionResponse)actionResponse).getRedirectedUrl() != null) {
				return;
			}

			for (Map.Entry<String, String[]> entry : actionRequest.getParameterMap().entrySet()) {
				if (!actionResponse.getRenderParameterMap().containsKey(entry.getKey())) {
					actionResponse.setRenderParameter(entry.getKey(), entry.getValue());
				}
			}
		}

		public String getLayoutFriendlyURL(Layout layout, ThemeDisplay themeDisplay) {
			Group group = Host.site.getGroup(layout.getGroupId());

			return themeDisplay.getPortalURL() + "/web" + group.getFriendlyURL() + layout.getFriendlyURL();
		}

		public String getSiteAdminURL(ThemeDisplay themeDisplay, String ppid, Map<String, String[]> params) {
			String url = themeDisplay.getPortalURL() + "/group" + themeDisplay.getScopeGroup().getFriendlyURL() +
				"/~/control_panel/manage?p_p_id=" + ppid;

			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				for (String value : entry.getValue()) {
					url = HttpComponentsUtil.addParameter(url, entry.getKey(), value);
				}
			}

			return url;
		}

		public String[] stripURLAnchor(String url, String separator) {
			int index = url.indexOf(separator);

			return (index < 0) ? new String[] {url, ""} :
				new String[] {url.substring(0, index), url.substring(index)};
		}

		public String getPortletId(PortletRequest portletRequest) {
			return current.portletName;
		}

		public String getPortletTitle(String portletId, Locale locale) {
			return new Texts.Language().get(locale, "javax.portlet.title." + portletId);
		}

		/**
		 * Returns the URL unchanged, whereas Liferay's Portal checks a redirect against the
		 * allowed hosts and may return null.
		 */
		public String escapeRedirect(String url) {
			return url;
		}

		public String getPathFriendlyURLPrivateGroup() {
			return "/group";
		}

		public String getPathFriendlyURLPrivateUser() {
			return "/user";
		}

		public String getPathFriendlyURLPublic() {
			return "/web";
		}

		public String getPathMain() {
			return "/c";
		}

		/**
		 * The request is ignored: every caller gets the fixed PORTAL_URL.
		 */
		public String getPortalURL(Object request) {
			return PORTAL_URL;
		}

		/**
		 * The request is ignored, unlike Liferay's Portal, which gives the URL the request was
		 * made to; here it is always the proposals page.
		 */
		public String getCurrentURL(Object request) {
			return getLayoutURL(null);
		}

		/**
		 * Ignores the theme display and always returns the proposals page of the participa site,
		 * whatever the layout.
		 */
		public String getLayoutURL(ThemeDisplay themeDisplay) {
			return PORTAL_URL + "/web/participa/proposals";
		}

		public String getLayoutFullURL(ThemeDisplay themeDisplay) {
			return getLayoutURL(themeDisplay);
		}

	}

	/**
	 * The portlet URL factory.
	 */
	public static class URLFactory {

		public LiferayPortletURL create(PortletRequest portletRequest, String portletId, long plid, String lifecycle) {
			return StandIn.of(LiferayPortletURL.class, new URL(portletId, plid, lifecycle));
		}

	}

	public static class URL {

		public URL(String portletId, long plid, String lifecycle) {
			_portletId = portletId;
			_plid = plid;
			_lifecycle = lifecycle;
		}

		public void setParameter(String name, String value) {
			_parameters.put(name, new String[] {value});
		}

		@Override
		public String toString() {
			Layout layout = LayoutLocalServiceUtil.fetchLayout(_plid);
			String url = PORTAL_URL + "/web" + Host.site.getGroup(layout.getGroupId()).getFriendlyURL() +
				layout.getFriendlyURL() + "?p_p_id=" + _portletId + "&p_p_lifecycle=" +
					(_lifecycle.equals(PortletRequest.ACTION_PHASE) ? 1 :
						_lifecycle.equals(PortletRequest.RESOURCE_PHASE) ? 2 : 0);

			for (Map.Entry<String, String[]> entry : _parameters.entrySet()) {
				for (String value : entry.getValue()) {
					url = HttpComponentsUtil.addParameter(url, "_" + _portletId + "_" + entry.getKey(), value);
				}
			}

			return url;
		}

		private final String _lifecycle;
		private final Map<String, String[]> _parameters = new LinkedHashMap<String, String[]>();
		private final long _plid;
		private final String _portletId;

	}

}
