package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * ThridParty request: the developer's third-party seal; no fields.
 */
public class ThridPartyModel extends RequestModel {
}
