/*
 * Stand-in for the ad service's request (com.google.ads): it carries nothing, as no ad is fetched.
 */
package com.google.ads;

/**
 * Has none of the library's methods, such as addKeyword or setTesting.
 */
public class AdRequest {
}
