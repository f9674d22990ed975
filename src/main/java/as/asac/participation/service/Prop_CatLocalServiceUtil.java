/*
 * Forwards static calls to a single shared service instance.
 */
package as.asac.participation.service;

import java.util.List;

/**
 * Static access to the Prop_Cat local service.
 */
public class Prop_CatLocalServiceUtil {

	public static List<String> getAssetCategoryNamesByProposalId(long proposalId) {
		return getService().getAssetCategoryNamesByProposalId(proposalId);
	}

	public static void setAssetCategoryIds(long proposalId, List<Long> assetCategoryIds) {
		getService().setAssetCategoryIds(proposalId, assetCategoryIds);
	}

	public static Prop_CatLocalService getService() {
		return _service;
	}

	/**
	 * Created directly rather than looked up, so it is a separate object from the registered
	 * component; the Impl holds no fields.
	 */
	private static final Prop_CatLocalService _service = new Prop_CatLocalServiceImpl();

}
