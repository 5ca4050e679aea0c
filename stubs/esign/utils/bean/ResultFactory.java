// Stand-in for the esign.utils library, which can't be had: builds result beans.
package esign.utils.bean;

import esign.util.constant.ErrorMessages;
import esign.utils.exception.SdkErrors;
import esign.utils.exception.SdkException;

/**
 * Builds result beans by reflection: the class needs a public no-arg constructor,
 * setErrCode(int) and setMsg(String); setSdkError(boolean) is set when present.
 */
public class ResultFactory {

    public static Object fromCode(int code, Class<?> clazz) {
        return fromCodeAndMessage(code, ErrorMessages.messageOf(code), true, clazz);
    }

    public static Object fromCodeAndMessage(int code, String msg, boolean sdkError, Class<?> clazz) {
        try {
            Object result = clazz.getConstructor().newInstance();
            clazz.getMethod("setErrCode", int.class).invoke(result, code);
            clazz.getMethod("setMsg", String.class).invoke(result, msg);
            try {
                clazz.getMethod("setSdkError", boolean.class).invoke(result, sdkError);
            } catch (NoSuchMethodException e) {
                // the result class has no sdkError flag
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build result " + clazz.getName(), e);
        }
    }

    public static Object fromError(SdkErrors error, Class<?> clazz) {
        return fromCodeAndMessage(error.getCode(), error.getMessage(), true, clazz);
    }

    public static Object fromException(SdkException e, Class<?> clazz) {
        return fromCodeAndMessage(e.getErrCode(), e.getMsg(), true, clazz);
    }

    /**
     * Code 10000 with the exception's message.
     */
    public static Object fromUnexpected(Exception e, Class<?> clazz) {
        return fromCodeAndMessage(10000, ErrorMessages.messageOf(10000) + ": " + e.getMessage(), true, clazz);
    }

    /**
     * Copies getErrCode() and getMsg() of a server answer; sdkError is false.
     */
    public static Object fromResult(Object src, Class<?> clazz) {
        try {
            int code = (Integer) src.getClass().getMethod("getErrCode").invoke(src);
            String msg = (String) src.getClass().getMethod("getMsg").invoke(src);
            return fromCodeAndMessage(code, msg, false, clazz);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read result " + src.getClass().getName(), e);
        }
    }
}
