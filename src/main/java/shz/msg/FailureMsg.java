/*
 * Turns an exception into a failure message, falling back to the shared INTERNAL_ERROR constant
 * when the exception has no usable text.
 */
package shz.msg;

import shz.Validator;

/**
 * 失败信息
 */
public interface FailureMsg {
    /**
     * @return 失败信息
     */
    String msg();

    /**
     * 由异常得到失败信息; 异常为null或没有信息时为{@link ServerFailure#INTERNAL_ERROR}
     */
    static FailureMsg fail(Throwable cause) {
        String msg = cause == null ? null : cause.getMessage();
        return Validator.isBlank(msg) ? ServerFailure.INTERNAL_ERROR : new ServerFailureMsg(msg);
    }
}
