package portal;

import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Liferay Portal stand-in: sets the portal services the module calls, once per JVM, over the
 * portal database at the given HSQLDB URL, and seeds the host's data.
 */
public class Host {

	public static synchronized void start(String databaseURL) {
		if (_started) {
			return;
		}

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl(databaseURL);
		dataSource.setUser("SA");

		InfrastructureUtil.setDataSource(dataSource);

		CounterLocalServiceUtil.setService(StandIn.of(CounterLocalService.class, new Counter()));

		AssetCategories assetCategories = new AssetCategories();

		assetCategories.add(VOCABULARY_ID, 101, "Parks");
		assetCategories.add(VOCABULARY_ID, 102, "Traffic");
		assetCategories.add(VOCABULARY_ID, 103, "Culture");
		assetCategories.add(OTHER_VOCABULARY_ID, 201, "North");
		assetCategories.add(OTHER_VOCABULARY_ID, 202, "South");

		AssetCategoryLocalServiceUtil.setService(StandIn.of(AssetCategoryLocalService.class, assetCategories));

		_started = true;
	}

	public static final long OTHER_VOCABULARY_ID = 200;

	public static final long VOCABULARY_ID = 100;

	private static boolean _started;

}
