/*
 * Holds a document entry's columns, and getFile copies the repository file the entry points to
 * into a new temporary file. The entry refers to its file by fileEntryId, while the transient
 * upload fields carry a new file towards the repository. Equality and the hash code use only
 * documentEntryId.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.DocumentEntry;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

/**
 * The fields are the columns of the entity's table, the primary key first. The upload file and its
 * name are transient: they only carry a new upload to the repository.
 */
public class DocumentEntryImpl implements DocumentEntry {

	@Override
	public long getDocumentEntryId() {
		return documentEntryId;
	}

	@Override
	public void setClassNameId(long classNameId) {
		this.classNameId = classNameId;
	}

	@Override
	public long getClassPK() {
		return classPK;
	}

	@Override
	public void setClassPK(long classPK) {
		this.classPK = classPK;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public long getFileEntryId() {
		return fileEntryId;
	}

	@Override
	public void setFileEntryId(long fileEntryId) {
		this.fileEntryId = fileEntryId;
	}

	@Override
	public File getUploadFile() {
		return uploadFile;
	}

	@Override
	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	@Override
	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	/**
	 * Each call makes a new temporary file named documentEntry plus a generated part and the
	 * stored file's extension, e.g. ending in .pdf for a PDF; nothing here deletes it, so the
	 * caller holds it.
	 */
	@Override
	public File getFile() throws SystemException {
		try {
			FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(fileEntryId);

			// Keeping the extension lets the copy keep the stored file's type.
			File file = File.createTempFile("documentEntry", "." + fileEntry.getExtension());

			// The stream is closed whether the copy ends or fails; REPLACE_EXISTING is needed
			// because createTempFile has already made the empty file, and Files.copy would
			// otherwise throw FileAlreadyExistsException.
			try (InputStream inputStream = fileEntry.getContentStream()) {
				Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			return file;
		}
		catch (Exception exception) {
			// Any failure, such as a missing file entry or an I/O error, reaches the caller as a
			// SystemException that wraps the cause.
			throw new SystemException(exception);
		}
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof DocumentEntry) && (((DocumentEntry)object).getDocumentEntryId() == documentEntryId);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(documentEntryId);
	}

	private long documentEntryId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	private long classNameId;
	private long classPK;
	private String name;
	private long fileEntryId;
	/**
	 * Transient, so the upload file and its name do not survive serialization of the entry.
	 */
	private transient File uploadFile;
	private transient String uploadFileName;

}
