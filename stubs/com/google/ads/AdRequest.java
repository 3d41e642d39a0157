/*
 * Stand-in for the ad SDK's request, which no registry serves. It asks no server for anything.
 */
package com.google.ads;

public class AdRequest {
	/** Why an ad failed to load; the stand-in never fails, so it names no reason. */
	public enum ErrorCode {
	}
}
