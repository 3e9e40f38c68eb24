package com.lorvelia.core.util;

import com.lorvelia.core.dialog.Dialog;

/**
 * The name the app calls the dialogs by: every showDialog/showAlert overload is Dialog's own.
 */
public class DialogUtil extends Dialog {
}
