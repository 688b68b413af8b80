package com.blocks.thirdpay.type;

/**
 * Stand-in for the UU pay SDK's FeeType constants (not served here).
 */
public class FeeType {

	public static final int FEE_TYPE_REGEDIT = 1;
}
