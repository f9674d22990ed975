package as.asac.participation.service.permission;

import as.asac.participation.model.Call;
import as.asac.participation.service.CallLocalServiceUtil;

import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

/**
 * Checks a user's permission on a call.
 */
public class CallPermission {

	/**
	 * Throws when the call does not exist or the checker denies the action on it.
	 */
	public static void check(PermissionChecker permissionChecker, long callId, String actionId)
		throws PortalException {

		Call call = CallLocalServiceUtil.fetchCall(callId);

		if (call == null) {
			throw new NoSuchModelException("No call with the id " + callId);
		}

		if (!permissionChecker.hasPermission(call.getGroupId(), Call.class.getName(), callId, actionId)) {
			throw new PrincipalException.MustHavePermission(
				permissionChecker, Call.class.getName(), callId, actionId);
		}
	}

}
