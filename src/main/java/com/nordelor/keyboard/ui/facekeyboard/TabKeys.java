/*
 * Plain holder pairing two string keys with two int ids.
 */
package com.nordelor.keyboard.ui.facekeyboard;

public class TabKeys{
	String first;
	String second;
	int firstId;
	int secondId;
}
