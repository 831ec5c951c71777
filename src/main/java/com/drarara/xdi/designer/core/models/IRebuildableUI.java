package com.drarara.xdi.designer.core.models;

/**
 * Capability that makes it possible for an UI model to be rebuilt when needed.
 */
public interface IRebuildableUI {
  /**
   * A notification type that is sent to an editor when a Technology is refreshed.
   */
  final int TECH_REFRESHED_EMF_NOTIFICATION_TYPE = -9999;

  /**
   * Rebuild the UI.
   */
  void forceRebuildUI();
}
