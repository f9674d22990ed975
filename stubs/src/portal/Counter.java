package portal;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Liferay Portal stand-in: the counter service. Each name's last id is kept in the portal
 * database's Counter table, which the host creates.
 */
public class Counter {

	/**
	 * Each call reads and writes the Counter table for one step, unlike Liferay, which reserves
	 * ids in blocks and hands them out from memory.
	 */
	public synchronized long increment(String name) throws SQLException {
		try (Connection connection = DataAccess.getConnection()) {
			long currentId = 0;

			try (PreparedStatement preparedStatement = connection.prepareStatement(
					"select currentId from Counter where name = ?")) {

				preparedStatement.setString(1, name);

				try (ResultSet resultSet = preparedStatement.executeQuery()) {
					if (resultSet.next()) {
						currentId = resultSet.getLong(1);
					}
				}
			}

			String sql = (currentId == 0) ? "insert into Counter (currentId, name) values (?, ?)" :
				"update Counter set currentId = ? where name = ?";

			try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
				preparedStatement.setLong(1, currentId + 1);
				preparedStatement.setString(2, name);
				preparedStatement.executeUpdate();
			}

			return currentId + 1;
		}
	}

}
