/*
 * getVocabularyCategories ignores its comparator, where Liferay's service sorts by a given one;
 * categories are kept in a map by id.
 */
package portal;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Liferay Portal stand-in: the asset category service, over the vocabularies and categories the
 * host seeds.
 */
public class AssetCategories {

	public void add(long vocabularyId, long categoryId, String name) {
		Map<String, Object> values = new HashMap<String, Object>();

		values.put("categoryId", categoryId);
		values.put("vocabularyId", vocabularyId);
		values.put("name", name);
		values.put("title", name);

		_categories.put(categoryId, StandIn.model(AssetCategory.class, values));
	}

	public AssetCategory fetchAssetCategory(long categoryId) {
		return _categories.get(categoryId);
	}

	/**
	 * The vocabulary's categories, in the order they were seeded.
	 */
	public List<AssetCategory> getVocabularyCategories(
		long vocabularyId, int start, int end, OrderByComparator<AssetCategory> orderByComparator) {

		List<AssetCategory> assetCategories = new ArrayList<AssetCategory>();

		for (AssetCategory assetCategory : _categories.values()) {
			if (assetCategory.getVocabularyId() == vocabularyId) {
				assetCategories.add(assetCategory);
			}
		}

		return ListUtil.subList(assetCategories, start, end);
	}

	private final Map<Long, AssetCategory> _categories = new LinkedHashMap<Long, AssetCategory>();

}
