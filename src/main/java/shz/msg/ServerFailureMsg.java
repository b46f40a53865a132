/*
 * Wraps one message string. The constructor is package-private, so code outside shz.msg gets
 * instances through requireNon or FailureMsg.fail.
 */
package shz.msg;

import shz.Help;
import shz.PRException;

/**
 * 携带一条信息的服务端失败信息
 */
public final class ServerFailureMsg implements FailureMsg {
    private final String msg;

    ServerFailureMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String msg() {
        return msg;
    }

    /**
     * 条件成立时抛出带格式化信息的{@link PRException}
     */
    public static void requireNon(boolean condition, String format, Object... args) {
        // The message is formatted only when condition is true.
        if (condition) throw PRException.of(new ServerFailureMsg(Help.format(format, args)));
    }
}
