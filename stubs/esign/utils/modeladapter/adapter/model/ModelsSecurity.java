// Stand-in for the esign.utils library, which can't be had: scheme of the models url.
package esign.utils.modeladapter.adapter.model;

/**
 * Scheme used to reach the models url.
 */
public enum ModelsSecurity {
    HTTP, HTTPS
}
