/*
 * Checks uploaded files from a portlet request against allowed extensions and a size limit,
 * recording problems in SessionErrors, and wraps each file that is present in a new DocumentEntry.
 * The admin path reads one "fileUpload" field and uses the built-in extension list and upload
 * limit. The public path reads a numbered set of fields for one row and takes the count,
 * extensions and size from the portlet preferences, falling back to the same defaults. Entries are
 * returned even when errors were added, so callers must check SessionErrors.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.impl.DocumentEntryImpl;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.CitizenParticipationUtil;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadRequest;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

/**
 * Auxiliar para validar los datos del formulario que pertenecen al documento
 */
public class DocumentEntryValidator {

	public static List<DocumentEntry> validateAdmin(UploadRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse) throws SystemException {
		// The theme display and portlet config are read from the upload request's attributes and
		// are used only to localize the error message for the file type.
		ThemeDisplay themeDisplay = (ThemeDisplay) uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) uploadRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());

		List<DocumentEntry> documentEntries = new ArrayList<DocumentEntry>();

		File file = uploadRequest.getFile("fileUpload");
		String fileName = uploadRequest.getFileName("fileUpload");
		String extension = FileUtil.getExtension(fileName);

		// When no file was sent, nothing is checked and the returned list is empty.
		if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {

			if (Validator.isNull(extension) || (!CitizenParticipationWebPortletKeys.FILE_EXTENSIONS
					.contains(extension.toLowerCase()))) {

				// The file type error is stored under its localized message text, while the size
				// error below uses the bare key.
				SessionErrors.add(actionRequest,
						LanguageUtil.format(resourceBundle, "error-file-type", new String[0], true));

			}

			long fileMaxSize = CitizenParticipationUtil.getMaxUploadWeight();

			// A limit of 0 rejects every file; a file exactly at the limit is accepted. For
			// example, a 1048576-byte file passes a 1048576-byte limit.
			if ((fileMaxSize == 0L) || (file.length() > fileMaxSize)) {

				SessionErrors.add(actionRequest, "error-file-size");

			}

		}

		// The entry is built even when the type or size checks failed.
		if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {

			DocumentEntry documentEntry = new DocumentEntryImpl();

			documentEntry.setUploadFile(file);
			documentEntry.setUploadFileName(fileName);
			documentEntry.setName(fileName);

			documentEntries.add(documentEntry);

		}

		return documentEntries;
	}

	public static List<DocumentEntry> validatePublic(UploadRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse, int rowIndex) throws SystemException {

		PortletPreferences prefs = actionRequest.getPreferences();

		// If the preference is empty or not a number, the default file count from the portlet keys
		// is used.
		int uploadMaxFiles = GetterUtil.getInteger(
				prefs.getValue(CitizenParticipationWebPortletKeys.UPLOAD_MAX_FILES, ""),
				CitizenParticipationWebPortletKeys.UPLOAD_MAX_FILES_VALUE);
		String uploadFileExtension = prefs.getValue("uploadFileExtensions",
				CitizenParticipationWebPortletKeys.FILE_EXTENSIONS);
		// If no size is configured, the general upload limit applies.
		long uploadFileSize = GetterUtil.getLong(prefs.getValue("uploadFileSize", ""),
				CitizenParticipationUtil.getMaxUploadWeight());

		ThemeDisplay themeDisplay = (ThemeDisplay) uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) uploadRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());

		List<DocumentEntry> documentEntries = new ArrayList<DocumentEntry>();

		// Slots are numbered from 1, and empty slots are skipped, so the list holds only the files
		// actually sent.
		for (int i = 1; i <= uploadMaxFiles; i++) {

			// For example, the second file of row 0 is read from "fileUpload2_0".
			String fileParamName = "fileUpload" + i + "_" + rowIndex;

			File file = uploadRequest.getFile(fileParamName);
			String fileName = uploadRequest.getFileName(fileParamName);
			String extension = FileUtil.getExtension(fileName);

			if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {

				// The lower-cased extension is tested with String.contains against the configured
				// extension string.
				if (Validator.isNull(extension) || (!uploadFileExtension.contains(extension.toLowerCase()))) {

					SessionErrors.add(actionRequest,
							LanguageUtil.format(resourceBundle, "error-file-type", new String[0], true));

				}

				// As in the admin path, a limit of 0 rejects every file, and a file exactly at the
				// limit passes.
				if ((uploadFileSize == 0L) || (file.length() > uploadFileSize)) {

					SessionErrors.add(actionRequest, "error-file-size");

				}

			}

			if (Validator.isNotNull(fileName) && Validator.isNotNull(file)) {

				DocumentEntry documentEntry = new DocumentEntryImpl();

				documentEntry.setUploadFile(file);
				documentEntry.setUploadFileName(fileName);
				documentEntry.setName(fileName);

				documentEntries.add(documentEntry);

			}

		}

		return documentEntries;
	}

}
