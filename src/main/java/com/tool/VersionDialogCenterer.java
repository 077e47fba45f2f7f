package com.tool;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The Class VersionDialogCenterer.
 */
final class VersionDialogCenterer implements Runnable {
	
	/** The tool cap cts BCCS. */
	private ToolCapCtsBCCS toolCapCtsBCCS;

	/**
	 * Instantiates a new version dialog centerer.
	 *
	 * @param toolCapCtsBCCS the tool cap cts BCCS
	 */
	VersionDialogCenterer(final ToolCapCtsBCCS toolCapCtsBCCS) {
		this.toolCapCtsBCCS = toolCapCtsBCCS;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (dim.width - this.toolCapCtsBCCS.notifiVersionDialog.getWidth()) / 2;
		int height = (dim.height -this.toolCapCtsBCCS.notifiVersionDialog.getHeight()) / 2;

		// The location is set before the dialog becomes visible, so it first appears at the
		// computed spot.
		this.toolCapCtsBCCS.notifiVersionDialog.setLocation(width, height);
		this.toolCapCtsBCCS.notifiVersionDialog.setVisible(true);
	}
}
