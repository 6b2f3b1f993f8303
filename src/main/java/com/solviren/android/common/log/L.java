package com.solviren.android.common.log;

import java.util.Date;

/**
 * Drop-in replacement for Android logging class.
 * 
 */
public final class L {

  /**
   * Shared by all levels, so setEnabled turns every level on or off together.
   */
  private static boolean ENABLED = true;

  /**
   * Holds only static methods, so it is never instantiated.
   */
  private L() {
  }

  /**
   * Log v.
   * 
   * @param msg
   *          The message.
   */
  public static void v(String msg) {
    mLogV.log(msg, null);
  }

  /**
   * Log v with Exception.
   * 
   * @param e
   *          the Exception
   */
  public static void v(Exception e) {
    mLogV.log(null, e);
  }

  /**
   * Log v with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void v(String msg, Exception tr) {
    mLogV.log(msg, tr);
  }

  /**
   * Log d.
   * 
   * @param msg
   *          The message.
   */
  public static void d(String msg) {
    mLogD.log(msg, null);
  }

  /**
   * Log d with Exception.
   * 
   * @param tr
   *          the Exception.
   */
  public static void d(Exception tr) {
    mLogD.log(null, tr);
  }

  /**
   * Log d with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void d(String msg, Exception tr) {
    mLogD.log(msg, tr);
  }

  /**
   * Log i.
   * 
   * @param msg
   *          The message.
   */
  public static void i(String msg) {
    mLogI.log(msg, null);
  }

  /**
   * Log i with Exception.
   * 
   * @param tr
   *          the Exception.
   */
  public static void i(Exception tr) {
    mLogI.log(null, tr);
  }

  /**
   * Log i with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void i(String msg, Exception tr) {
    mLogI.log(msg, tr);
  }

  /**
   * Log w.
   * 
   * @param msg
   *          The message.
   */
  public static void w(String msg) {
    mLogW.log(msg, null);
  }

  /**
   * Log w with Exception.
   * 
   * @param tr
   *          the Exception.
   */
  public static void w(Exception tr) {
    mLogW.log(null, tr);
  }

  /**
   * Log w with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void w(String msg, Exception tr) {
    mLogW.log(msg, tr);
  }

  /**
   * Log e.
   * 
   * @param msg
   *          The message.
   */
  public static void e(String msg) {
    mLogE.log(msg, null);
  }

  /**
   * Log e with Exception.
   * 
   * @param tr
   *          the Exception.
   */
  public static void e(Exception tr) {
    mLogE.log(null, tr);
  }

  /**
   * Log e with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void e(String msg, Exception tr) {
    mLogE.log(msg, tr);
  }

  /**
   * Log wtf.
   * 
   * @param msg
   *          The message.
   */
  public static void wtf(String msg) {
    mLogWtf.log(msg, null);
  }

  /**
   * Log wtf with Exception.
   * 
   * @param tr
   *          the Exception.
   */
  public static void wtf(Exception tr) {
    mLogWtf.log(null, tr);
  }

  /**
   * Log wtf with Exception.
   * 
   * @param msg
   *          The message.
   * @param tr
   *          the Exception.
   */
  public static void wtf(String msg, Exception tr) {
    mLogWtf.log(msg, tr);
  }

  /**
   * Create a breadcrumb to mark the code that was executing at a certain timestamp.
   * 
   * This is for logging insignificant information on the code that was running, to help pinpoint the exact lines of code
   * specific operations took place in.
   */
  public static void breadcrumb() {
    // Logged at verbose level. The message is the current time in epoch milliseconds, and log adds
    // the calling method and line.
    mLogV.log(String.valueOf(new Date().getTime()), null);
  }

  public static void setEnabled(boolean enabled) {
    ENABLED = enabled;
  }

  /**
   * Subclasses only choose where output goes. log is final, so the stack-frame offset it relies on
   * stays valid.
   */
  abstract static class LogX {
    /**
     * Index 4 skips the runtime's own getStackTrace frames, this log method and the public L
     * method. The tag and method name are then those of the code that called L. Each public method
     * must call log directly, because another wrapper level would point at the wrong frame.
     */
    private static final int CALLING_STACK = 4;

    public LogX() {
    }

    /**
     * The tag is the caller's class name, and the message is prefixed with the method and line.
     * For example, "ready" logged from onCreate at line 42 becomes "onCreate():42: ready". A null
     * msg, as passed by the Exception-only overloads, appears as "null".
     */
    public final void log(String msg, Exception tr) {
      // When disabled, the stack walk is skipped as well as write.
      if (ENABLED) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement e = elements[CALLING_STACK];
        String tag = e.getClassName();
        msg = e.getMethodName() + "():" + e.getLineNumber() + ": " + msg;

        write(tag, msg, tr);
      }
    }

    public abstract void write(String tag, String msg, Exception tr);
  }

  // Logger implementations (do nothing)
  private static final LogX mLogV = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

  private static final LogX mLogD = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

  private static final LogX mLogI = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

  private static final LogX mLogW = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

  private static final LogX mLogE = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

  private static final LogX mLogWtf = new LogX() {
    @Override
    public void write(String tag, String msg, Exception tr) {
    }
  };

}
