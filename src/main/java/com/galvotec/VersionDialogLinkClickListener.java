/*
 * Opens the new-version download address in the system browser on click and stores the parsed
 * pieces on the dialog.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

// Link click listener
final class VersionDialogLinkClickListener
extends MouseAdapter {
    private NotifiVersionToolDialog dialog;
    
    VersionDialogLinkClickListener(NotifiVersionToolDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        try {
            // versionDownloadLink must contain at least one ';' with the address after it; for
            // example "x;y" gives linkParts ["x", "y"] and linkUrl "y".
            dialog.linkParts = ToolCapCtsBCCS.versionDownloadLink.split(";");
            dialog.linkUrl = dialog.linkParts[1];
            
            Desktop.getDesktop().browse(new URI(dialog.linkUrl));
            
            // Logged only after browse returns; if opening fails, only the error below is logged.
            NotifiVersionToolDialog.logger.info("----------------NotifiVersionToolDialog: linkVersionForWindow" + Arrays.toString(dialog.linkParts));
        } catch (URISyntaxException | IOException ex) {
            NotifiVersionToolDialog.logger.error(ex);
        }
    }
}
