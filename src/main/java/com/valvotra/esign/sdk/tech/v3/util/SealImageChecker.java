/*
 * Decides whether a string is a usable seal image. It must be non-empty, decode as MIME Base64 to
 * at least one byte, and be readable by ImageIO as an image. Any decoding or read failure yields
 * false rather than an exception.
 */
package com.valvotra.esign.sdk.tech.v3.util;

import esign.utils.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class SealImageChecker {

	public static boolean isValidSealImage(String sealImageData) {
		if (!StringUtil.isEmpty(sealImageData)) {
			try {
				byte[] imageData = Base64.getMimeDecoder().decode(sealImageData);
				if (imageData != null && imageData.length > 0) {
					ByteArrayInputStream in = new ByteArrayInputStream(imageData);
					BufferedImage img = ImageIO.read(in);
					if (img == null) {
						return false;
					}
					in.close();
				} else {
					return false;
				}
			} catch (IOException | IllegalArgumentException e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
