/*
 * Seeds one company, one site group, two users, two pages and two roles, and answers the portal's
 * lookups from those maps; every non-guest user counts as company administrator.
 */
package portal;

import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Liferay Portal stand-in: the company, its site, users, pages and roles that the host seeds, and
 * the group, layout, role, user and class name services over them. A company administrator may do
 * anything; any other user may only view.
 */
public class Site {

	public static final long ADMIN_USER_ID = 3;

	public static final long COMPANY_ID = 1;

	public static final long GROUP_ID = 20;

	public static final long GUEST_USER_ID = 2;

	public static final long OK_PLID = 31;

	public static final long PLID = 30;

	public Site() {
		_company = StandIn.model(Company.class, _values("companyId", COMPANY_ID));
		_group = StandIn.model(
			Group.class,
			_values(
				"groupId", GROUP_ID, "companyId", COMPANY_ID, "friendlyURL", "/participa", "defaultLanguageId", "es_ES"));

		_addUser(ADMIN_USER_ID, "Admin", false);
		_addUser(GUEST_USER_ID, "Guest", true);
		_addLayout(PLID, "/proposals");
		_addLayout(OK_PLID, "/thanks");
		_addRole(4, "Guest");
		_addRole(5, "Administrator");
	}

	public Company getCompany() {
		return _company;
	}

	/**
	 * Any other id gives null here, unlike Liferay's getGroup, which throws NoSuchGroupException.
	 */
	public Group getGroup(long groupId) {
		return (groupId == GROUP_ID) ? _group : null;
	}

	public Group fetchGroup(long groupId) {
		return getGroup(groupId);
	}

	public Layout fetchLayout(long plid) {
		return _layouts.get(plid);
	}

	/**
	 * The companyId is ignored, so roles are found by name alone.
	 */
	public Role fetchRole(long companyId, String name) {
		return _roles.get(name);
	}

	public User getUser(long userId) {
		return _users.get(userId);
	}

	/**
	 * A stable id for each class name.
	 */
	public long getClassNameId(String value) {
		// Derived from the name's hash instead of being read from stored class name rows as in
		// Liferay.
		return Math.abs((long)value.hashCode());
	}

	public long getClassNameId(Class<?> clazz) {
		return getClassNameId(clazz.getName());
	}

	public PermissionChecker getPermissionChecker(long userId) {
		User user = _users.get(userId);
		boolean admin = !user.isGuestUser();
		Map<Object, Object> checks = new HashMap<Object, Object>();

		return StandIn.of(PermissionChecker.class, new Object() {

			public long getCompanyId() {
				return COMPANY_ID;
			}

			public boolean isCompanyAdmin(long companyId) {
				return admin && (companyId == COMPANY_ID);
			}

			public Map<Object, Object> getPermissionChecksMap() {
				return checks;
			}

			/**
			 * Any of the checker's hasPermission(group or groupId, name, primKey, actionId).
			 */
			public boolean hasPermission(Object group, String name, Object primKey, String actionId) {
				return admin || actionId.equals("VIEW");
			}

			@Override
			public String toString() {
				return "permissions of " + user.getFullName();
			}

		});
	}

	static Map<String, Object> _values(Object... keysAndValues) {
		Map<String, Object> values = new HashMap<String, Object>();

		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}

		return values;
	}

	private void _addLayout(long plid, String friendlyURL) {
		_layouts.put(
			plid,
			StandIn.model(
				Layout.class,
				_values(
					"plid", plid, "groupId", GROUP_ID, "friendlyURL", friendlyURL, "layoutUpdateable", true)));
	}

	private void _addRole(long roleId, String name) {
		_roles.put(name, StandIn.model(Role.class, _values("roleId", roleId)));
	}

	private void _addUser(long userId, String name, boolean guest) {
		_users.put(
			userId,
			StandIn.model(
				User.class,
				_values("userId", userId, "fullName", name, "guestUser", guest)));
	}

	private final Company _company;
	private final Group _group;
	private final Map<Long, Layout> _layouts = new HashMap<Long, Layout>();
	private final Map<String, Role> _roles = new HashMap<String, Role>();
	private final Map<Long, User> _users = new HashMap<Long, User>();

}
