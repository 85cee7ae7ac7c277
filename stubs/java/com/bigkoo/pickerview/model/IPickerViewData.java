/*
 * Small stand-in written for this project. It replaces com.bigkoo.pickerview, a library that no
 * registry here serves, with only what the app calls.
 */
package com.bigkoo.pickerview.model;

/** An item the options picker shows by this text instead of toString(). */
public interface IPickerViewData {
    String getPickerViewText();
}
