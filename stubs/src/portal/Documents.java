package portal;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Liferay Portal stand-in: the portlet file repository and the document library's file streams.
 * A repository is a root folder named after its portlet; folders and file entries are rows of the
 * portal database (DLFolder, DLFileEntry) and each file is kept under files/FILE_ENTRY_ID/ in the
 * host's folder. Also the MIME types and the file names' extensions.
 */
public class Documents {

	public Documents(File directory) {
		_directory = directory;
	}

	public Repository fetchPortletRepository(long groupId, String portletId) throws SQLException {
		List<Object[]> folders = _query(
			"select folderId from DLFolder where groupId = ? and parentFolderId = 0 and name = ?", groupId, portletId);

		if (folders.isEmpty()) {
			return null;
		}

		long folderId = (Long)folders.get(0)[0];

		return StandIn.model(Repository.class, Site._values("repositoryId", folderId, "dlFolderId", folderId));
	}

	public Repository addPortletRepository(long groupId, String portletId, ServiceContext serviceContext)
		throws SQLException {

		_execute(
			"insert into DLFolder (folderId, groupId, parentFolderId, name) values (?, ?, 0, ?)",
			CounterLocalServiceUtil.increment(Folder.class.getName()), groupId, portletId);

		return fetchPortletRepository(groupId, portletId);
	}

	/**
	 * The user and repository ids are ignored, and the folder's group comes from the service
	 * context's scope group; Liferay also records the user and the repository on the folder.
	 */
	public Folder addPortletFolder(
			long userId, long repositoryId, long parentFolderId, String folderName, ServiceContext serviceContext)
		throws SQLException {

		List<Object[]> folders = _query(
			"select folderId from DLFolder where parentFolderId = ? and name = ?", parentFolderId, folderName);
		long folderId;

		if (folders.isEmpty()) {
			folderId = CounterLocalServiceUtil.increment(Folder.class.getName());

			_execute(
				"insert into DLFolder (folderId, groupId, parentFolderId, name) values (?, ?, ?, ?)", folderId,
				serviceContext.getScopeGroupId(), parentFolderId, folderName);
		}
		else {
			folderId = (Long)folders.get(0)[0];
		}

		return StandIn.model(Folder.class, Site._values("folderId", folderId, "primaryKey", folderId, "name", folderName));
	}

	/**
	 * The file name, or "name (N).ext" when the folder already holds it.
	 */
	public String getUniqueFileName(long groupId, long folderId, String fileName) throws SQLException {
		String uniqueFileName = fileName;

		for (int i = 1; !_query(
				"select fileEntryId from DLFileEntry where folderId = ? and fileName = ?", folderId,
				uniqueFileName).isEmpty(); i++) {

			int dot = fileName.lastIndexOf('.');

			uniqueFileName = (dot < 0) ? fileName + " (" + i + ")" :
				fileName.substring(0, dot) + " (" + i + ")" + fileName.substring(dot);
		}

		return uniqueFileName;
	}

	/**
	 * Only the group, folder, name and MIME type are stored. The external reference code, user,
	 * class name and primary key, portlet id and indexing flag are ignored, where Liferay records
	 * them on the entry and uses the flag to decide on indexing.
	 */
	public FileEntry addPortletFileEntry(
			String externalReferenceCode, long groupId, long userId, String className, long classPK, String portletId,
			long folderId, File file, String fileName, String mimeType, boolean indexingEnabled)
		throws IOException, PortalException, SQLException {

		long fileEntryId = CounterLocalServiceUtil.increment(FileEntry.class.getName());
		File stored = new File(_directory, "files/" + fileEntryId + "/" + fileName);

		stored.getParentFile().mkdirs();
		Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);

		_execute(
			"insert into DLFileEntry (fileEntryId, groupId, folderId, fileName, mimeType) values (?, ?, ?, ?, ?)",
			fileEntryId, groupId, folderId, fileName, mimeType);

		return getPortletFileEntry(fileEntryId);
	}

	public FileEntry getPortletFileEntry(long fileEntryId) throws PortalException, SQLException {
		List<Object[]> rows = _query(
			"select fileName from DLFileEntry where fileEntryId = ?", fileEntryId);

		if (rows.isEmpty()) {
			throw new NoSuchModelException("No file entry with the id " + fileEntryId);
		}

		String fileName = (String)rows.get(0)[0];
		File file = _file(fileEntryId, fileName);
		// Each entry reports version 1.0, as no versions are kept.
		Map<String, Object> values = Site._values(
			"fileEntryId", fileEntryId, "fileName", fileName, "version", "1.0", "extension", getExtension(fileName));

		values.put("contentStream", (Supplier<InputStream>)() -> _open(file));

		return StandIn.model(FileEntry.class, values);
	}

	/**
	 * The version argument is ignored, so the stream is always the one stored file; Liferay
	 * returns the content of the version asked for.
	 */
	public InputStream getFileAsStream(long fileEntryId, String version) throws PortalException, SQLException {
		return getPortletFileEntry(fileEntryId).getContentStream();
	}

	public String getContentType(File file) {
		return getContentType(file.getName());
	}

	/**
	 * The type is guessed from the file name alone, through the JDK's file name map, and unknown
	 * names give application/octet-stream. Liferay's MimeTypes can also inspect a file's content.
	 */
	public String getContentType(String fileName) {
		String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);

		return (contentType == null) ? "application/octet-stream" : contentType;
	}

	public String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}

		int dot = fileName.lastIndexOf('.');

		return (dot < 0) ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	private static void _execute(String sql, Object... params) throws SQLException {
		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = _prepare(connection, sql, params)) {

			preparedStatement.executeUpdate();
		}
	}

	private static PreparedStatement _prepare(Connection connection, String sql, Object... params)
		throws SQLException {

		PreparedStatement preparedStatement = connection.prepareStatement(sql);

		for (int i = 0; i < params.length; i++) {
			preparedStatement.setObject(i + 1, params[i]);
		}

		return preparedStatement;
	}

	private static List<Object[]> _query(String sql, Object... params) throws SQLException {
		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = _prepare(connection, sql, params);
			ResultSet resultSet = preparedStatement.executeQuery()) {

			List<Object[]> rows = new ArrayList<Object[]>();

			while (resultSet.next()) {
				Object[] row = new Object[resultSet.getMetaData().getColumnCount()];

				for (int i = 0; i < row.length; i++) {
					row[i] = resultSet.getObject(i + 1);
				}

				rows.add(row);
			}

			return rows;
		}
	}

	private File _file(long fileEntryId, String fileName) {
		return new File(_directory, "files/" + fileEntryId + "/" + fileName);
	}

	private static InputStream _open(File file) {
		try {
			return new FileInputStream(file);
		}
		catch (IOException ioException) {
			throw new UncheckedIOException(ioException);
		}
	}

	private final File _directory;

}
