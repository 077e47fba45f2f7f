package com.tool;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The Class WaitingDialogCenterer.
 */
final class WaitingDialogCenterer implements Runnable {
	
	/** The tool cap cts BCCS. */
	private ToolCapCtsBCCS toolCapCtsBCCS;
	
	/**
	 * Instantiates a new waiting dialog centerer.
	 *
	 * @param toolCapCtsBCCS the tool cap cts BCCS
	 */
	WaitingDialogCenterer(final ToolCapCtsBCCS toolCapCtsBCCS) {
		this.toolCapCtsBCCS = toolCapCtsBCCS;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on the dialog's current size, so the size must be set before this runs. For
		// example, a 1920x1080 screen and a 400x100 dialog give (760, 490).
		int width = (dim.width - this.toolCapCtsBCCS.waitingDialog.getWidth()) / 2;
		int height = (dim.height -this.toolCapCtsBCCS.waitingDialog.getHeight()) / 2;

		this.toolCapCtsBCCS.waitingDialog.setLocation(width, height);
		// Made visible only after positioning, so it first appears at the centred spot.
		this.toolCapCtsBCCS.waitingDialog.setVisible(true);
	}
}
