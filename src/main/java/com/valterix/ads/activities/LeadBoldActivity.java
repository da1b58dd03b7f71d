/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.valterix.ads.activities;

public class LeadBoldActivity {

}
