package as.asac.participation.service;

import as.asac.participation.model.Call;
import as.asac.participation.model.impl.CallImpl;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * The local service of calls.
 */
public class CallLocalServiceUtil {

	public static Call addCall(Call call, ServiceContext serviceContext) {
		return _persistence.add(call, serviceContext);
	}

	/**
	 * Saves the call; its site and creation stay those it was added with.
	 */
	public static Call updateCall(Call call) {
		return _persistence.update(call);
	}

	public static void deleteCall(long callId) {
		_persistence.remove(callId);
	}

	/**
	 * The call with this id, or null when there is none.
	 */
	public static Call fetchCall(long callId) {
		return _persistence.fetch(callId);
	}

	public static List<Call> getByGroupId(
		long groupId, int start, int end, OrderByComparator<Call> orderByComparator) {

		return _persistence.find(start, end, orderByComparator, "groupId = ?", groupId);
	}

	public static List<Call> search(long groupId, String orderByCol, String orderByType, int start, int end) {
		return _persistence.find(start, end, orderByCol, orderByType, "groupId = ?", groupId);
	}

	public static int searchCount(long groupId) {
		return _persistence.count("groupId = ?", groupId);
	}

	private static final ModelPersistence<Call> _persistence = new ModelPersistence<Call>(
		CallImpl.class, "Participation_Call");

}
