/*
 * Runs a caller-supplied SQL query against a JNDI data source. The same dni and fecha strings are
 * bound at parameter positions the caller chooses. Each public method switches the thread's
 * context class loader to the portal's for the lookup, restores it in finally and closes the
 * statement and connection. Errors are logged instead of thrown, so callers get an empty map or
 * false. validateFieldsThroughtDatabase tests the first value of the first row. The two column
 * methods rewrite COUNT(*) into a column list and copy each column's text through getValue.
 */
package as.asac.participation.web.util;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DDBBUtil {

	private static final Log _log = LogFactoryUtil.getLog(DDBBUtil.class);
	
	/**
	 * Returns the query's columns as name-to-text pairs, or an empty map if the lookup, connection
	 * or query fails. Unlike getColumnsThroughtDatabase, it also catches any other exception and
	 * logs only its message.
	 */
	public static UnicodeProperties queryColumnDatabase(String dataSource, String sqlQuery, String[] columns, String dni, String fecha, int posicion_dni, int posicion_fecha, int posicion_letra) {
		
		UnicodeProperties typeSettings = new UnicodeProperties();
		
		String value = "";
		// Replaces COUNT(*) with the comma-joined columns. With columns {"NAME","CITY"}, "SELECT
		// COUNT(*) FROM t WHERE a=?" becomes "SELECT NAME,CITY FROM t WHERE a=?".
		sqlQuery = StringUtil.replace(sqlQuery, "COUNT(*)", StringUtil.merge(columns));
		
		String dataSourceConnection = dataSource;
		
		// A bare name such as "jdbc/X" becomes "java:comp/env/jdbc/X". A name containing the
		// prefix anywhere is used unchanged.
		if (!dataSourceConnection.contains("java:comp/env/")) {
			
			dataSourceConnection = "java:comp/env/" + dataSource;
		}
		
		if(_log.isDebugEnabled()) {
			
			_log.debug("------------------------- queryColumnDatabase() ----------------------------");
			_log.debug("dataSource: " + dataSource);
			_log.debug("sqlQuery: " + sqlQuery);	
			_log.debug("columns" + Arrays.toString(columns));
			_log.debug("dni: " + dni);	
			_log.debug("fecha: " + fecha);	
			_log.debug("Posiciones dni-fecha-letra: " + posicion_dni + "//" + posicion_fecha + "//" + posicion_letra );
		}
		
		Thread thread = Thread.currentThread();
		ClassLoader origLoader = thread.getContextClassLoader();
		
		_log.debug("Copiando origLoader");
		
		// The JNDI lookup runs with the portal class loader. The original loader is put back in
		// the finally block, so the thread leaves as it came.
		thread.setContextClassLoader(PortalClassLoaderUtil.getClassLoader());
	
        _log.debug("cargando PortalClassLoader");
        
        PreparedStatement ps = null;
        Connection con = null;

        try {
        	
        	InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource)ctx.lookup(dataSourceConnection);
            con = ds.getConnection();
            
            if (con != null) {
            	_log.debug("Creating statement");
                ps = con.prepareStatement(sqlQuery);
                
                // Positions are 1-based JDBC parameter indexes, and 0 means the parameter is not
                // bound. The letter position also receives the full dni string. For example,
                // positions 1, 2 and 3 bind dni, fecha, dni.
                if (posicion_dni != 0) {
                	ps.setString(posicion_dni, dni);
                }
                
                if (posicion_fecha != 0) {
                	ps.setString(posicion_fecha, fecha);
                }
                
                if (posicion_letra != 0) {
                	ps.setString(posicion_letra, dni);
                }
                
                _log.debug(ps);
                ResultSet rs = ps.executeQuery();

                // Every row writes the same keys, so with several rows the map keeps the last
                // row's values. With no rows the map stays empty.
                while (rs.next()) {
                	
					for (String column : columns) {
						
						_log.debug("column: " + column);
						
						value = getValue(column, rs);
						
						typeSettings.put(column, value);
						
					}
                }
            }
        }
        catch (NamingException e) {
            _log.error(e.getMessage());
        }
        catch (SQLException e) {
        	_log.error(e.getMessage());
        }
        catch (Exception e) {
        	_log.error(e.getMessage());
        } finally {
        	
        	if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
        	
        	if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
            
        	_log.debug("Estableciendo origLoader");
			thread.setContextClassLoader(origLoader);
		}
        
        return typeSettings;
	}

	/**
	 * Expects a query whose first column is a count or flag, such as SELECT COUNT(*). It returns
	 * true only when the first row's first value is non-zero. No rows, a zero, or a naming or SQL
	 * error gives false, while other exceptions propagate after the finally block.
	 */
	public static boolean validateFieldsThroughtDatabase(String dataSource, String sqlQuery, String dni, String fecha, int posicion_dni, int posicion_fecha, int posicion_letra) {
		
		_log.debug("validateFieldsThroughtDatabase");
		
		_log.debug("Parametros: DNI: " + dni + ", Fecha: " + fecha);
		
		_log.debug("Posiciones dni-fecha-letra: " + posicion_dni + "//" + posicion_fecha + "//" + posicion_letra );
			
		int result = 0;
		
		String dataSourceConnection = dataSource;
		
		// Adds the same JNDI environment prefix as in queryColumnDatabase.
		if (!dataSourceConnection.contains("java:comp/env/")) {
			
			dataSourceConnection = "java:comp/env/" + dataSource;
			
		}
		
		_log.debug("sqlQuery: " + sqlQuery);
	
		Thread thread = Thread.currentThread();
        ClassLoader origLoader = thread.getContextClassLoader();
        
        _log.debug("Copiando origLoader");
        
        thread.setContextClassLoader(PortalClassLoaderUtil.getClassLoader());
    
        _log.debug("cargando PortalClassLoader");
        
        PreparedStatement ps = null;
        Connection con = null;

        try {
        	
        	InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource)ctx.lookup(dataSourceConnection);
            con = ds.getConnection();
            
            if (con != null) {
            	_log.debug("Creating statement");
                ps = con.prepareStatement(sqlQuery);
                
                if (posicion_dni != 0) {
                	ps.setString(posicion_dni, dni);
                }
                
                if (posicion_fecha != 0) {
                	ps.setString(posicion_fecha, fecha);
                }
                
                // Same binding rule as above: 0 skips a position, and the letter slot gets dni
                // again.
                if (posicion_letra != 0) {
                	ps.setString(posicion_letra, dni);
                }
                
                _log.debug(ps);
                ResultSet rs = ps.executeQuery();

                // Only the first row is read. getInt returns 0 for SQL NULL, so a NULL counts as
                // not found. A count of 3 gives true.
                if (rs.next()) {
                	
                	result = rs.getInt(1);
                	
                }
                
                _log.debug("Resultado consulta: " + result);
            }
        }
        catch (NamingException e) {
            _log.error(e);
        }
        catch (SQLException e) {
        	_log.error(e);
        } finally {
        	
        	if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
        	
        	if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
            
        	_log.debug("Estableciendo origLoader");
			thread.setContextClassLoader(origLoader);
		}
        
        return (result != 0);
	}
	
	/**
	 * Works like queryColumnDatabase with columns as the last argument, and it catches only naming
	 * and SQL errors. With no rows or on those errors the map is empty.
	 */
	public static UnicodeProperties getColumnsThroughtDatabase(String dataSource, String sqlQuery, String dni, String fecha, int posicion_dni, int posicion_fecha, int posicion_letra, String[] columns) {
		
		int result = 0;
		
		String value = "";
		
		UnicodeProperties typeSettings = new UnicodeProperties();
		
		String dataSourceConnection = dataSource;
		
		if (!dataSourceConnection.contains("java:comp/env/")) {
			
			dataSourceConnection = "java:comp/env/" + dataSource;
			
		}
		
		sqlQuery = StringUtil.replace(sqlQuery, "COUNT(*)", StringUtil.merge(columns));
		
		if(_log.isDebugEnabled()) {
			
			_log.debug("getColumnsThroughtDatabase");
		
			_log.debug("Parametros: DNI: " + dni + ", Fecha: " + fecha);
			
			_log.debug("Posiciones dni-fecha-letra: " + posicion_dni + "//" + posicion_fecha + "//" + posicion_letra );
			
			_log.debug("columns" + Arrays.toString(columns));
			
			_log.debug("sqlQuery: " + sqlQuery);
		}
		
		Thread thread = Thread.currentThread();
        ClassLoader origLoader = thread.getContextClassLoader();
        
        _log.debug("Copiando origLoader");
        
        thread.setContextClassLoader(PortalClassLoaderUtil.getClassLoader());
    
        _log.debug("cargando PortalClassLoader");
        
        PreparedStatement ps = null;
        Connection con = null;

        try {
        	
        	InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource)ctx.lookup(dataSourceConnection);
            con = ds.getConnection();
            
            if (con != null) {
            	_log.debug("Creating statement");
                ps = con.prepareStatement(sqlQuery);
                
                if (posicion_dni != 0) {
                	ps.setString(posicion_dni, dni);
                }
                
                if (posicion_fecha != 0) {
                	ps.setString(posicion_fecha, fecha);
                }
                
                if (posicion_letra != 0) {
                	ps.setString(posicion_letra, dni);
                }
                
                _log.debug(ps);
                ResultSet rs = ps.executeQuery();

                // Later rows overwrite earlier ones, so the map holds the last row returned.
                while (rs.next()) {
                	
					for (String column : columns) {
						
						_log.debug("column: " + column);
						
						value = getValue(column, rs);
						
						typeSettings.put(column, value);
						
					}
                }
                
                _log.debug("Resultado consulta: " + result);
            }
        }
        catch (NamingException e) {
            _log.error(e);
        }
        catch (SQLException e) {
        	_log.error(e);
        } finally {
        	
        	if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
        	
        	if (con != null) {
                try {
                    con.close();
                }
                catch (SQLException e) {
                    _log.error(e);
                }
            }
            
        	_log.debug("Estableciendo origLoader");
			thread.setContextClassLoader(origLoader);
		}
        
        return typeSettings;
	}

	/**
	 * Reads the value by column label. SQL NULL becomes the text "null" through String.valueOf. On
	 * SQLException, such as a label missing from the result, it logs the error and returns "".
	 */
	private static String getValue(String column, ResultSet rs) {
		
		String value = "";
		
		try {
			value = String.valueOf(rs.getObject(column));
			
			if(_log.isDebugEnabled()) {
			
				_log.debug("column value: " + value);
			}
		} catch (SQLException e) {
			_log.error(e);
		}
		
		return value;
	}
}
