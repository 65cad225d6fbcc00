/*
 * Shared strings: ad unit IDs for both ad screens and the splash title.
 */
package bravezo.fakecall;

public class Glob {
	public static String full = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static String banner = "YOUR_BANNER_AD_UNIT_ID";
	public static String app_name = "Fake Call";

}
