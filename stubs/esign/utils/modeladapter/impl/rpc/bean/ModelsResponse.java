// Stand-in for the esign.utils library, which can't be had: answer of the models service.
package esign.utils.modeladapter.impl.rpc.bean;

import java.util.List;
import java.util.Map;

/**
 * Answer of the models service: model urls by name and the TSA servers.
 */
public class ModelsResponse {

    private int errCode;
    private String msg;
    private Map<String, String> models;
    private List<TsaServerInfo> tsaServers;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getModels() {
        return models;
    }

    public List<TsaServerInfo> getTsaServers() {
        return tsaServers;
    }
}
