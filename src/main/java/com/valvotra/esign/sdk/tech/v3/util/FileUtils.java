/*
 * Reads a whole file into a byte array through a read-only channel, and deletes files given as an
 * object or a path, ignoring null or empty arguments. Read failures are logged and rethrown as an
 * SDK error carrying the file path, while failures on close are only logged.
 */
package com.valvotra.esign.sdk.tech.v3.util;

import esign.utils.StringUtil;
import esign.utils.exception.ErrorCode;
import esign.utils.exception.SdkException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    public static byte[] readFileBytes(File file) throws SdkException {
	FileChannel channel = null;
	RandomAccessFile fs = null;
	try {
	    fs = new RandomAccessFile(file, "r");
	    channel = fs.getChannel();
	    // The buffer is sized from the channel size cast to int, so the whole file is held in
	    // memory in one array.
	    ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
	    channel.read(byteBuffer);
	    byteBuffer.flip();
	    // array() returns the buffer's whole backing array, so the flip before it and the clear
	    // after it do not change what is returned.
	    byte[] content = byteBuffer.array();
	    byteBuffer.clear();
	    return content;
	} catch (IOException e) {
	    logger.error("getContentFromFileDirectly exception. ", e);
	    throw ErrorCode.FILE_READ_FAILED.exceptionOf(new Object[] { file.getPath() });
	} finally {
	    try {
		if (fs != null) {
		    fs.close();
		}
	    } catch (IOException e) {
		logger.error("close file input stream failed", e);
	    }
	    try {
		if (channel != null) {
		    channel.close();
		}
	    } catch (IOException e) {
		logger.error("close file channel failed", e);
	    }
	}
    }

    public static void deleteFile(File file) {
	if (file != null) {
	    file.delete();
	}
    }

    public static void deleteFile(String tempFilePath) {
	if (!StringUtil.isEmpty(tempFilePath)) {
	    deleteFile(new File(tempFilePath));
	}
    }

}
