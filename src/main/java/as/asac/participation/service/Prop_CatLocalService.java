package as.asac.participation.service;

import java.util.List;

/**
 * Links proposals to the portal's asset categories.
 */
public interface Prop_CatLocalService {

	/**
	 * The names of the asset categories linked to the proposal.
	 */
	public List<String> getAssetCategoryNamesByProposalId(long proposalId);

	/**
	 * Replaces the proposal's links with these category ids.
	 */
	public void setAssetCategoryIds(long proposalId, List<Long> assetCategoryIds);

}
