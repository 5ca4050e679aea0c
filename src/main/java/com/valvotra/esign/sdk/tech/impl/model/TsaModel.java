package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * TsaServer entry: only its url (the default TSA server) is used.
 */
public class TsaModel extends RequestModel {
}
