// Stand-in for the esign.utils library, which can't be had: refresh callback.
package esign.utils.modeladapter.adapter;

import esign.utils.modeladapter.impl.rpc.bean.ModelsResponse;

/**
 * Called after the models have been refreshed.
 */
public interface ModelsInitializing {

    void onInitialized(ModelsResponse response);
}
