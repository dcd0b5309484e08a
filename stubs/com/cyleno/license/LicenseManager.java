/*
 * STAND-IN: Cyleno's licence module is not part of this repository. This build has no licence key
 * and no registration: the dialog only tells the user that the feature needs a registered licence.
 */
package com.cyleno.license;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public final class LicenseManager {

    private LicenseManager() {
    }

    public static void showRegisterNowDialog() {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                NbBundle.getMessage(LicenseManager.class, "MSG_NeedsLicence"), NotifyDescriptor.INFORMATION_MESSAGE));
    }
}
