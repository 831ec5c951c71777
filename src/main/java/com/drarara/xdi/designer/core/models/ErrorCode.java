package com.drarara.xdi.designer.core.models;

/**
 * A table that stores error codes.
 * <p>
 * IT defines a unified error repository all other code should refer to.
 */
public final class ErrorCode {

  /**
   * Error code : processReference field not defined and required
   */
  public final static int PROCESS_REFERENCE_NOT_SET = 0x11;

  /**
   * Error code : The Processor reference is inside an expr editor
   */
  public final static int PROCESS_REFERENCE_PROXY = 0x12;

  /**
   * Error code : metadata reference not defined and required
   */
  public final static int METADATA_REFERENCE_NOT_SET = 0x21;

  /**
   * Error code : The MetaData reference is inside an expr editor
   */
  public final static int METADATA_REFERENCE_PROXY = 0x22;

  /**
   * Error code : mdaction reference not defined and required
   */
  public final static int ACTION_CODE_REFERENCE_NOT_SET = 0x31;

  /**
   * Error code : The action code reference is inside an expr editor
   *
   */
  public final static int ACTION_CODE_REFERENCE_PROXY = 0x32;

  /**
   * Error code: instance has no designer instance reference
   */
  public final static int INSTANCE_NO_REF = 0x41;

  /**
   * Error code: instance designer instance reference is inside an expr editor
   */
  public final static int INSTANCE_REF_PROXY = 0x42;

  /**
   * Error code: instance has no designer instance target reference
   */
  public final static int INSTANCE_NO_TARGET_REF = 0x43;

  /**
   * Error code: instance designer instance target reference is inside an expr editor
   */
  public final static int INSTANCE_TARGET_REF_PROXY = 0x44;

  /**
   * Error code: instance has a target but the target has no designer instance reference
   */
  public final static int INSTANCE_TARGET_NO_SET = 0x45;

  /**
   * Error code: instance target designer instance reference is inside an expr editor
   */
  public final static int INSTANCE_TARGET_PROXY = 0x46;


  /**
   * Utility class. Should not have a public or default constructor.
   */
  private ErrorCode() {
    // Hide the default constructor.
  }

  /**
   * Returns null, not an empty string, for null or empty input. Otherwise it gives one message per
   * code, joined by newlines, and repeated codes are repeated. For example, {0x11, 0x21} gives
   * ErrorCode_1, a newline, then ErrorCode_3.
   */
  public static String getErrorMessages(final int[] errors) {
    if (errors == null || errors.length == 0) {
      return null;
    }
    final StringBuffer buf = new StringBuffer();
    for (int i = 0; i < errors.length; i++) {
      if (buf.length() > 0) {
        buf.append("\n");
      }
      // The high hex digit groups the reference kind and the low digit the case. Message numbers
      // do not follow constant order: INSTANCE_NO_TARGET_REF uses ErrorCode_8 and
      // INSTANCE_TARGET_NO_SET uses ErrorCode_10. Keep these pairings when adding codes.
      switch (errors[i]) {

        case PROCESS_REFERENCE_NOT_SET:
          buf.append(Messages.ErrorCode_1);
          break;
        case PROCESS_REFERENCE_PROXY:
          buf.append(Messages.ErrorCode_2);
          break;
        case METADATA_REFERENCE_NOT_SET:
          buf.append(Messages.ErrorCode_3);
          break;
        case METADATA_REFERENCE_PROXY:
          buf.append(Messages.ErrorCode_4);
          break;
        case ACTION_CODE_REFERENCE_NOT_SET:
          buf.append(Messages.ErrorCode_5);
          break;
        case ACTION_CODE_REFERENCE_PROXY:
          buf.append(Messages.ErrorCode_6);
          break;
        case INSTANCE_NO_REF:
          buf.append(Messages.ErrorCode_7);
          break;
        case INSTANCE_TARGET_NO_SET:
          buf.append(Messages.ErrorCode_10);
          break;
        case INSTANCE_NO_TARGET_REF:
          buf.append(Messages.ErrorCode_8);
          break;
        case INSTANCE_REF_PROXY:
          buf.append(Messages.ErrorCode_9);
          break;
        case INSTANCE_TARGET_PROXY:
          buf.append(Messages.ErrorCode_11);
          break;          
        case INSTANCE_TARGET_REF_PROXY:
          buf.append(Messages.ErrorCode_12);
          break;
        default:
          // Unknown codes are appended in decimal, so 0x50 shows as 80.
          buf.append(Messages.ErrorCode_13 + errors[i]);
      }
    }
    return buf.toString();
  }
}
