/*
 * Fixed failure messages whose text is set once per constant and returned by msg().
 */
package shz.msg;

/**
 * 服务端的固定失败信息
 */
public enum ServerFailure implements FailureMsg {
    INTERNAL_ERROR("服务器内部错误");

    private final String msg;

    ServerFailure(String msg) {
        this.msg = msg;
    }

    @Override
    public String msg() {
        return msg;
    }
}
