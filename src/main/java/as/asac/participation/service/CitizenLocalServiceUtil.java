package as.asac.participation.service;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.impl.CitizenImpl;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.ArrayList;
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

	/**
	 * The site's citizens with proposals in the call and status, and with the newsletter (1) or
	 * not (0); a call of 0 and a status or newsletter of -1 mean any.
	 */
	public static List<Citizen> search(
		long groupId, long callId, int status, int newsletter, String orderByCol, String orderByType, int start,
		int end) {

		List<Object> params = new ArrayList<Object>();

		return _persistence.find(
			start, end, "mail".equals(orderByCol) ? "email" : orderByCol, orderByType,
			_where(params, groupId, callId, status, newsletter), params.toArray());
	}

	public static int searchCount(long groupId, long callId, int status, int newsletter) {
		List<Object> params = new ArrayList<Object>();

		return _persistence.count(_where(params, groupId, callId, status, newsletter), params.toArray());
	}

	private static String _where(List<Object> params, long groupId, long callId, int status, int newsletter) {
		String where = "groupId = ?";

		params.add(groupId);

		if ((callId > 0) || (status >= 0)) {
			where += " and citizenId in (select citizenId from Participation_Proposal where groupId = ?";
			params.add(groupId);

			if (callId > 0) {
				where += " and callId = ?";
				params.add(callId);
			}

			if (status >= 0) {
				where += " and status = ?";
				params.add(status);
			}

			where += ")";
		}

		if (newsletter >= 0) {
			where += " and newsletter = ?";
			params.add(newsletter == 1);
		}

		return where;
	}

	private static final ModelPersistence<Citizen> _persistence = new ModelPersistence<Citizen>(
		CitizenImpl.class, "Participation_Citizen");

}
