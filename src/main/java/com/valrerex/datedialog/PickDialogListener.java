/*
 * Callbacks a pick dialog reports to its owner: cancel, list item taps and long presses, and two
 * buttons.
 */
package com.valrerex.datedialog;

public interface PickDialogListener {

    public void onCancel();

    public void onListItemClick(int which, String element);

    public void onListItemLongClick(int which, String element);

    public void onLeftBtnClick();

    public void onRightBtnClick();

}
