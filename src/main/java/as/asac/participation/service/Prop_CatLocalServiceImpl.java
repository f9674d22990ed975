/*
 * Reads and replaces the rows of Participation_Prop_Cat that link a proposal to asset category
 * ids, using ModelPersistence's static query and execute helpers.
 */
package as.asac.participation.service;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.osgi.service.component.annotations.Component;

/**
 * Keeps the links in the Prop_Cat table; the categories are the portal's.
 */
@Component(immediate = true, service = Prop_CatLocalService.class)
public class Prop_CatLocalServiceImpl implements Prop_CatLocalService {

	@Override
	public List<String> getAssetCategoryNamesByProposalId(long proposalId) {
		List<String> names = new ArrayList<String>();

		// Ids come in ascending order. An id whose category no longer exists is skipped, so the
		// list can be shorter than the links.
		for (long assetCategoryId : ModelPersistence.query(
				"select assetCategoryId from Participation_Prop_Cat where proposalId = ? order by assetCategoryId",
				resultSet -> resultSet.getLong(1), proposalId)) {

			AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(assetCategoryId);

			if (assetCategory != null) {
				names.add(assetCategory.getName());
			}
		}

		return names;
	}

	@Override
	public void setAssetCategoryIds(long proposalId, List<Long> assetCategoryIds) {
		// All old links are deleted first, so an empty list leaves the proposal with none.
		ModelPersistence.execute("delete from Participation_Prop_Cat where proposalId = ?", proposalId);

		// Duplicates are inserted once, in first-seen order: [5, 3, 5] inserts 5, then 3. The list
		// must not be null.
		for (long assetCategoryId : new LinkedHashSet<Long>(assetCategoryIds)) {
			ModelPersistence.execute(
				"insert into Participation_Prop_Cat (proposalId, assetCategoryId) values (?, ?)", proposalId,
				assetCategoryId);
		}
	}

}
