package as.asac.participation.model;

import com.liferay.portal.kernel.exception.SystemException;

import java.io.File;

/**
 * A document attached to a model (class name id and class PK), whose file lies in the portlet repository.
 */
public interface DocumentEntry {

	public long getDocumentEntryId();

	public void setClassNameId(long classNameId);

	public long getClassPK();

	public void setClassPK(long classPK);

	public String getName();

	public void setName(String name);

	public long getFileEntryId();

	public void setFileEntryId(long fileEntryId);

	public File getUploadFile();

	public void setUploadFile(File uploadFile);

	public void setUploadFileName(String uploadFileName);

	/**
	 * The stored file's content, copied to a temporary file.
	 */
	public File getFile() throws SystemException;

}
