package portal;

import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.captcha.provider.CaptchaProvider;
import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.service.DLFileEntryLocalService;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.expando.kernel.model.ExpandoBridge;
import com.liferay.exportimport.kernel.staging.permission.StagingPermission;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.mail.kernel.service.MailService;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.module.util.SystemBundleUtil;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepository;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.service.ClassNameLocalService;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalService;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalService;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.service.RoleLocalService;
import com.liferay.portal.kernel.service.RoleLocalServiceUtil;
import com.liferay.portal.kernel.util.File;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParser;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.MimeTypes;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PrefsProps;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;

import org.hsqldb.jdbc.JDBCDataSource;

import org.osgi.framework.BundleContext;

/**
 * Liferay Portal stand-in: sets the portal services the module calls, once per JVM, over a folder
 * that keeps the portal database (HSQLDB), the stored files and the sent mail; seeds the site and
 * the asset vocabularies; and deploys the module's components.
 */
public class Host {

	/**
	 * Starts over an emptied folder, unless the host runs already.
	 */
	public static synchronized Container startClean(java.io.File directory) throws Exception {
		if ((_container == null) && directory.exists()) {
			Files.walk(directory.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(
				java.io.File::delete);
		}

		return start(directory);
	}

	public static synchronized Container start(java.io.File directory) throws Exception {
		if (_container != null) {
			return _container;
		}

		Properties properties = new Properties();

		properties.setProperty("dl.file.max.size", "3145728");
		properties.setProperty("admin.email.from.address", "noreply@participa.example");

		// Only the two keys set above have values. Any other key gives null, and 0 from getLong,
		// where Liferay falls back to portal.properties and its defaults.
		Object props = new Object() {

			public String get(String key) {
				return properties.getProperty(key);
			}

			public long getLong(String key) {
				return GetterUtil.getLong(properties.getProperty(key));
			}

			// The company id is ignored, so company-level preferences never override the property
			// as they can in Liferay.
			public String getString(long companyId, String key) {
				return properties.getProperty(key);
			}

		};

		PropsUtil.setProps(StandIn.of(Props.class, props));
		new PrefsPropsUtil().setPrefsProps(StandIn.of(PrefsProps.class, props));

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:file:" + new java.io.File(directory, "db/portal") + ";shutdown=true");
		dataSource.setUser("SA");

		InfrastructureUtil.setDataSource(dataSource);
		PortalClassLoaderUtil.setClassLoader(Host.class.getClassLoader());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Census.class.getName());
		Census.seed();

		// One connection stays open, so the database is not closed and reopened for each statement.
		_connection = dataSource.getConnection();

		try (Statement statement = _connection.createStatement()) {
			statement.execute(
				"create table if not exists Counter (name VARCHAR(150) not null primary key, currentId BIGINT)");
			statement.execute(
				"create table if not exists DLFolder (folderId BIGINT not null primary key, groupId BIGINT, " +
					"parentFolderId BIGINT, name VARCHAR(255))");
			statement.execute(
				"create table if not exists DLFileEntry (fileEntryId BIGINT not null primary key, groupId BIGINT, " +
					"folderId BIGINT, fileName VARCHAR(255), mimeType VARCHAR(255))");
			statement.execute(
				"create table if not exists PortletPreferenceValue (portletId VARCHAR(200), name VARCHAR(255), " +
					"position INTEGER, value VARCHAR(4000))");
		}

		Site site = new Site();
		Texts.Language language = new Texts.Language();
		Documents documents = new Documents(directory);
		Requests.Portal portal = new Requests.Portal();
		Preferences.Service preferences = new Preferences.Service();

		mail = new Mail(directory);
		Host.site = site;

		new PortalUtil().setPortal(StandIn.of(Portal.class, portal, site));
		new LanguageUtil().setLanguage(StandIn.of(Language.class, language));
		new LocalizationUtil().setLocalization(StandIn.of(Localization.class, new Texts.Localization()));
		new JSONFactoryUtil().setJSONFactory(StandIn.of(JSONFactory.class, new Texts.JSONFactory()));
		new FileUtil().setFile(StandIn.of(File.class, documents));
		new MailServiceUtil().setService(StandIn.of(MailService.class, mail));
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
			StandIn.of(PortletPreferencesFactory.class, preferences));
		new PortletURLFactoryUtil().setPortletURLFactory(
			StandIn.of(PortletURLFactory.class, new Requests.URLFactory()));
		new ResourceActionsUtil().setResourceActions(StandIn.of(ResourceActions.class, new Object() {

			// No default actions are given for groups or guests, where Liferay returns those
			// declared in the model's resource actions.
			public List<String> getModelResourceGroupDefaultActions(String name) {
				return Collections.emptyList();
			}

			public List<String> getModelResourceGuestDefaultActions(String name) {
				return Collections.emptyList();
			}

		}));

