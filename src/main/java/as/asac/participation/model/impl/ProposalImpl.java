/*
 * Holds a proposal's columns and converts its four localized fields between per-locale strings and
 * the stored localization XML. Each localized setter goes through one of the two
 * _updateLocalization helpers, which pass the site default's language id along. The asset category
 * ids travel in a transient list that addAssetCategoryId creates on first use. Equality and the
 * hash code use only proposalId.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.Proposal;

import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fields are the columns of the entity's table, the primary key first. Localized fields hold
 * localization XML, with the site's default language as the default. A new proposal is pending
 * (status 1). Serializable, as the public portlet keeps proposals in the portlet session.
 */
public class ProposalImpl implements Proposal, Serializable {

	@Override
	public long getProposalId() {
		return proposalId;
	}

	@Override
	public void setProposalId(long proposalId) {
		this.proposalId = proposalId;
	}

	@Override
	public long getCompanyId() {
		return companyId;
	}

	@Override
	public long getGroupId() {
		return groupId;
	}

	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public long getCitizenId() {
		return citizenId;
	}

	@Override
	public void setCitizenId(long citizenId) {
		this.citizenId = citizenId;
	}

	@Override
	public long getCallId() {
		return callId;
	}

	@Override
	public void setCallId(long callId) {
		this.callId = callId;
	}

	@Override
	public long getCategoryId() {
		return categoryId;
	}

	@Override
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Passes useDefault as true, so a locale with no title falls back to the default language's
	 * title.
	 */
	@Override
	public String getTitle(Locale locale) {
		return getTitle(locale, true);
	}

	@Override
	public String getTitle(Locale locale, boolean useDefault) {
		// Looks the title up by the locale's language id, e.g. es_ES for Spanish (Spain); with
		// useDefault false there is no fallback to the default language.
		return LocalizationUtil.getLocalization(title, LocaleUtil.toLanguageId(locale), useDefault);
	}

	/**
	 * Replaces only this locale's title in the XML; the default language id passed along is the
	 * site default at the time of the call, not one stored with the proposal.
	 */
	@Override
	public void setTitle(String title, Locale locale) {
		this.title = _updateLocalization(this.title, "Title", title, locale);
	}

	@Override
	public void setTitleMap(Map<Locale, String> titleMap) {
		title = _updateLocalization(titleMap, title, "Title");
	}

	@Override
	public String getDescription(Locale locale, boolean useDefault) {
		return LocalizationUtil.getLocalization(description, LocaleUtil.toLanguageId(locale), useDefault);
	}

	@Override
	public void setDescription(String description, Locale locale) {
		this.description = _updateLocalization(this.description, "Description", description, locale);
	}

	@Override
	public void setDescriptionMap(Map<Locale, String> descriptionMap) {
		description = _updateLocalization(descriptionMap, description, "Description");
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getStatusText() {
		return statusText;
	}

	@Override
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	@Override
	public boolean getPublished() {
		return published;
	}

	@Override
	public void setPublished(boolean published) {
		this.published = published;
	}

	/**
	 * Unlike title and description, this takes no useDefault flag and leaves the fallback to the
	 * one-argument-shorter LocalizationUtil call.
	 */
	@Override
	public String getTechnicianTitle(Locale locale) {
		return LocalizationUtil.getLocalization(technicianTitle, LocaleUtil.toLanguageId(locale));
	}

	@Override
	public void setTechnicianTitleMap(Map<Locale, String> technicianTitleMap) {
		technicianTitle = _updateLocalization(technicianTitleMap, technicianTitle, "TechnicianTitle");
	}

	@Override
	public String getTechnicianDescription(Locale locale) {
		return LocalizationUtil.getLocalization(technicianDescription, LocaleUtil.toLanguageId(locale));
	}

	@Override
	public void setTechnicianDescriptionMap(Map<Locale, String> technicianDescriptionMap) {
		technicianDescription = _updateLocalization(
			technicianDescriptionMap, technicianDescription, "TechnicianDescription");
	}

	@Override
	public String getTechnicianAmount() {
		return technicianAmount;
	}

	@Override
	public void setTechnicianAmount(String technicianAmount) {
		this.technicianAmount = technicianAmount;
	}

	@Override
	public String getTechnicianImage() {
		return technicianImage;
	}

	@Override
	public void setTechnicianImage(String technicianImage) {
		this.technicianImage = technicianImage;
	}

	@Override
	public int getLikeCount() {
		return likeCount;
	}

	@Override
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	@Override
	public int getVoteCount() {
		return voteCount;
	}

	@Override
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	@Override
	public List<Long> getAssetCategoryIds() {
		return assetCategoryIds;
	}

	@Override
	public void setAssetCategoryIds(List<Long> assetCategoryIds) {
		this.assetCategoryIds = assetCategoryIds;
	}

	/**
	 * A null list means the proposal's Prop_Cat links are left as they are, so the first id added
	 * switches it to linking the listed ids.
	 */
	@Override
	public void addAssetCategoryId(long assetCategoryId) {
		if (assetCategoryIds == null) {
			assetCategoryIds = new ArrayList<Long>();
		}

		// There is no duplicate check: adding 5 twice gives [5, 5].
		assetCategoryIds.add(assetCategoryId);
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof Proposal) && (((Proposal)object).getProposalId() == proposalId);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(proposalId);
	}

	/**
	 * Merges one value into the XML under key, at the locale's language id, with the site
	 * default's language id as the default.
	 */
	private static String _updateLocalization(String xml, String key, String value, Locale locale) {
		return LocalizationUtil.updateLocalization(
			xml, key, value, LocaleUtil.toLanguageId(locale),
			LocaleUtil.toLanguageId(LocaleUtil.getSiteDefault()));
	}

	/**
	 * Map form used by the setXxxMap setters; key, e.g. Title or TechnicianDescription, names the
	 * field inside the XML.
	 */
	private static String _updateLocalization(Map<Locale, String> map, String xml, String key) {
		return LocalizationUtil.updateLocalization(
			map, xml, key, LocaleUtil.toLanguageId(LocaleUtil.getSiteDefault()));
	}

	private long proposalId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	private long citizenId;
	private long callId;
	private long categoryId;
	private String title;
	private String description;
	private String location;
	private int status = WorkflowConstants.STATUS_PENDING;
	private String statusText;
	private boolean published;
	private String technicianTitle;
	private String technicianDescription;
	private String technicianAmount;
	private String technicianImage;
	/**
	 * Stored counts, kept apart from the like and vote rows; this class does not compute them.
	 */
	private int likeCount;
	private int voteCount;
	/**
	 * Transient, so a proposal serialized into the portlet session comes back with null here,
	 * which means its category links are left as they are.
	 */
	private transient List<Long> assetCategoryIds;

}
