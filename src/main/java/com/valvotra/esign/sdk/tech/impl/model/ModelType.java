package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.ModelDefinition;
import esign.utils.modeladapter.model.RequestModel;

/**
 * The server models this SDK calls. Each constant names its request class; its url is set when
 * the models are refreshed from the ITSM API.
 */
public enum ModelType implements ModelDefinition {

    HashSign(HashSignModel.class),
    HashSignModel3rd(HashSignModel3rdModel.class),
    ShortHashSign(ShortHashSignModel.class),
    ShortHashSign3rd(ShortHashSign3rdModel.class),
    SaveSignLogNew(SignLogNewModel.class),
    GetSignDetail(GetSignDetailModel.class),
    SignSeals(SignSealsModel.class),
    ThridParty(ThridPartyModel.class),
    ShortsignHashFinshed(ShortsignHashFinshedModel.class),
    TsaServer(TsaModel.class);

    private final Class<? extends RequestModel> modelClass;
    private volatile String url;

    ModelType(Class<? extends RequestModel> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public Class<? extends RequestModel> getModelClass() {
        return modelClass;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
