/*
 * Callback taking an item's text and its integer position when clicked.
 */
package com.veltarel.spinnerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
