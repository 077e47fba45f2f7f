/*
 * Opens a fixed install-guide web page in the system browser when the guide link is clicked. The
 * click and any failure go through the dialog's static logger.
 */
package com.galvotec;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class VersionDialogGuideClickListener
extends MouseAdapter {
    private NotifiVersionToolDialog dialog;
    
    VersionDialogGuideClickListener(NotifiVersionToolDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) { 
        try {
            NotifiVersionToolDialog.logger.info("----------------NotifiVersionToolDialog: linkGuideInstallMouseClicked");

            // Only URISyntaxException and IOException are caught; they are logged and the dialog
            // stays as it was.
            Desktop.getDesktop().browse(new URI("http://support.example/help/user-guide/tool-install-guide"));
        } catch (URISyntaxException | IOException ex) {
            NotifiVersionToolDialog.logger.error(ex);
        } 
    }
}
