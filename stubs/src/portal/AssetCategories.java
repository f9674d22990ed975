package portal;

import com.liferay.asset.kernel.model.AssetCategory;

import java.util.HashMap;
import java.util.LinkedHashMap;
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

	private final Map<Long, AssetCategory> _categories = new LinkedHashMap<Long, AssetCategory>();

}
