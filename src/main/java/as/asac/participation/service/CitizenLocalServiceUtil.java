package as.asac.participation.service;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.impl.CitizenImpl;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * The local service of citizens. A citizen belongs to a site and is known there by the NIF.
 */
public class CitizenLocalServiceUtil {

	public static Citizen addCitizen(Citizen citizen, ServiceContext serviceContext) {
		return _persistence.add(citizen, serviceContext);
	}

	public static Citizen updateCitizen(Citizen citizen) {
		return _persistence.update(citizen);
	}

	public static Citizen updateCitizen(Citizen citizen, ServiceContext serviceContext) {
		return _persistence.update(citizen);
	}

	public static void deleteCitizen(long citizenId) {
		_persistence.remove(citizenId);
	}

	public static Citizen fetchCitizen(long citizenId) {
		return _persistence.fetch(citizenId);
	}

	/**
	 * The citizen with this NIF in the site, or null when there is none.
	 */
	public static Citizen getByNifAndGroupId(String nif, long groupId) {
		return _persistence.fetch("nif = ? and groupId = ?", nif, groupId);
	}

	public static List<Citizen> getByGroupId(
		long groupId, int start, int end, OrderByComparator<Citizen> orderByComparator) {

		return _persistence.find(start, end, orderByComparator, "groupId = ?", groupId);
	}

	private static final ModelPersistence<Citizen> _persistence = new ModelPersistence<Citizen>(
		CitizenImpl.class, "Participation_Citizen");

}
