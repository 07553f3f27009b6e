package net.teldalix.did.otp_auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * All properties to change token view details.
 */
public class TokenViewProperties {

  private SharedPreferences preferences;

  /**
   * Auth API progress bar color.
   */
  public String progressBarColor;

  /**
   * Auth API progress background bar color.
   */
  public String progressBarBackgroundColor;

  /**
   * Auth API font color
   */
  public String fontColor;

  /**
   * Auth API progress bar height.
   */
  public Integer progressBarHeight;

  /**
   * Auth API progress bar round corners.
   */
  public Boolean progressBarRoundCorners;

  /**
   * Configure default preferences to build the token view.
   */
  public TokenViewProperties(Context context) {
    // Setting every field to null first forces each getter below to read from preferences.
    this.progressBarColor = null;
    this.progressBarBackgroundColor = null;
    this.fontColor = null;
    this.progressBarHeight = null;
    this.progressBarRoundCorners = null;

    this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    this.fontColor = getFontColor();
    this.progressBarColor = getProgressBarColor();
    this.progressBarBackgroundColor = getProgressBarBackgroundColor();
    this.progressBarHeight = getHeight();
    this.progressBarRoundCorners = getRoundCorners();
  }

  /**
   * Get font color from saved preferences.
   */
  private String getFontColor()
  {
    if (this.fontColor == null)
    {
      // Integer.toHexString(Color.BLACK) is "ff000000", with no leading '#', unlike the other
      // color defaults, which include it.
      this.fontColor = this.preferences.getString(OTPAuthPreferences.CUSTOM_COLOR_TEXT_SP, Integer.toHexString(Color.BLACK));
    }
    return this.fontColor;
  }

  /**
   * Get progress bar color from saved preferences.
   */
  private String getProgressBarColor()
  {
    if (this.progressBarColor == null)
    {
      this.progressBarColor = this.preferences.getString(OTPAuthPreferences.CUSTOM_COLOR_PROGRESS_BAR_SP, OTPAuthPreferences.TOKEN_PROGRESS_BAR_COLOR_VALUE);
    }
    return this.progressBarColor;
  }

  /**
   * Get progress bar backgroud color from saved preferences.
   */
  private String getProgressBarBackgroundColor()
  {
    if (this.progressBarBackgroundColor == null)
    {
      this.progressBarBackgroundColor = this.preferences.getString(OTPAuthPreferences.CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP, OTPAuthPreferences.TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE);
    }
    return this.progressBarBackgroundColor;
  }

  /**
   * Get progress bar height from saved preferences.
   */
  private int getHeight()
  {
    if (this.progressBarHeight == null)
    {
      // Falls back to 50 when no height is saved, including after setTokenViewProperties removed
      // the key for a null height.
      this.progressBarHeight = this.preferences.getInt(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP, 50);
    }
    return this.progressBarHeight;
  }

  /**
   * Get progress bar corner round from saved preferences.
   */
  private boolean getRoundCorners()
  {
    if (this.progressBarRoundCorners == null)
    {
      // Falls back to square corners (false) when nothing is saved or the key was removed.
      this.progressBarRoundCorners = this.preferences.getBoolean(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP, false);
    }
    return this.progressBarRoundCorners;
  }
}
