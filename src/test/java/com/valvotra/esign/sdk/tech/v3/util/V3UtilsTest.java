/*
 * Tests four small utilities. DateUtils must parse strictly and round-trip formats. FileUtils must
 * read bytes, delete files and report reads that fail. SealImageChecker must accept only Base64
 * that decodes to an image. SealTextValidator must give each of its length and content limits its
 * own ErrorCode. Every failure is expected as an SdkException with a specific code.
 */
package com.valvotra.esign.sdk.tech.v3.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvotra.esign.sdk.tech.TestPdfs;

import esign.utils.exception.ErrorCode;
import esign.utils.exception.SdkException;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class V3UtilsTest {

    @TempDir
    File dir;

    @Test
    void datesParseStrictlyAndRoundTrip() throws Exception {
        // 2024 is a leap year, so 29 February is valid; the round trip shows the default pattern
        // matches "yyyy-MM-dd HH:mm:ss".
        Date date = DateUtils.parseDate("2024-02-29 13:45:10");
        assertEquals("2024-02-29 13:45:10", DateUtils.formatDate(date));
        assertEquals("2024/02/29", DateUtils.formatDate(DateUtils.parseDate("2024-02-29", "yyyy-MM-dd"), "yyyy/MM/dd"));
        // Empty input gives null, not an error.
        assertNull(DateUtils.parseDate(""));
        // Month 13 must fail with DATE_PARSE_FAILED instead of rolling over to January 2025, as a
        // lenient parse would.
        SdkException e = assertThrows(SdkException.class, () -> DateUtils.parseDate("2024-13-01 00:00:00"));
        assertEquals(ErrorCode.DATE_PARSE_FAILED.getCode(), e.getErrCode());
    }

    @Test
    void filesAreReadAndDeleted() throws Exception {
        File file = new File(dir, "a.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFileBytes(file));
        FileUtils.deleteFile(file.getPath());
        assertFalse(file.exists());
        // Reading the deleted file must fail with FILE_READ_FAILED inside an SdkException.
        SdkException e = assertThrows(SdkException.class, () -> FileUtils.readFileBytes(file));
        assertEquals(ErrorCode.FILE_READ_FAILED.getCode(), e.getErrCode());
    }

    @Test
    void sealImageMustBeBase64OfAnImage() throws Exception {
        // The MIME encoder breaks lines every 76 characters, so the checker must accept Base64
        // that contains line breaks.
        assertTrue(SealImageChecker.isValidSealImage(Base64.getMimeEncoder().encodeToString(TestPdfs.png())));
        // Well-formed Base64 whose bytes are not an image is refused.
        assertFalse(SealImageChecker.isValidSealImage(Base64.getEncoder().encodeToString("not an image".getBytes())));
        // Text that is not Base64, and the empty string below, give false instead of throwing.
        assertFalse(SealImageChecker.isValidSealImage("%%% not base64 %%%"));
        assertFalse(SealImageChecker.isValidSealImage(""));
    }

    @Test
    void eachSealTextLimitHasItsOwnCode() throws Exception {
        // The arguments are surround, htext and qtext, as in assertCode; this set passes, and each
        // case below changes it to break one limit.
        SealTextValidator.validateSealText("Valvotra Ltd", "Contract", "No. 12345");
        // A one-character surround is refused as ORGANIZE_NAME_INVALID.
        assertCode(ErrorCode.ORGANIZE_NAME_INVALID, "A", null, null);
        // 61 characters of surround is over its limit, reported before any other check.
        assertCode(ErrorCode.SURROUND_TEXT_TOO_LONG, "x".repeat(61), null, null);
        // A 26-character surround with any htext fails, while the 12-character "Valvotra Ltd" with
        // htext passes, so a long surround leaves no room for htext.
        assertCode(ErrorCode.EXTRA_TEXT_NOT_ALLOWED, "x".repeat(26), "h", null);
        // Nine characters of htext are too many, while "Contract", eight characters, passes.
        assertCode(ErrorCode.HTEXT_TOO_LONG, "Valvotra Ltd", "123456789", null);
        // 21 characters of qtext are too many, while "No. 12345", nine characters, passes.
        assertCode(ErrorCode.QTEXT_TOO_LONG, "Valvotra Ltd", null, "x".repeat(21));
    }

    private static void assertCode(ErrorCode code, String surround, String htext, String qtext) {
        SdkException e = assertThrows(SdkException.class,
                () -> SealTextValidator.validateSealText(surround, htext, qtext));
        assertEquals(code.getCode(), e.getErrCode());
    }
}
