/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.asidc_lib;

public class AppInfoCloneTest {}
