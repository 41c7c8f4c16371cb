/*
 * Declares the NavUtils singleton, which has no members.
 */
package com.teldafen.opensdk.mobile.yyapi

object NavUtils
