package portal;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Stand-in for the application server's JNDI and the external census database it names: the
 * initial context binds java:comp/env/jdbc/census to an HSQLDB database seeded with a CENSUS table
 * of NIF, BIRTHDATE (dd/MM/yyyy), DISTRICT and GENDER. For example, the query
 * SELECT COUNT(*) FROM CENSUS WHERE NIF = ? AND BIRTHDATE = ? counts a citizen of the census.
 */
public class Census implements InitialContextFactory {

	public static final String NAME = "java:comp/env/jdbc/census";

	public static void seed() throws Exception {
		_dataSource.setUrl("jdbc:hsqldb:mem:census");
		_dataSource.setUser("SA");

		try (Connection connection = _dataSource.getConnection();
			Statement statement = connection.createStatement()) {

			statement.execute(
				"create table CENSUS (NIF VARCHAR(9) primary key, BIRTHDATE VARCHAR(10), DISTRICT VARCHAR(50), " +
					"GENDER VARCHAR(1))");
			statement.execute(
				"insert into CENSUS values ('12345678Z', '01/05/1990', 'North', 'F'), ('X1234567L', '03/02/1980', " +
					"'South', 'M'), ('11111111H', '15/07/2000', 'North', 'M'), ('22222222J', '20/11/1975', 'South', 'F')");
		}
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return StandIn.of(Context.class, new Object() {

			public Object lookup(String name) throws NameNotFoundException {
				if (!name.equals(NAME)) {
					throw new NameNotFoundException(name);
				}

				return _dataSource;
			}

		});
	}

	private static final JDBCDataSource _dataSource = new JDBCDataSource();

}
