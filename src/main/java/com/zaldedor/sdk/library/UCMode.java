/*
 * Selects the user-control flow. Ordinals are written to parcels, so the order of the constants
 * matters.
 */
package com.zaldedor.sdk.library;

public enum UCMode 
{
	Authenticate ,
	WizardRegister,
    WizardLiveness
}
