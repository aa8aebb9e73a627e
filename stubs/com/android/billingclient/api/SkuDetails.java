/* Stand-in for the Play Billing library class of this name (not served here): only the members the plug-in uses. */
package com.android.billingclient.api;

/**
 * Details of a product in the old form; the plug-in never builds one.
 */
public class SkuDetails {}
