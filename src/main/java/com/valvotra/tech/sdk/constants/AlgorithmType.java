package com.valvotra.tech.sdk.constants;

/**
 * Algorithm used to sign requests to the server.
 */
public enum AlgorithmType {
    RSA, HMACSHA256
}
