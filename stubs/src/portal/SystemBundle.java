package portal;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Liferay Portal stand-in: the OSGi framework (an embedded Felix) whose system bundle holds the
 * services that the portal's Snapshot facades look up. Ordered before the portal API's own
 * provider.
 */
public class SystemBundle implements SystemBundleProvider {

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	@Override
	public int order() {
		return 1;
	}

	private static final Framework _framework;

	static {
		Map<String, String> configuration = new HashMap<String, String>();

		configuration.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

		_framework = new FrameworkFactory().newFramework(configuration);

		try {
			_framework.start();
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

}
