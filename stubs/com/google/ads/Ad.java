/*
 * Stand-in for the ad SDK's Ad type, which no registry serves. Not the real ad service: it only
 * lets the app's code build and run.
 */
package com.google.ads;

public interface Ad {
}
