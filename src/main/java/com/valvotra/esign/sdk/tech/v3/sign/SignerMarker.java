package com.valvotra.esign.sdk.tech.v3.sign;

/**
 * 印章标识
 */
public interface SignerMarker {
}
