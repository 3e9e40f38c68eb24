/*
 * Stacks two of the app's ProgressDialogs through DialogHelper on a started PrivateActivity.
 * Showing the upper dialog must take the lower one off the fragment manager, and dismissing the
 * upper one must add the lower back and show it. Each step waits for its fragment transaction to
 * land before the next begins.
 */
package com.lorvelia.libbase;

import androidx.fragment.app.FragmentManager;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.dialogs.ProgressDialog;
import com.calvatia.physical.ui.user.PrivateActivity;
import com.lorvelia.libbase.ui.dialog.DialogHelper;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** libbase.ui.dialog.DialogHelper, which the app does not use, with the app's fragment dialogs. */
public class DialogHelperTest extends AppTest {

    @Test
    public void aCoveredDialogIsShownAgainWhenTheOneAboveIsDismissed() {
        FragmentManager manager = start(PrivateActivity.class).getSupportFragmentManager();
        DialogHelper helper = new DialogHelper();
        ProgressDialog below = new ProgressDialog(manager);
        helper.showDialog("below", below);
        waitUntil(below::isAdded);
        helper.showDialog("above", new ProgressDialog(manager));
        // The covered dialog is removed from the fragment manager, not merely hidden.
        waitUntil(() -> !below.isAdded());
        helper.dismissDialog();
        waitUntil(below::isAdded);
        assertTrue(below.getDialog().isShowing());
    }
}
