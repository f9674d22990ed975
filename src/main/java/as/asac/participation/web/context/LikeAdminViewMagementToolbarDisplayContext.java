/*
 * Builds the toolbar state for an admin list of likes: an order-by dropdown, the current sort
 * column and direction, and a link that flips the direction. The selected column and direction are
 * read from the request parameters orderByCol and orderByType, with defaults when they are absent.
 * Every link starts as a copy of the current portlet URL, which is captured once in the
 * constructor. Each copy has its page parameter reset and one parameter overwritten, so the other
 * parameters already on the request carry over into the new link.
 */
package as.asac.participation.web.context;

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

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

/**
 * Apart from the URL snapshot taken at construction, each getter rereads the request it was given,
 * so results always reflect that request's parameters.
 */
public class LikeAdminViewMagementToolbarDisplayContext {

    public  LikeAdminViewMagementToolbarDisplayContext(LiferayPortletRequest liferayPortletRequest,            LiferayPortletResponse liferayPortletResponse,HttpServletRequest request,Locale locale){
        _liferayPortletRequest = liferayPortletRequest;
        _liferayPortletResponse = liferayPortletResponse;
        _request = request;
        _locale = locale;
        // The current URL is captured once here. Sorting and filter links are cloned from it, so
        // parameters already on the request stay in place when one of them is changed.
        _currentURLObj = PortletURLUtil.getCurrent(
                _liferayPortletRequest, _liferayPortletResponse);
    }

    /**
     * Returns a single group, labelled with the "order-by" key, that holds the column items from
     * _getOrderByDropdownItems.
     */
    public List<DropdownItem> getFilterDropdownItems(
            Locale locale)throws PortletException {
        return new DropdownItemList() {
            {
                addGroup(dropdownGroupItem -> {
                    dropdownGroupItem.setDropdownItems(
                            _getOrderByDropdownItems());
                    dropdownGroupItem.setLabel(
                                    LanguageUtil.get(_request, "order-by"));
                });
            }
        };
    }


    /**
     * Falls back to "desc" when orderByType is absent. Combined with the createDate default
     * column, an unparameterised list is shown newest first by that column.
     */
    public String getOrderByType() {
        return ParamUtil.getString(_request, "orderByType", "desc");
    }

    /**
     * Keeps the column and reverses the direction: "asc" becomes "desc", and anything else becomes
     * "asc", including the default "desc" or an unrecognised value. For example, with no
     * orderByType on the request, the returned link carries orderByType=asc.
     */
    public String getSortingURL()
            throws PortletException {

        PortletURL sortingURL = _getCurrentSortingURL();

        sortingURL.setParameter(
                "orderByType",
                Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

        return sortingURL.toString();
    }
    /**
     * Builds three items, for likeId, createDate and nif. At most one is active, the one matching
     * orderByCol. With no parameter the date item is active, because getOrderByCol defaults to
     * createDate. Each item gets its own fresh clone, so the orderByCol set for one href does not
     * appear in another. Any orderByType already on the request is kept.
     */
    private List<DropdownItem>_getOrderByDropdownItems(){
        return new DropdownItemList() {
            {

                add(
                        dropdownItem -> {
                            dropdownItem.setActive(
                                    "likeId".equals(getOrderByCol()));

                            dropdownItem.setHref(
                                    _getCurrentSortingURL(),
                                    "orderByCol", "likeId");

                            dropdownItem.setLabel(
                                    LanguageUtil.get(_request, "id"));
                        });

                add(
            dropdownItem -> {
                dropdownItem.setActive(
                        "createDate".equals(getOrderByCol()));

                dropdownItem.setHref(
                        _getCurrentSortingURL(),
                        "orderByCol", "createDate");

                dropdownItem.setLabel(
                        LanguageUtil.get(_request, "date"));
            });





                add(
                        dropdownItem -> {
                            dropdownItem.setActive(
                                    "nif".equals(getOrderByCol()));

                            dropdownItem.setHref(
                                    _getCurrentSortingURL(),
                                    "orderByCol", "nif");

                            dropdownItem.setLabel(
                                    LanguageUtil.get(_request, "nif"));
                        });

            }
        };
    }
    /**
     * Cloning leaves _currentURLObj itself unchanged. Setting cur to 0 makes a re-sort or filter
     * change start from the first page instead of keeping the old page number.
     */
    private PortletURL _getCurrentSortingURL() throws PortletException {
        PortletURL sortingURL = PortletURLUtil.clone(
                _currentURLObj, _liferayPortletResponse);

        sortingURL.setParameter("cur", "0");

        return sortingURL;
    }
    /**
     * Defaults to createDate. The value is returned exactly as sent and is not checked against the
     * three menu columns.
     */
    public String getOrderByCol() {
        return ParamUtil.getString(_request, "orderByCol", "createDate");
    }
    /**
     * Gives -1 when gender is absent, which is the value of the first item in _getGenderList.
     */
    private int _getGender() {
        return ParamUtil.getInteger(_request, "gender", -1);
    }

    /**
     * Builds gender items with the values -1, 0 and 1, all on one shared URL clone. An item is
     * active when its value equals the gender parameter. Each label is first looked up in the
     * given locale, and that result is then passed as the key to the request's language lookup.
     */
    private List<DropdownItem> _getGenderList(Locale locale)
        throws PortletException, PortalException {
            return new DropdownItemList() {
                {
                    PortletURL navigationURL = _getCurrentSortingURL();

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getGender() == -1);

                                dropdownItem.setHref(
                                        navigationURL, "gender", -1);

                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, LanguageUtil.get(locale,"all")));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getGender() == 0);

                                dropdownItem.setHref(
                                        navigationURL, "gender", 0);

                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, LanguageUtil.get(locale,"male")));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getGender() == 1);
                                dropdownItem.setHref(
                                        navigationURL, "gender", 1);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, LanguageUtil.get(locale,"female")));
                            });
                }
            };
    }



    private static Log _log = LogFactoryUtil.getLog(LikeAdminViewMagementToolbarDisplayContext.class);

    /**
     * The snapshot that every sorting and navigation URL is cloned from; the code here only clones
     * it and never modifies it.
     */
    private final PortletURL _currentURLObj;
    private final LiferayPortletRequest _liferayPortletRequest;
    private final LiferayPortletResponse _liferayPortletResponse;
    private final HttpServletRequest _request;
    private final Locale _locale;
}
