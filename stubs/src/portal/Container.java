/*
 * Activates the module's components in passes: each pass activates every remaining component whose
 * references all find a service, passes repeat until one activates nothing, and what is left is
 * only printed to standard error. Unlike OSGi Declarative Services, an optional reference also has
 * to be met, and each reference receives just the first matching service even when it could take
 * several. Each request fills new portlet and HTTP sessions from session.ser in the given
 * directory and writes them back afterwards, so session data lives on from one request to the
 * next.
 */
package portal;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.LocaleThreadLocal;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletConfig;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletSession;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.portlet.ActionRequest;
import javax.portlet.GenericPortlet;
import javax.portlet.Portlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Liferay Portal stand-in: deploys the module's components as the OSGi container would. It reads
 * their descriptions (OSGI-INF/*.xml), creates each one, registers its services with its
 * properties, fills its references from the registry (target filters included) and initialises
 * each portlet with its init parameters and its resource bundle. Each portlet is also registered as
 * the portal's Portlet model under its javax.portlet.name.
 */
public class Container {

	public Container(BundleContext bundleContext, File classesDirectory, File directory) throws Exception {
		_bundleContext = bundleContext;
		_directory = directory;

		List<Element> components = new ArrayList<Element>();

		for (File file : new File(classesDirectory, "OSGI-INF").listFiles()) {
			components.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		}

		for (boolean progress = true; progress;) {
			progress = false;

			for (Element component : new ArrayList<Element>(components)) {
				if (_satisfied(component)) {
					_activate(component);
					components.remove(component);
					progress = true;
				}
			}
		}

		for (Element component : components) {
			System.err.println("Unsatisfied component " + component.getAttribute("name"));
		}
	}

	/**
	 * What came back from a request.
	 */
	public static class Result {

		public String content() {
			return new String(content, StandardCharsets.UTF_8);
		}

		public byte[] content = new byte[0];
		public String contentDisposition;
		public String contentType;
		public List<String> errors = new ArrayList<String>();
		public List<String> mails = new ArrayList<String>();
		public String redirect;
		public Map<String, String[]> renderParameters = new LinkedHashMap<String, String[]>();

	}

	/**
	 * Passes one request, given as the start command's arguments: PORTLET action|resource|config
	 * [NAME] key=value ... file:PARAM=PATH header:NAME=VALUE. The administration portlet and the
	 * configurations run as the company administrator, the public portlets as the guest user.
	 */
	public Result request(String... args) throws Exception {
		String portletName = args[0];
		String kind = args[1];
		int first = 2;
		String name = null;

		if ((args.length > 2) && !args[2].contains("=")) {
			name = args[2];
			first = 3;
		}

		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		Map<String, File> files = new LinkedHashMap<String, File>();
		Map<String, String> headers = new LinkedHashMap<String, String>();

		for (String arg : Arrays.copyOfRange(args, first, args.length)) {
			String key = arg.substring(0, arg.indexOf('='));
			String value = arg.substring(arg.indexOf('=') + 1);

			if (key.startsWith("file:")) {
				files.put(key.substring(5), new File(value).getAbsoluteFile());
			}
			else if (key.startsWith("header:")) {
				headers.put(key.substring(7), value);
			}
			else {
				String[] values = parameters.getOrDefault(key, new String[0]);

				values = Arrays.copyOf(values, values.length + 1);
				values[values.length - 1] = value;
				parameters.put(key, values);
			}
		}

		long userId = (portletName.equals("citizenparticipationadminweb") || kind.equals("config")) ?
			Site.ADMIN_USER_ID : Site.GUEST_USER_ID;

		if (kind.equals("resource")) {
			return resource(portletName, name, userId, parameters, headers);
		}

		if (kind.equals("config")) {
			parameters.putIfAbsent("portletResource", new String[] {portletName});
		}

		return action(portletName, name, userId, parameters, files, headers);
	}

	/**
	 * Runs an action (or, with a null name, a configuration action) of the portlet as the user,
	 * with the request's parameters, uploaded files and headers.
	 */
	public Result action(
			String portletName, String actionName, long userId, Map<String, String[]> parameters,
			Map<String, File> files, Map<String, String> headers)
		throws Exception {

		MockActionRequest actionRequest = new MockActionRequest();
		MockActionResponse actionResponse = new MockActionResponse();

		if (actionName != null) {
			actionRequest.addParameter(ActionRequest.ACTION_NAME, actionName);
		}

		Result result = _serve(portletName, userId, parameters, files, headers, actionRequest, portlet -> {
			if (actionName == null) {
				getService(ConfigurationAction.class, "(javax.portlet.name=" + portletName + ")").processAction(
					portlet.getPortletConfig(), actionRequest, actionResponse);
			}
			else {
				portlet.processAction(actionRequest, actionResponse);
			}
		});

		result.redirect = actionResponse.getRedirectedUrl();
		result.renderParameters.putAll(actionResponse.getRenderParameterMap());

		return result;
	}

	/**
	 * Serves a resource of the portlet as the user.
	 */
	public Result resource(
			String portletName, String resourceId, long userId, Map<String, String[]> parameters,
			Map<String, String> headers)
		throws Exception {

		MockResourceRequest resourceRequest = new MockResourceRequest(resourceId);
		MockResourceResponse resourceResponse = new MockResourceResponse();

		// The portal's own captcha servlet serves the image that a portlet's captcha field shows,
		// called with the portlet's id.
		Result result = _serve(
			portletName, userId, parameters, Collections.emptyMap(), headers, resourceRequest,
			portlet -> {
				if ("captcha".equals(resourceId)) {
					Requests.current.httpServletRequest.addParameter("portletId", portletName);
					CaptchaUtil.serveImage(Requests.current.httpServletRequest, Requests.current.httpServletResponse);
				}
				else {
					portlet.serveResource(resourceRequest, resourceResponse);
				}
			});

		MockHttpServletResponse httpServletResponse = Requests.current.httpServletResponse;

		if (resourceResponse.getContentAsByteArray().length > 0) {
			result.content = resourceResponse.getContentAsByteArray();
			result.contentType = resourceResponse.getContentType();
		}
		else {
			result.content = httpServletResponse.getContentAsByteArray();
			result.contentType = httpServletResponse.getContentType();
		}

		result.contentDisposition = httpServletResponse.getHeader("Content-Disposition");

		return result;
	}

	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> clazz, String filter) throws Exception {
		ServiceReference<?>[] serviceReferences = _bundleContext.getServiceReferences(clazz.getName(), filter);

		return (serviceReferences == null) ? null : (T)_bundleContext.getService(serviceReferences[0]);
	}

	public <T> List<T> getServices(Class<T> clazz) throws Exception {
		List<T> services = new ArrayList<T>();

		for (ServiceReference<T> serviceReference : _bundleContext.getServiceReferences(clazz, null)) {
			services.add(_bundleContext.getService(serviceReference));
		}

		return services;
	}

	private interface Call {

		void call(GenericPortlet portlet) throws Exception;

	}

	@SuppressWarnings("unchecked")
	private Result _serve(
			String portletName, long userId, Map<String, String[]> parameters, Map<String, File> files,
			Map<String, String> headers, MockPortletRequest portletRequest, Call call)
		throws Exception {

		Locale siteDefault = LocaleUtil.fromLanguageId(Host.site.getGroup(Site.GROUP_ID).getDefaultLanguageId());

		LocaleThreadLocal.setDefaultLocale(siteDefault);
		LocaleThreadLocal.setSiteDefaultLocale(siteDefault);
		LocaleThreadLocal.setThemeDisplayLocale(siteDefault);

		Requests.current = new Requests.Exchange(portletName, userId, files);
		Preferences.clearCache();
		Host.mail.sent.clear();

		GenericPortlet portlet = (GenericPortlet)getService(Portlet.class, "(javax.portlet.name=" + portletName + ")");
		MockHttpServletRequest httpServletRequest = Requests.current.httpServletRequest;
		ThemeDisplay themeDisplay = Requests.themeDisplay(Host.site);
		MockPortletSession portletSession = new MockPortletSession();
		MockHttpSession httpSession = new MockHttpSession();
		File sessionFile = new File(_directory, "session.ser");

		if (sessionFile.exists()) {
			try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(sessionFile))) {
				_restore((Map<String, Object>)objectInputStream.readObject(), httpSession::setAttribute);
				_restore((Map<String, Object>)objectInputStream.readObject(), portletSession::setAttribute);
			}
		}

		httpServletRequest.setSession(httpSession);
		headers.forEach(httpServletRequest::addHeader);
		httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		parameters.forEach(portletRequest::addParameter);
		parameters.forEach(httpServletRequest::addParameter);
		portletRequest.setSession(portletSession);
		portletRequest.setPreferences(Preferences.load(portletName));
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setAttribute(WebKeys.PORTLET_ID, portletName);
		portletRequest.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, portlet.getPortletConfig());

		call.call(portlet);

		Result result = new Result();

		result.errors.addAll(SessionErrors.keySet(portletRequest));
		result.errors.addAll(SessionErrors.keySet(Requests.current.httpServletRequest));
		Collections.sort(result.errors);
		result.mails.addAll(Host.mail.sent);

		SessionErrors.clear(portletRequest);
		SessionErrors.clear(Requests.current.httpServletRequest);
		SessionMessages.clear(portletRequest);

		sessionFile.getParentFile().mkdirs();

		try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(sessionFile))) {
			objectOutputStream.writeObject(_serializable(httpSession.getAttributeNames(), httpSession::getAttribute));
			objectOutputStream.writeObject(
				_serializable(portletSession.getAttributeNames(), portletSession::getAttribute));
		}

		return result;
	}

	private static void _restore(Map<String, Object> attributes, BiConsumer<String, Object> setter) {
		attributes.forEach(setter);
	}

	private static HashMap<String, Object> _serializable(
		Enumeration<String> names, Function<String, Object> getter) {

		HashMap<String, Object> attributes = new HashMap<String, Object>();

		for (String name : Collections.list(names)) {
			Object value = getter.apply(name);

			// Only Serializable attributes are written, so any other attribute is lost before the
			// next request, unlike a servlet container's in-memory session, which keeps it.
			if (value instanceof Serializable) {
				attributes.put(name, value);
			}
		}

		return attributes;
	}

	private static List<Element> _all(Element element, String tagName) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodeList = element.getElementsByTagName(tagName);

		for (int i = 0; i < nodeList.getLength(); i++) {
			elements.add((Element)nodeList.item(i));
		}

		return elements;
	}

	private static Element _first(Element element, String tagName) {
		return _all(element, tagName).get(0);
	}

	private void _initPortlet(Portlet portlet, Hashtable<String, Object> properties) throws Exception {
		String name = (String)properties.get("javax.portlet.name");
		MockPortletConfig portletConfig = new MockPortletConfig(new MockPortletContext(), name);

		for (String key : properties.keySet()) {
			if (key.startsWith("javax.portlet.init-param.")) {
				portletConfig.addInitParameter(
					key.substring("javax.portlet.init-param.".length()), String.valueOf(properties.get(key)));
			}
		}

		for (Locale locale : Texts.AVAILABLE_LOCALES) {
			portletConfig.setResourceBundle(locale, Texts.getBundle(locale));
		}

		portletConfig.setResourceBundle(LocaleUtil.getDefault(), Texts.getBundle(LocaleUtil.getDefault()));

		portlet.init(StandIn.of(LiferayPortletConfig.class, new Object() {

			public String getPortletId() {
				return name;
			}

		}, portletConfig));

		Hashtable<String, Object> modelProperties = new Hashtable<String, Object>();

		modelProperties.put("javax.portlet.name", name);

		_bundleContext.registerService(
			com.liferay.portal.kernel.model.Portlet.class,
			StandIn.model(
				com.liferay.portal.kernel.model.Portlet.class, Site._values("portletId", name, "portletName", name)),
			modelProperties);
	}

	/**
	 * Creates the component, fills its references, initialises it when it is a portlet and
	 * registers its services.
	 */
	private void _activate(Element component) throws Exception {
		Object instance = Class.forName(
			_first(component, "implementation").getAttribute("class")).getConstructor().newInstance();
		Hashtable<String, Object> properties = _properties(component);
		List<String> services = new ArrayList<String>();

		for (Element reference : _all(component, "reference")) {
			_inject(instance, reference);
		}

		for (Element provide : _all(component, "provide")) {
			services.add(provide.getAttribute("interface"));
		}

		if (services.contains(Portlet.class.getName())) {
			_initPortlet((Portlet)instance, properties);
		}

		if (!services.isEmpty()) {
			_bundleContext.registerService(services.toArray(new String[0]), instance, properties);
		}
	}

	private ServiceReference<?>[] _getServiceReferences(Element reference) throws Exception {
		String target = reference.getAttribute("target");

		return _bundleContext.getServiceReferences(
			reference.getAttribute("interface"), target.isEmpty() ? null : target);
	}

	private void _inject(Object instance, Element reference) throws Exception {
		Object service = _bundleContext.getService(_getServiceReferences(reference)[0]);

		if (reference.hasAttribute("field")) {
			Field field = instance.getClass().getDeclaredField(reference.getAttribute("field"));

			field.setAccessible(true);
			field.set(instance, service);
		}
		else {
			// Every declared method named as the bind is invoked with the service, whatever its
			// parameters, and superclass methods are never found; Declarative Services instead
			// picks one bind method by its signature and searches superclasses too.
			for (Method method : instance.getClass().getDeclaredMethods()) {
				if (method.getName().equals(reference.getAttribute("bind"))) {
					method.setAccessible(true);
					method.invoke(instance, service);
				}
			}
		}
	}

	private boolean _satisfied(Element component) throws Exception {
		for (Element reference : _all(component, "reference")) {
			if (_getServiceReferences(reference) == null) {
				return false;
			}
		}

		return true;
	}

	private static Hashtable<String, Object> _properties(Element component) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();

		for (Element property : _all(component, "property")) {
			String type = property.getAttribute("type");
			String value = property.hasAttribute("value") ? property.getAttribute("value") :
				property.getTextContent().trim();

			// Only the Integer type is converted; other declared types such as Long or Boolean
			// stay strings, and a body of several lines stays one trimmed string, where
			// Declarative Services converts each type and makes an array of the lines.
			properties.put(property.getAttribute("name"), type.equals("Integer") ? (Object)Integer.valueOf(value) : value);
		}

		return properties;
	}

	private final BundleContext _bundleContext;
	private final File _directory;

}
