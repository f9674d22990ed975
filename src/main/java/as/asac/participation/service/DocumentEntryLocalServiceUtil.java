/*
 * Gives static access to document entries through a single ModelPersistence bound to
 * DocumentEntryImpl and the Participation_DocumentEntry table. Each method forwards to that shared
 * instance, and a model's documents are found by classNameId and classPK.
 */
package as.asac.participation.service;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.impl.DocumentEntryImpl;

import com.liferay.portal.kernel.service.ServiceContext;

import java.util.List;

/**
 * The local service of document entries, each attached to a model by class name id and class PK.
 */
public class DocumentEntryLocalServiceUtil {

	public static DocumentEntry addDocumentEntry(DocumentEntry documentEntry, ServiceContext serviceContext) {
		return _persistence.add(documentEntry, serviceContext);
	}

	public static DocumentEntry updateDocumentEntry(DocumentEntry documentEntry, ServiceContext serviceContext) {
		return _persistence.update(documentEntry);
	}

	public static DocumentEntry fetchDocumentEntry(long documentEntryId) {
		return _persistence.fetch(documentEntryId);
	}

	/**
	 * The values bind in order: classNameId to the first placeholder and classPK to the second.
	 */
	public static List<DocumentEntry> getByClassNameIdAndClassPK(long classNameId, long classPK) {
		return _persistence.find("classNameId = ? and classPK = ?", classNameId, classPK);
	}

	/**
	 * Created once when the class loads, and shared by every method and caller.
	 */
	private static final ModelPersistence<DocumentEntry> _persistence = new ModelPersistence<DocumentEntry>(
		DocumentEntryImpl.class, "Participation_DocumentEntry");

}
