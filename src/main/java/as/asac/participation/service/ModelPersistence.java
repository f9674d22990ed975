/*
 * Maps one Impl class onto one table by reflection and reads and writes its rows with plain JDBC.
 * The constructor fixes the column list from the Impl's instance fields. add, update and remove
 * build SQL from that list and send it through execute; fetch, find and count go through query,
 * which turns each row into a new Impl instance. Every statement opens its own connection through
 * _getConnection, which creates the module's tables from a bundled script when they are missing,
 * checking once per data source. The where clauses and their parameters come from the calling
 * services.
 */
package as.asac.participation.service;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

/**
 * Stores one model in its table with plain JDBC on the portal's data source (DataAccess). The
 * columns are the Impl's fields, named alike, the primary key first; transient fields stay in
 * memory. The tables of META-INF/sql/tables.sql are created the first time they are missing.
 */
class ModelPersistence<T> {

	ModelPersistence(Class<? extends T> implClass, String tableName) {
		_implClass = implClass;
		_tableName = tableName;

		// Only fields declared on the Impl itself count, not inherited ones. Static and transient
		// fields are left out, and setAccessible lets private fields be read and written below.
		for (Field field : implClass.getDeclaredFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				field.setAccessible(true);
				_fields.add(field);
			}
		}

		// The first collected field gives the primary key column; an Impl with no instance fields
		// makes get(0) throw here.
		_primaryKey = _fields.get(0).getName();
	}

	/**
	 * Gives the model a new id and the audit fields of the service context, and inserts it.
	 */
	T add(T model, ServiceContext serviceContext) {
		// The id comes from the portal counter named after the Impl class, so each model class has
		// its own sequence. _set ignores any of these names the Impl does not declare.
		_set(model, _primaryKey, CounterLocalServiceUtil.increment(_implClass.getName()));
		_set(model, "companyId", serviceContext.getCompanyId());
		_set(model, "groupId", serviceContext.getScopeGroupId());
		_set(model, "userId", serviceContext.getUserId());
		_set(model, "createDate", new Date());

		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();

		// Every field, the new primary key included, becomes a column in field order; for fields
		// a, b and c the statement reads insert into T (a,b,c) values (?,?,?).
		for (Field field : _fields) {
			columns.add(field.getName());
			values.add(_get(model, field));
		}

		execute(
			"insert into " + _tableName + " (" + StringUtil.merge(columns) + ") values (" +
				StringUtil.merge(Collections.nCopies(columns.size(), "?")) + ")",
			values.toArray());

		return model;
	}

	/**
	 * Saves every column, but for the audit fields the model leaves unset (a model built anew from
	 * a form), which keep their stored values.
	 */
	T update(T model) {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();

		// The primary key is left out of the set clause and bound last, matching the trailing ? of
		// the where clause.
		for (Field field : _fields.subList(1, _fields.size())) {
			Object value = _get(model, field);

			// An audit field holding null or the long 0 is dropped from the statement, so its
			// stored value stays: a model with userId 0 and createDate null writes neither column.
			// The returned model keeps those fields unset, since it is not reloaded.
			if (_AUDIT_FIELDS.contains(field.getName()) && ((value == null) || value.equals(0L))) {
				continue;
			}

			columns.add(field.getName() + " = ?");
			values.add(value);
		}

		values.add(_get(model, _fields.get(0)));

		execute(
			"update " + _tableName + " set " + StringUtil.merge(columns) + " where " + _primaryKey + " = ?",
			values.toArray());

		return model;
	}

	void remove(long primaryKey) {
		execute("delete from " + _tableName + " where " + _primaryKey + " = ?", primaryKey);
	}

	T fetch(long primaryKey) {
		return fetch(_primaryKey + " = ?", primaryKey);
	}

	/**
	 * The first row that matches the condition, or null.
	 */
	T fetch(String where, Object... params) {
		// Loads every matching row and keeps the first, which, given find's ordering, is the one
		// with the lowest primary key.
		List<T> models = find(where, params);

		return models.isEmpty() ? null : models.get(0);
	}

	List<T> find(String where, Object... params) {
		return _query("select * from " + _tableName + " where " + where + " order by " + _primaryKey, params);
	}

	private List<T> _query(String sql, Object... params) {
		return query(sql,
			resultSet -> {
				// Each row needs a public no-argument constructor on the Impl; reflection failures
				// are wrapped by query in a SystemException.
				T model = _implClass.getConstructor().newInstance();

				for (Field field : _fields) {
					// Each column is read by the field's name and converted by the field's type in
					// _read.
					field.set(model, _read(resultSet, field));
				}

				return model;
			}, params);
	}

	/**
	 * The rows from start to end (QueryUtil positions, -1 and -1 for all), ordered by the
	 * comparator when one is given.
	 */
	List<T> find(int start, int end, OrderByComparator<T> orderByComparator, String where, Object... params) {
		// All matching rows are loaded, then sorted and cut in memory; ListUtil.subList returns
		// the whole list for -1 and -1.
		List<T> models = find(where, params);

		if (orderByComparator != null) {
			models.sort(orderByComparator);
		}

		return ListUtil.subList(models, start, end);
	}

	/**
	 * The rows from start to end, ordered by the column a list asks for (by the primary key when
	 * it names none), descending when orderByType is "desc".
	 */
	List<T> find(int start, int end, String orderByCol, String orderByType, String where, Object... params) {
		String column = _primaryKey;

		// Only a field name can reach the order by clause: orderByCol is matched
		// case-insensitively against the columns, and with no match or null the primary key is
		// used.
		for (Field field : _fields) {
			if (field.getName().equalsIgnoreCase(orderByCol)) {
				column = field.getName();
			}
		}

		// Any orderByType other than desc, null included, sorts ascending. The primary key is
		// added as a second key in the same direction so ties keep a fixed order between pages; if
		// the Impl has a createDate field, createDate with desc ends the clause in order by
		// createDate desc, then the primary key desc.
		String direction = "desc".equalsIgnoreCase(orderByType) ? " desc" : " asc";

		return ListUtil.subList(
			_query("select * from " + _tableName + " where " + where + " order by " + column + direction + ", " +
				_primaryKey + direction, params),
			start, end);
	}

	int count(String where, Object... params) {
		// count(*) returns exactly one row, so the list holds one element.
		List<Integer> counts = query("select count(*) from " + _tableName + " where " + where,
			resultSet -> resultSet.getInt(1), params);

		return counts.get(0);
	}

	interface RowMapper<R> {

		/**
		 * May throw any exception; query wraps it in a SystemException.
		 */
		R map(ResultSet resultSet) throws Exception;

	}

	static <R> List<R> query(String sql, RowMapper<R> rowMapper, Object... params) {
		// Connection, statement and result set are closed in reverse order whether or not mapping
		// succeeds, and every exception, a mapper's included, leaves as a SystemException.
		try (Connection connection = _getConnection();
			PreparedStatement preparedStatement = _prepare(connection, sql, params);
			ResultSet resultSet = preparedStatement.executeQuery()) {

			List<R> rows = new ArrayList<R>();

			while (resultSet.next()) {
				rows.add(rowMapper.map(resultSet));
			}

			return rows;
		}
		catch (Exception exception) {
			throw new SystemException(exception);
		}
	}

	static void execute(String sql, Object... params) {
		// Each call runs on its own connection, so separate calls are separate statements; only
		// SQLException is wrapped.
		try (Connection connection = _getConnection();
			PreparedStatement preparedStatement = _prepare(connection, sql, params)) {

			preparedStatement.executeUpdate();
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
	}

	/**
	 * Synchronized and static, so the table check is shared by all instances and threads and runs
	 * once for each data source.
	 */
	private static synchronized Connection _getConnection() throws SQLException {
		Connection connection = DataAccess.getConnection();
		DataSource dataSource = InfrastructureUtil.getDataSource();

		// After a successful check, calls with the same data source return the connection at once.
		if (dataSource == _checkedDataSource) {
			return connection;
		}

		try (Statement statement = connection.createStatement()) {
			try {
				// Only Participation_Call is probed; if it answers, the script is not run at all.
				statement.executeQuery("select count(*) from Participation_Call").close();
			}
			catch (SQLException sqlException) {
				try (InputStream inputStream = ModelPersistence.class.getResourceAsStream(
						"/META-INF/sql/tables.sql")) {

					String sql = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);

					// The script is split on every semicolon, so a statement in it must contain
					// none of its own; blank pieces, such as the text after the last semicolon,
					// are skipped.
					for (String create : sql.split(";")) {
						if (!create.isBlank()) {
							statement.execute(create);
						}
					}
				}
				catch (IOException ioException) {
					throw new SQLException(ioException);
				}
			}
		}

		// Recorded only after the probe or the script succeeded; a failure leaves the old value,
		// so the next call checks again.
		_checkedDataSource = dataSource;

		return connection;
	}

	private static PreparedStatement _prepare(Connection connection, String sql, Object... params)
		throws SQLException {

		PreparedStatement preparedStatement = connection.prepareStatement(sql);

		for (int i = 0; i < params.length; i++) {
			Object param = params[i];

			// java.util.Date values, Timestamps included, are bound as Timestamps so the time of
			// day is kept.
			if (param instanceof Date) {
				param = new Timestamp(((Date)param).getTime());
			}

			if (param == null) {
				// Null is bound with the generic NULL type. Positions are 1-based, so params[0]
				// fills the first ?.
				preparedStatement.setNull(i + 1, Types.NULL);
			}
			else {
				preparedStatement.setObject(i + 1, param);
			}
		}

		return preparedStatement;
	}

	private static Object _read(ResultSet resultSet, Field field) throws SQLException {
		Class<?> type = field.getType();
		String column = field.getName();

		// Primitive fields get 0 or false for SQL NULL, as the JDBC getters return.
		if (type == long.class) {
			return resultSet.getLong(column);
		}
		else if (type == int.class) {
			return resultSet.getInt(column);
		}
		else if (type == boolean.class) {
			return resultSet.getBoolean(column);
		}
		else if (type == Date.class) {
			Timestamp timestamp = resultSet.getTimestamp(column);

			// A NULL timestamp stays null; otherwise it becomes a plain Date with the same
			// milliseconds.
			return (timestamp == null) ? null : new Date(timestamp.getTime());
		}

		// Any other field type is read as a String and set directly, so such fields must be
		// Strings.
		return resultSet.getString(column);
	}

	private Object _get(T model, Field field) {
		try {
			return field.get(model);
		}
		catch (IllegalAccessException illegalAccessException) {
			throw new SystemException(illegalAccessException);
		}
	}

	private void _set(T model, String name, Object value) {
		for (Field field : _fields) {
			// A name the Impl does not declare matches no field and is skipped without error.
			if (field.getName().equals(name)) {
				try {
					field.set(model, value);
				}
				catch (IllegalAccessException illegalAccessException) {
					throw new SystemException(illegalAccessException);
				}
			}
		}
	}

	/**
	 * Set by add, and protected in update from being overwritten by unset values.
	 */
	private static final List<String> _AUDIT_FIELDS = Arrays.asList("companyId", "groupId", "userId", "createDate");

	/**
	 * Shared by every instance; read and written only inside the synchronized _getConnection.
	 */
	private static DataSource _checkedDataSource;

	/**
	 * The column list, in the order used by insert and select mapping; index 0 is the primary key.
	 */
	private final List<Field> _fields = new ArrayList<Field>();
	private final Class<? extends T> _implClass;
	private final String _primaryKey;
	private final String _tableName;

}
