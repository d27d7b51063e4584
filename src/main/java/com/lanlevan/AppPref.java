/*
 * Holds ad and client-id settings as public fields that AppApplication loads through ObjectPrefs
 * at startup and saves on terminate; being Serializable lets them be stored as one object.
 */
package com.lanlevan;

import java.io.Serializable;

public class AppPref implements Serializable {
  /**
   * Self ad percentages default to 100 and their lists to empty strings.
   */
  public int selfFullAdPercent = 100;
  public String selfFullAdPkgs = "";
  public String selfFullAdTitles = "";
  public String selfFullAdUrls = "";

  public String ignoreAdPkgs = "";

  public int selfFlowAdPercent = 100;
  public String selfFlowAdPkgs = "";
  public String selfFlowAdTitles = "";
  public String selfFlowAdUrls = "";

  public int selfPlayingAdPercent = 100;
  public String selfPlayingAdPkgs = "";
  public String selfPlayingAdTitles = "";
  public String selfPlayingAdUrls = "";

  public boolean ignoreFacebook = false;

  public int facebookSelfAdPercent = 30;

  public long clientIdTime = 0;

  public String jsClientId = "";
  public long jsClientIdTime = 0;

  public int configQueryTimesPerStart = 3;
  public int jsQueryTimesPerStart = 3;

  public int adSongClickNum = 0;

}
