// Stand-in for the esign.utils library, which can't be had: model definitions.
package esign.utils.modeladapter.model;

import esign.util.constant.ErrorMessages;
import esign.utils.StringUtil;
import esign.utils.exception.ServiceException;

/**
 * A named request model (implemented by enums) whose url is set when models are refreshed.
 */
public interface ModelDefinition {

    String name();

    Class<? extends RequestModel> getModelClass();

    String getUrl();

    void setUrl(String url);

    /**
     * A new instance of the model class with the url set.
     *
     * @throws ServiceException 9008 while the url is not known
     */
    default RequestModel model() throws ServiceException {
        if (StringUtil.isEmpty(getUrl())) {
            throw new ServiceException(9008, ErrorMessages.messageOf(9008));
        }
        try {
            RequestModel model = getModelClass().getDeclaredConstructor().newInstance();
            model.setUrl(getUrl());
            return model;
        } catch (ReflectiveOperationException e) {
            throw new ServiceException(10000, "cannot create model " + name() + ": " + e.getMessage(), e);
        }
    }
}
