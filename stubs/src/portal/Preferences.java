/*
 * Keeps each portlet's preferences in the PortletPreferenceValue table, one row per value with its
 * position, and loads each portlet's set at most once until clearCache empties the cache.
 */
package portal;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletPreferences;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

/**
 * Liferay Portal stand-in: each portlet's preferences, one set per portlet of the site, kept in the
 * portal database's PortletPreferenceValue table when stored. Also the preference services that
 * hand them out: a portlet's own, the setup a configuration edits (portletResource), and those
 * looked up by owner.
 */
public class Preferences extends MockPortletPreferences {

	/**
	 * Within a request, each portlet's preferences are loaded once.
	 */
	public static Preferences load(String portletId) {
		Preferences preferences = _cache.get(portletId);

		if (preferences != null) {
			return preferences;
		}

		preferences = new Preferences(portletId);

		_cache.put(portletId, preferences);

		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(
				"select name, value from PortletPreferenceValue where portletId = ? order by name, position")) {

			preparedStatement.setString(1, portletId);

			try (ResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					String name = resultSet.getString(1);
					List<String> values = new ArrayList<String>();

					for (String value : preferences.getValues(name, new String[0])) {
						values.add(value);
					}

					values.add(resultSet.getString(2));

					preferences.setValues(name, values.toArray(new String[0]));
				}
			}
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}

		return preferences;
	}

	@Override
	public void store() throws IOException {
		try (Connection connection = DataAccess.getConnection()) {
			try (PreparedStatement preparedStatement = connection.prepareStatement(
					"delete from PortletPreferenceValue where portletId = ?")) {

				preparedStatement.setString(1, _portletId);
				preparedStatement.executeUpdate();
			}

			for (Map.Entry<String, String[]> entry : getMap().entrySet()) {
				String[] values = entry.getValue();

				for (int i = 0; i < values.length; i++) {
					try (PreparedStatement preparedStatement = connection.prepareStatement(
							"insert into PortletPreferenceValue (portletId, name, position, value) values (?, ?, ?, ?)")) {

						preparedStatement.setString(1, _portletId);
						preparedStatement.setString(2, entry.getKey());
						preparedStatement.setInt(3, i);
						preparedStatement.setString(4, values[i]);
						preparedStatement.executeUpdate();
					}
				}
			}
		}
		catch (SQLException sqlException) {
			throw new IOException(sqlException);
		}
	}

	/**
	 * The preference services.
	 */
	public static class Service {

		public PortletPreferences getPortletSetup(PortletRequest portletRequest, String portletResource) {
			return load(portletResource);
		}

		/**
		 * Unlike Liferay, which keys preferences by owner, owner type and layout, this stub
		 * ignores companyId, ownerId, ownerType and plid, so every owner of a portlet gets one
		 * shared set.
		 */
		public PortletPreferences getPreferences(
			long companyId, long ownerId, int ownerType, long plid, String portletId) {

			return load(portletId);
		}

	}

	public static void clearCache() {
		_cache.clear();
	}

	private Preferences(String portletId) {
		_portletId = portletId;
	}

	private static final Map<String, Preferences> _cache = new HashMap<String, Preferences>();

	private final String _portletId;

}
