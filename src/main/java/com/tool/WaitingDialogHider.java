package com.tool;

/**
 * The Class WaitingDialogHider.
 */
final class WaitingDialogHider implements Runnable {
	
	/** The tool cap cts BCCS. */
	private ToolCapCtsBCCS toolCapCtsBCCS;

	/**
	 * Instantiates a new waiting dialog hider.
	 *
	 * @param toolCapCtsBCCS the tool cap cts BCCS
	 */
	WaitingDialogHider(final ToolCapCtsBCCS toolCapCtsBCCS) {
		this.toolCapCtsBCCS = toolCapCtsBCCS;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Hides without disposing, so WaitingDialogCenterer can show the same dialog again.
		this.toolCapCtsBCCS.waitingDialog.setVisible(false);
	}
}
