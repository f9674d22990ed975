package as.asac.participation.web.context;

import as.asac.participation.model.Call;
import as.asac.participation.web.util.PathUtil;

import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

/**
 * The Class CitizenAdminViewMagementToolbarDisplayContext.
 * Used for buttons in the citizen List view
 */
public class CitizenAdminViewMagementToolbarDisplayContext {

	/** The log. */
	private static Log _log = LogFactoryUtil.getLog(CitizenAdminViewMagementToolbarDisplayContext.class);

	/** The current URL obj. */
	private final PortletURL _currentURLObj;

	/** The liferay portlet request. */
	private final LiferayPortletRequest _liferayPortletRequest;

	/** The liferay portlet response. */
	private final LiferayPortletResponse _liferayPortletResponse;

	/** The request. */
	private final HttpServletRequest _request;

	/** The locale. */
	private final Locale _locale;
	
	/**
	 * Instantiates a new citizen admin view magement toolbar display context.
	 *
	 * @param liferayPortletRequest
	 *            the liferay portlet request
	 * @param liferayPortletResponse
	 *            the liferay portlet response
	 * @param request
	 *            the request
	 * @param locale
	 *            the locale
	 */
	public CitizenAdminViewMagementToolbarDisplayContext(LiferayPortletRequest liferayPortletRequest,
			LiferayPortletResponse liferayPortletResponse, HttpServletRequest request, Locale locale) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;
		_request = request;
		_locale = locale;
		// The URL is captured once here. Every sorting and filter link is built from a clone of
		// it, so links keep the current filters and change only their own parameter.
		_currentURLObj = PortletURLUtil.getCurrent(_liferayPortletRequest, _liferayPortletResponse);
	}

	/**
	 * This method sets filter in the upper toolbar
	 * 
	 * @param calls
	 *            the calls offered as filter
	 * @param callDefaultId
	 *            the call selected when no call id is requested
	 * @param locale
	 *            the locale of the newsletter labels
	 * 
	 * @return the filter dropdown items
	 * @throws PortletException
	 *             the portlet exception
	 */
	public List<DropdownItem> getFilterDropdownItems(
			List<Call> calls, long callDefaultId, Locale locale ) throws PortletException {

		// Groups appear in the order they are added: call, status, newsletter, then order-by.
		return new DropdownItemList() {
			{

				// Sets the calls filter
				if (calls.size() > 0) {
					addGroup(dropdownGroupItem -> {

						dropdownGroupItem.setDropdownItems(_getCalls(calls, callDefaultId));

						dropdownGroupItem.setLabel(LanguageUtil.get(_request,
								"call-label"));
					});
				}

				// Sets the status filter
				addGroup(dropdownGroupItem -> {

					dropdownGroupItem.setDropdownItems(_getStatusList());

					dropdownGroupItem.setLabel(LanguageUtil.get(_request,
							"status"));
				});
				
				// Sets the newsletter filter
				addGroup(dropdownGroupItem -> {

					dropdownGroupItem.setDropdownItems(_getNewsletterList(locale));

					dropdownGroupItem.setLabel(LanguageUtil.get(_request,
							"newsletter"));
				});
				
				addGroup(dropdownGroupItem -> {

					dropdownGroupItem.setDropdownItems(_getOrderByDropdownItems());

					dropdownGroupItem.setLabel(LanguageUtil.get(_request,
							"order-by"));
				});
			}
		};

	}

	/**
	 * Gets the order by type.
	 *
	 * @return the order by type
	 */
	public String getOrderByType() {
		// Descending is assumed when no order type is given.
		return ParamUtil.getString(_request, "orderByType", "desc");
	}

	/**
	 * Gets the creation menu.
	 *
	 * @param checkAddResource
	 *            whether the add button is shown
	 * @return the creation menu
	 * @throws PortletException
	 *             the portlet exception
	 */
	public CreationMenu getCreationMenu(boolean checkAddResource) throws PortletException {
		return new CreationMenu() {
			{
				// Without permission the menu is returned empty, so no add button is shown.
				if (checkAddResource) {
					addPrimaryDropdownItem(dropdownItem -> {
						dropdownItem.setHref(getAddButtonURL());
						dropdownItem.setLabel(LanguageUtil.get(_request, "add"));
					});
				}

			}
		};
	}


	/**
	 * Gets the sorting URL.
	 *
	 * @return the sorting URL
	 * @throws PortletException
	 *             the portlet exception
	 */
	public String getSortingURL() throws PortletException {
		PortletURL sortingURL = _getCurrentSortingURL();

		// Only an explicit "asc" flips to "desc". Any other value, including the "desc" default,
		// produces "asc" on the link.
		sortingURL.setParameter("orderByType", Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

		return sortingURL.toString();
	}
	
	/**
	 * Gets the add button URL.
	 *
	 * @return the add button URL
	 */
	public String getAddButtonURL() {
		// A new render URL is used rather than the current one, so sort, filter and paging
		// parameters are not passed to the edit page.
		PortletURL addEntryURL = _liferayPortletResponse.createRenderURL();
		
		addEntryURL.setParameter("jspPage", PathUtil.ADMIN_CITIZEN_EDIT_JSP);

		return addEntryURL.toString();
	}

	/**
	 * Gets the order by dropdown items.
	 *
	 * @return the order by dropdown items
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {
			{
				add(dropdownItem -> {
					// Each order-by link sets only the column. The current orderByType and filters
					// come through the cloned URL.
					dropdownItem.setActive("citizenId".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "citizenId");
					dropdownItem.setLabel(LanguageUtil.get(_request, "id"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("createDate".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "createDate");
					dropdownItem.setLabel(LanguageUtil.get(_request, "date"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("name".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "name");
					dropdownItem.setLabel(LanguageUtil.get(_request, "name"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("surname".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "surname");
					dropdownItem.setLabel(LanguageUtil.get(_request, "surname"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("nif".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "nif");
					dropdownItem.setLabel(LanguageUtil.get(_request, "nif"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("phone".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "phone");
					dropdownItem.setLabel(LanguageUtil.get(_request, "phone"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive("mail".equals(getOrderByCol()));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "mail");
					dropdownItem.setLabel(LanguageUtil.get(_request, "mail"));
				});
			}
		};
	}

	/**
	 * Gets the current sorting URL.
	 *
	 * @return the current sorting URL
	 * @throws PortletException
	 *             the portlet exception
	 */
	private PortletURL _getCurrentSortingURL() throws PortletException {
		// The stored current URL is cloned rather than modified, so each link starts from the
		// current page's parameters without changing the shared object. Resetting cur to 0 sends
		// the user back to the first page whenever the sort or a filter changes.
		PortletURL sortingURL = PortletURLUtil.clone(_currentURLObj, _liferayPortletResponse);

		sortingURL.setParameter("cur", "0");

		return sortingURL;
	}

	/**
	 * Gets the order by col.
	 *
	 * @return the order by col
	 */
	public String getOrderByCol() {
		// With no column requested, createDate is used, so the date item is the active one by
		// default.
		return ParamUtil.getString(_request, "orderByCol", "createDate");
	}

	
	/**
	 * Gets the status select.
	 *
	 * @return the status select
	 */
	private int _getStatus() {
		return ParamUtil.getInteger(_request, "status", WorkflowConstants.STATUS_ANY);
	}
	
	/**
	 * Gets the call id select.
	 *
	 * @return the call id select
	 */
	private long _getCallId() {
		// Returns 0 when the parameter is absent or not numeric, and _getCalls treats 0 as no call
		// requested.
		return ParamUtil.getLong(_request, "callId");
	}
	
	/**
	 * Gets the newsletter.
	 *
	 * @return the newsletter
	 */
	private int _getNewsletter() {
		// A missing parameter yields -1, which matches the "all" item and stands for no newsletter
		// filter.
		return ParamUtil.getInteger(_request, "newsletter", -1);
	}

	/**
	 * Gets the newsletter filter list.
	 *
	 * @param locale
	 *            the locale of the labels
	 * @return the newsletter list
	 * @throws PortletException the portlet exception
	 * @throws PortalException the portal exception
	 */
	private List<DropdownItem> _getNewsletterList(Locale locale) throws PortletException, PortalException {
		return new DropdownItemList() {
			{
				// One base URL serves every item in this group. Each item sets the same newsletter
				// parameter to its own value.
				PortletURL navigationURL = _getCurrentSortingURL();
				add(dropdownItem -> {
					dropdownItem.setActive(_getNewsletter() == -1);
					dropdownItem.setHref(navigationURL, "newsletter", -1);
					dropdownItem.setLabel(LanguageUtil.get(_request, LanguageUtil.get(locale, "all")));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getNewsletter() == 0);
					dropdownItem.setHref(navigationURL, "newsletter", 0);
					dropdownItem.setLabel(LanguageUtil.get(_request, LanguageUtil.get(locale, "no")));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getNewsletter() == 1);
					dropdownItem.setHref(navigationURL, "newsletter", 1);
					dropdownItem.setLabel(LanguageUtil.get(_request, LanguageUtil.get(locale, "yes")));
				});
			}
		};
	}
	
	/**
	 * Gets the status list.
	 *
	 * @return the status list
	 * @throws PortletException
	 *             the portlet exception
	 * @throws PortalException
	 *             the portal exception
	 */
	private List<DropdownItem> _getStatusList() throws PortletException, PortalException {
		return new DropdownItemList() {
			{
				// Every status item writes the same status parameter, so only the value differs
				// between links.
				PortletURL navigationURL = _getCurrentSortingURL();
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_ANY);
					dropdownItem.setHref(navigationURL, "status", WorkflowConstants.STATUS_ANY);
					dropdownItem.setLabel(LanguageUtil.get(_request, "any"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_PENDING);
					dropdownItem.setHref(navigationURL, "status", WorkflowConstants.STATUS_PENDING);
					dropdownItem.setLabel(LanguageUtil.get(_request, "pending"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_DENIED);
					dropdownItem.setHref(navigationURL, "status", WorkflowConstants.STATUS_DENIED);
					dropdownItem.setLabel(LanguageUtil.get(_request, "denied"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == 10);
					dropdownItem.setHref(navigationURL, "status", 10);
					dropdownItem.setLabel(LanguageUtil.get(_request, "like"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == 11);
					dropdownItem.setHref(navigationURL, "status", 11);
					dropdownItem.setLabel(LanguageUtil.get(_request, "review"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == 12);
					dropdownItem.setHref(navigationURL, "status", 12);
					dropdownItem.setLabel(LanguageUtil.get(_request, "vote"));
				});
				add(dropdownItem -> {
					dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_APPROVED);
					dropdownItem.setHref(navigationURL, "status", WorkflowConstants.STATUS_APPROVED);
					dropdownItem.setLabel(LanguageUtil.get(_request, "approved"));
				});
			}
		};
	}

	
	/**
	 * Gets the calls filter list.
	 *
	 * @param calls
	 *            the calls
	 * @param callDefaultId
	 *            the call selected when no call id is requested
	 * @return the calls list
	 * @throws PortletException
	 *             the portlet exception
	 * @throws PortalException
	 *             the portal exception
	 */
	private List<DropdownItem> _getCalls(List<Call> calls, long callDefaultId) throws PortletException, PortalException {

		return new DropdownItemList() {
			{
				// Like the other filters, a call link goes back to the first page.
				PortletURL navigationURL = _getCurrentSortingURL();

				for (Call call : calls) {

					// The label is the call name followed by its year in parentheses.
					String label = call.getName() + " (" + call.getYear() + ")";

					add(dropdownItem -> {
						dropdownItem.setHref(navigationURL, "callId", call.getCallId());
						dropdownItem.setLabel(label);
						// Validator.isNotNull on a long is false only for 0, so an absent or zero
						// callId parameter makes callDefaultId the selected call instead.
						dropdownItem.setActive(
								Validator.isNotNull(_getCallId()) ? call.getCallId() == _getCallId() : call.getCallId() == callDefaultId);
					});
				}

			}
		};
	}

}
