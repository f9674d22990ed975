package as.asac.participation.model;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A citizen's proposal to a call. The title, description, technician title and technician
 * description are localized; the asset category ids are linked to it through Prop_Cat.
 */
public interface Proposal {

	public long getProposalId();

	public void setProposalId(long proposalId);

	public long getCompanyId();

	public long getGroupId();

	public Date getCreateDate();

	public long getCitizenId();

	public void setCitizenId(long citizenId);

	public long getCallId();

	public void setCallId(long callId);

	public long getCategoryId();

	public void setCategoryId(long categoryId);

	public String getTitle(Locale locale);

	public String getTitle(Locale locale, boolean useDefault);

	public void setTitle(String title, Locale locale);

	public void setTitleMap(Map<Locale, String> titleMap);

	public String getDescription(Locale locale, boolean useDefault);

	public void setDescription(String description, Locale locale);

	public void setDescriptionMap(Map<Locale, String> descriptionMap);

	public String getLocation();

	public void setLocation(String location);

	public int getStatus();

	public void setStatus(int status);

	public String getStatusText();

	public void setStatusText(String statusText);

	public boolean getPublished();

	public void setPublished(boolean published);

	public String getTechnicianTitle(Locale locale);

	public void setTechnicianTitleMap(Map<Locale, String> technicianTitleMap);

	public String getTechnicianDescription(Locale locale);

	public void setTechnicianDescriptionMap(Map<Locale, String> technicianDescriptionMap);

	public String getTechnicianAmount();

	public void setTechnicianAmount(String technicianAmount);

	public String getTechnicianImage();

	public void setTechnicianImage(String technicianImage);

	public int getLikeCount();

	public void setLikeCount(int likeCount);

	public int getVoteCount();

	public void setVoteCount(int voteCount);

	/**
	 * The ids to link in Prop_Cat when the proposal is stored, or null to leave its links as they
	 * are.
	 */
	public List<Long> getAssetCategoryIds();

	public void setAssetCategoryIds(List<Long> assetCategoryIds);

	public void addAssetCategoryId(long assetCategoryId);

}
