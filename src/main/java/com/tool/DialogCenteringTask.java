package com.tool;

import java.awt.Dimension;
import java.awt.Toolkit;

final class DialogCenteringTask implements Runnable {

    private ToolCapCtsBCCS owner;

    /**
     * The owner's version dialog is read when the task runs, not when it is built, so it must exist
     * by then.
     */
    DialogCenteringTask(ToolCapCtsBCCS owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int x = (screenSize.width - owner.notifiVersionDialog.getWidth()) / 2;
        int y = (screenSize.height - owner.notifiVersionDialog.getHeight()) / 2;
        owner.notifiVersionDialog.setLocation(x, y);
        owner.notifiVersionDialog.setVisible(true);
    }
}