		CounterLocalServiceUtil.setService(StandIn.of(CounterLocalService.class, new Counter()));
		ClassNameLocalServiceUtil.setService(StandIn.of(ClassNameLocalService.class, site));
		GroupLocalServiceUtil.setService(StandIn.of(GroupLocalService.class, site));
		LayoutLocalServiceUtil.setService(StandIn.of(LayoutLocalService.class, site));
		RoleLocalServiceUtil.setService(StandIn.of(RoleLocalService.class, site));
		PortletPreferencesLocalServiceUtil.setService(StandIn.of(PortletPreferencesLocalService.class, preferences));
		DLFileEntryLocalServiceUtil.setService(StandIn.of(DLFileEntryLocalService.class, documents));
		PortletLocalServiceUtil.setService(StandIn.of(PortletLocalService.class, new Object() {

			// The company id is ignored; the portlet is the container's service registered under
			// that javax.portlet.name.
			public com.liferay.portal.kernel.model.Portlet getPortletById(long companyId, String portletId)
				throws Exception {

				return _container.getService(
					com.liferay.portal.kernel.model.Portlet.class, "(javax.portlet.name=" + portletId + ")");
			}

		}));

		AssetCategories assetCategories = new AssetCategories();

		assetCategories.add(VOCABULARY_ID, 101, "Parks");
		assetCategories.add(VOCABULARY_ID, 102, "Traffic");
		assetCategories.add(VOCABULARY_ID, 103, "Culture");
		assetCategories.add(OTHER_VOCABULARY_ID, 201, "North");
		assetCategories.add(OTHER_VOCABULARY_ID, 202, "South");

		AssetCategoryLocalServiceUtil.setService(StandIn.of(AssetCategoryLocalService.class, assetCategories));

		BundleContext bundleContext = SystemBundleUtil.getBundleContext();

		bundleContext.registerService(Portal.class, PortalUtil.getPortal(), null);
		bundleContext.registerService(StagingPermission.class, StandIn.of(StagingPermission.class, new Object() {

			public Boolean hasPermission(
				PermissionChecker permissionChecker, Group group, String className, long classPK, String portletId,
				String actionId) {

				return null;
			}

		}), null);
		bundleContext.registerService(HtmlParser.class, StandIn.of(HtmlParser.class, new Texts.HtmlParser()), null);
		bundleContext.registerService(MimeTypes.class, StandIn.of(MimeTypes.class, documents), null);
		bundleContext.registerService(
			PortletFileRepository.class, StandIn.of(PortletFileRepository.class, documents), null);
		com.liferay.portal.kernel.captcha.Captcha captcha = StandIn.of(
			com.liferay.portal.kernel.captcha.Captcha.class, new Captcha());

		bundleContext.registerService(CaptchaProvider.class, StandIn.of(CaptchaProvider.class, new Object() {

			public com.liferay.portal.kernel.captcha.Captcha getCaptcha() {
				return captcha;
			}

		}), null);
		bundleContext.registerService(ExpandoBridgeFactory.class, StandIn.of(ExpandoBridgeFactory.class, new Object() {

			// Every class gets a bridge backed by an empty map, so it holds no custom attributes,
			// unlike Liferay's bridge over the class's expando columns.
			public ExpandoBridge getExpandoBridge(long companyId, String className) {
				return StandIn.model(ExpandoBridge.class, Collections.emptyMap());
			}

		}), null);

		_container = new Container(bundleContext, new java.io.File("target/classes"), directory);

		return _container;
	}

	/**
	 * Closes the portal database.
	 */
	public static void stop() throws Exception {
		try (Statement statement = _connection.createStatement()) {
			statement.execute("shutdown");
		}
	}

	public static final long OTHER_VOCABULARY_ID = 200;

	public static final long VOCABULARY_ID = 100;

	public static Mail mail;

	public static Site site;

	private static Connection _connection;
	private static Container _container;

}
