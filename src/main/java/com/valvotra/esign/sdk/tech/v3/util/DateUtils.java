/*
 * Converts between Date values and strings, defaulting to the pattern yyyy-MM-dd HH:mm:ss. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads. Parsing is
 * strict, and a parse failure is logged and reported as an SDK error.
 */
package com.valvotra.esign.sdk.tech.v3.util;

import esign.utils.StringUtil;
import esign.utils.exception.ErrorCode;
import esign.utils.exception.SdkException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtils {
    private static final Logger logger = LoggerFactory.getLogger(DateUtils.class);
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date parseDate(String dateTime) throws SdkException {
    	return parseDate(dateTime, DEFAULT_DATE_FORMAT);
    }
    
    public static Date parseDate(String dateTime, String format) throws SdkException {
        // Null or empty input yields null rather than an error.
        if (StringUtil.isEmpty(dateTime)) {
            return null;
        }
        try {
			SimpleDateFormat fm = new SimpleDateFormat(StringUtil.isEmpty(format) ? DEFAULT_DATE_FORMAT : format);
			// Strict parsing rejects out-of-range fields, such as a month of 13, instead of
			// rolling them over into the next year.
			fm.setLenient(false);
			return fm.parse(dateTime);
        } catch (ParseException e) {
			logger.warn("parse date time failed. Value: " + dateTime);
			throw ErrorCode.DATE_PARSE_FAILED.exception();
		}
    }
    
    public static String formatDate(Date date) {
    	return formatDate(date, DEFAULT_DATE_FORMAT);
    }
    
    public static String formatDate(Date date, String dateTimeFormate){
    	SimpleDateFormat fm = new SimpleDateFormat(dateTimeFormate);
    	return fm.format(date);
	}

}
