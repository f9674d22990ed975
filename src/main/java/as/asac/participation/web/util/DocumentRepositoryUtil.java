/*
 * Stores, streams and measures DocumentEntry uploads in the admin portlet's file repository for
 * each group. storeDocuments creates the repository on first use and a folder per class PK, adds
 * the upload and records the new file entry id on the entry. downloadFile and
 * getDocumentEntryFileSize later read that id back. The remaining helpers read the portal's upload
 * size limit and format byte counts. Errors are logged, and only storeDocuments rethrows them.
 */
package as.asac.participation.web.util;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;

import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.role.RoleConstants;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.RoleLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class DocumentRepositoryUtil {
	private final static Log _log = LogFactoryUtil.getLog(DocumentRepositoryUtil.class);
	
	/**
	 * Saves the entry's upload file in a folder named after its class PK and sets the new file
	 * entry id on the entry without persisting it. Always returns "". Portal errors are logged and
	 * thrown on to the caller.
	 */
	public static String storeDocuments(DocumentEntry documentEntry, ServiceContext serviceContext) throws PortalException{
		
		   long groupId = serviceContext.getScopeGroupId();
		   
		   long companyId = serviceContext.getCompanyId();
		   
		   // This changes the caller's ServiceContext. The repository, folder and file created
		   // with it below all get guest permissions.
		   serviceContext.setAddGuestPermissions(true);
		   
		   // Returns null when the group has no repository yet. It is then created at the null
		   // check below under the same portlet id.
		   Repository portletRepository = 
				   PortletFileRepositoryUtil.fetchPortletRepository(groupId,CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb);
				  
		  _log.debug("documentEntry: " + documentEntry.getName());					  		

		 	try {
				 

					Role guestRole = RoleLocalServiceUtil.fetchRole(
						serviceContext.getCompanyId(), RoleConstants.GUEST
					);				

					
					if(Validator.isNull(portletRepository)){
						portletRepository = PortletFileRepositoryUtil.addPortletRepository(groupId,CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb, serviceContext);
						
						
					}
					
					
					
			            // One folder per class PK, under the repository root. A class PK of 42
			            // gives a folder named "42".
			            Folder folder =PortletFileRepositoryUtil. addPortletFolder(serviceContext.getUserId(), portletRepository.getRepositoryId(), portletRepository.getDlFolderId(), String.valueOf(documentEntry.getClassPK()), serviceContext);

			            
			            // Picks a name not yet used in this folder, so two uploads with the same
			            // name don't collide.
			            String uniqueFileName = PortletFileRepositoryUtil.getUniqueFileName(groupId, folder.getFolderId(), documentEntry.getName());
			            
	
			            // Links the stored file to the DocumentEntry class and this entry's id.
			            // The MIME type comes from the upload file itself.
			            FileEntry fileEntry = PortletFileRepositoryUtil.addPortletFileEntry("" , groupId, serviceContext.getUserId(), DocumentEntry.class.getName(),
			                    					documentEntry.getDocumentEntryId(), CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb, folder.getFolderId(), documentEntry.getUploadFile(),  
			    										uniqueFileName, MimeTypesUtil.getContentType(documentEntry.getUploadFile()), false);
			            
			            // Only the in-memory entry is updated; the caller must persist it to keep
			            // the link.
			            documentEntry.setFileEntryId(fileEntry.getFileEntryId());

				 _log.debug("folder name: " + folder.getName());				
				 _log.debug("fileEntryName: " + fileEntry.getFileName());
				 _log.debug("fileEntryId: " + fileEntry.getFileEntryId());
				 _log.debug("newFolderId: " + folder.getFolderId());				 
				 _log.debug("newFolderPrimaryKey: " + folder.getPrimaryKey());
				 _log.debug("guestRoleId: " + guestRole.getRoleId());	 
				 _log.debug("companyId: " + companyId);	 

		
					
			} catch (PortalException e) {
				
				_log.error(e);
				
				throw e;
			}
		
		return "";
		
	}
	
	public static void downloadFile(DocumentEntry documentEntry, ResourceRequest resourceRequest, ResourceResponse resourceResponse){
		
		HttpServletResponse res = PortalUtil.getHttpServletResponse(resourceResponse);
		// The browser saves the file under the entry's name, not the stored unique file name.
		res.setHeader("Content-Disposition","attachment; filename=\"" + documentEntry.getName() + "\"");
		res.setHeader("Content-Transfer-Encoding", "binary"); 
		// The content type is the MIME type of the entry's name, e.g. "application/pdf".
		res.setContentType(MimeTypesUtil.getContentType(documentEntry.getName()));

		try {
			
			// Looks up the file through the id set by storeDocuments and streams that file entry's
			// current version.
			FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(documentEntry.getFileEntryId());
			
			try (InputStream in = DLFileEntryLocalServiceUtil.getFileAsStream(
				        	    fileEntry.getFileEntryId(), fileEntry.getVersion())) {


				// The whole file is read into memory before it is written to the response.
				res.getOutputStream().write(IOUtils.toByteArray(in));
			}
			// Commits the headers and body. Failures are only logged, so the client may receive a
			// partial or empty response.
			res.flushBuffer();
			
		} catch (PortalException e) {

			_log.error(e);
			
		} catch (SystemException e) {
			
			_log.error(e);

		} catch (IOException e) {
			
			_log.error(e);
		}
		
		 
	}
	
	
	

	/**
	 * Returns null when reading the file raises SystemException.
	 */
	public static File getDocumentEntryFile (DocumentEntry documentEntry){

		 File file;
		
		try {
			file = documentEntry.getFile();
			
		} catch (SystemException e) {	
			
			file = null;
			
			_log.error(e);
		}

	  	return file;
		
	}
	
	/**
	 * Size in bytes of the stored file's current version, or 0 when the lookup fails.
	 */
	public static long getDocumentEntryFileSize (DocumentEntry documentEntry){
		
		long fileSize= 0;
		
		try {
			FileEntry fileEntry = PortletFileRepositoryUtil.getPortletFileEntry(documentEntry.getFileEntryId());
			fileSize =  fileEntry.getFileVersion().getSize();
			
		} catch (PortalException e) {
			
			_log.error(e);
			
		} catch (SystemException e) {
			
			_log.error(e);
			
		}
		
		return fileSize;
		
	}
	
	/**
	 * The portal's maximum upload size in bytes (dl.file.max.size), or 0 if it cannot be read.
	 */
	public static long getMaxPhotoWeight(){
		// Stays 0 if the property cannot be read. The exception is printed to standard error, not
		// the class log.
		long fileMaxSize = 0;
		try {
			
			fileMaxSize = PrefsPropsUtil.getLong("dl.file.max.size");
			
		} catch (SystemException e) {
			
			e.printStackTrace();
		}	
		
		return fileMaxSize;
		
	}
	
	/**
	 * Uses 1024-based units and returns "0" with no unit for zero or negative sizes. For 1536,
	 * log10(1536)/log10(1024) ≈ 1.06 truncates to 1, so 1536/1024 gives "1.5 kB". A size of 1023
	 * gives "1,023 B", with separators that follow the default locale.
	 */
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
}
