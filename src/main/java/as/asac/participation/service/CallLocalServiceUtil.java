package as.asac.participation.service;

import as.asac.participation.model.Call;
import as.asac.participation.model.impl.CallImpl;

import com.liferay.portal.kernel.service.ServiceContext;

/**
 * The local service of calls.
 */
public class CallLocalServiceUtil {

	public static Call addCall(Call call, ServiceContext serviceContext) {
		return _persistence.add(call, serviceContext);
	}

	/**
	 * The call with this id, or null when there is none.
	 */
	public static Call fetchCall(long callId) {
		return _persistence.fetch(callId);
	}

	private static final ModelPersistence<Call> _persistence = new ModelPersistence<Call>(
		CallImpl.class, "Participation_Call");

}
