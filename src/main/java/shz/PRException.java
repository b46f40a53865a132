/*
 * Unchecked exception that carries a FailureMsg, created through the of factories or thrown by the
 * requireNon guards.
 */
package shz;

import java.util.function.Supplier;

import shz.msg.FailureMsg;
import shz.msg.ServerFailure;

public final class PRException extends RuntimeException {
  private static final long serialVersionUID = -5471383639912386544L;

  private final FailureMsg msg;
  private PRException(FailureMsg msg, Throwable cause) {
    super(msg.msg(), cause);
    this.msg=msg;
  }

  private static final PRException SERVER_ERROR = new PRException(ServerFailure.INTERNAL_ERROR, null);
  /**
   * A given msg always yields a new exception. Without one, a PRException cause is returned as is
   * rather than wrapped twice, and a cause that FailureMsg.fail maps to INTERNAL_ERROR yields the
   * shared SERVER_ERROR, which has no cause and a stack trace fixed when the class is loaded.
   */
  public static PRException of(FailureMsg msg, Throwable cause) {
    if(msg!=null)
      return new PRException(msg, cause);
    if(cause instanceof PRException)
      return (PRException)cause;
    msg=FailureMsg.fail(cause);
    return msg==ServerFailure.INTERNAL_ERROR ?
        SERVER_ERROR
        :
          new PRException(msg, cause);
  }
  public static PRException of(FailureMsg msg) { return of(msg, null); }
  public static PRException of(Throwable cause) { return of(null, cause); }
  public static PRException of() { return of(null, null); }
  public FailureMsg msg() { return msg; }

  private static final PRException IMPOSSIBLE = new PRException(ServerFailure.INTERNAL_ERROR, new Error("impossible!"));
  public static PRException impossible() { return IMPOSSIBLE; }

  public static void requireNon(boolean condition, FailureMsg msg) {
    if(condition)
      throw of(msg);
  }
  public static void requireNon(boolean condition, Supplier<FailureMsg> msg) {
    if(condition)
      throw of(msg==null?null:msg.get());
  }
}
