package com.cyleno.stats.impl;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/** The tests' dialog displayer (headless): records the messages the program would show and answers as if closed. */
public class RecordingDialogDisplayer extends DialogDisplayer {

    /**
     * Static and shared by all instances, and never cleared here. Tests clear it before they
     * count.
     */
    static final List<NotifyDescriptor> SHOWN = new ArrayList<NotifyDescriptor>();

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        SHOWN.add(descriptor);
        // The answer is the one a user gives by closing the message.
        return NotifyDescriptor.CLOSED_OPTION;
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        // Any attempt at a real dialog fails the test.
        throw new UnsupportedOperationException("no dialogs in headless tests");
    }
}
