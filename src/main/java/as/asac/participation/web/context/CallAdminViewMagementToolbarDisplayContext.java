/*
 * Builds the Liferay Clay management toolbar data for the call admin list: an order-by filter
 * menu, a sort-direction toggle link and an optional "add" creation menu. The request's current
 * portlet URL is captured once at construction, and every sorting link is built from a fresh clone
 * of it with the page parameter reset. Sort column and direction are read from the request on each
 * call, so the active menu item and the toggle follow whatever the last link set.
 */
package as.asac.participation.web.context;

import as.asac.participation.web.util.PathUtil;

import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class CallAdminViewMagementToolbarDisplayContext
{
	private static Log _log = LogFactoryUtil.getLog(CallAdminViewMagementToolbarDisplayContext.class);

    /**
     * Holds the page URL as it was when this context was built; in this class it is only ever
     * cloned, so the sorting links never change it.
     */
    private final PortletURL _currentURLObj;
    private final LiferayPortletRequest _liferayPortletRequest;
    private final LiferayPortletResponse _liferayPortletResponse;
    private final HttpServletRequest _request;
    @SuppressWarnings("unused")
    private final Locale _locale;

    public CallAdminViewMagementToolbarDisplayContext(
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse,
		HttpServletRequest request, Locale locale)
    {

	_liferayPortletRequest = liferayPortletRequest;
	_liferayPortletResponse = liferayPortletResponse;
	_request = request;
	_locale = locale;
	_currentURLObj = PortletURLUtil.getCurrent(_liferayPortletRequest,
		_liferayPortletResponse);
    }

    public List<DropdownItem> getFilterDropdownItems() throws PortletException
    {
	return new DropdownItemList()
	{
	    {
		addGroup(dropdownGroupItem ->
		{
		    dropdownGroupItem.setDropdownItems(_getOrderByDropdownItems());
		    dropdownGroupItem.setLabel(LanguageUtil.get(_request, "order-by"));
		});
	    }
	};
    }

    public String getAddButtonURL()
    {
    	
	PortletURL addEntryURL = _liferayPortletResponse.createRenderURL();

	addEntryURL.setParameter("jspPage", PathUtil.ADMIN_CALL_EDIT_JSP);

	return addEntryURL.toString();
    }

    public String getOrderByCol()
    {
	// Falls back to createDate when the request has no orderByCol, which makes the date item the
	// active one by default.
	return ParamUtil.getString(_request, "orderByCol", "createDate");
    }

    public String getOrderByType()
    {
	return ParamUtil.getString(_request, "orderByType", "desc");
    }

    
    public PortletURL getSortingURL() throws PortletException
    {
	PortletURL sortingURL = _getCurrentSortingURL();

	// Flips the direction. For example, "asc" becomes "desc", while "desc", the default or any
	// other value becomes "asc".
	sortingURL.setParameter("orderByType",
		Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

	return sortingURL;
    }

    private List<DropdownItem> _getOrderByDropdownItems()
    {
	return new DropdownItemList()
	{
	    {
		add(dropdownItem ->
		{
		    // An item is shown as active only when its column equals orderByCol exactly, so an
		    // unknown column leaves all four items inactive.
		    dropdownItem.setActive("callId".equals(getOrderByCol()));
		    // Each item gets its own cloned URL with orderByCol added, so the four links do not
		    // share one URL object.
		    dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "callId");
		    dropdownItem.setLabel(LanguageUtil.get(_request, "id"));
		});

		add(dropdownItem ->
		{
		    dropdownItem.setActive("createDate".equals(getOrderByCol()));
		    dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "createDate");
		    dropdownItem.setLabel(LanguageUtil.get(_request, "date"));
		});

		add(dropdownItem ->
		{
		    dropdownItem.setActive("name".equals(getOrderByCol()));
		    dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "name");
		    dropdownItem.setLabel(LanguageUtil.get(_request, "name"));
		});
		
		add(dropdownItem ->
		{
		    dropdownItem.setActive("year".equals(getOrderByCol()));
		    dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "year");
		    dropdownItem.setLabel(LanguageUtil.get(_request, "year"));
		});
		
	    }
	};
    }

    public CreationMenu getCreationMenu(boolean checkAddResource)
	    throws PortletException
    {
	return new CreationMenu()
	{
	    {
		// When checkAddResource is false, the menu is returned with no items.
		if (checkAddResource)
		{
		    addPrimaryDropdownItem(dropdownItem ->
		    {
			dropdownItem.setHref(getAddButtonURL());
			dropdownItem.setLabel(LanguageUtil.get(_request, "add"));

		    });
		}
	    }
	};
    }

    private PortletURL _getCurrentSortingURL() throws PortletException
    {
	PortletURL sortingURL = PortletURLUtil.clone(_currentURLObj,
		_liferayPortletResponse);

	// Setting cur to 0 replaces any page number carried in the current URL, so a new sort does not
	// keep the old page position.
	sortingURL.setParameter("cur", "0");

	return sortingURL;
    }

}
