package com.valvotra.esign.sdk.tech.impl.constants;

/**
 * What a signed hash was taken from: a PDF document or a text.
 */
public enum HashoriginType {
    PDF, TEXT
}
