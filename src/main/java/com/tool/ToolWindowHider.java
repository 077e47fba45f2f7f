package com.tool;

/**
 * The Class ToolWindowHider.
 */
final class ToolWindowHider implements Runnable {
	
	/** The tool cap cts BCCS. */
	private ToolCapCtsBCCS toolCapCtsBCCS;

	/**
	 * Instantiates a new tool window hider.
	 *
	 * @param toolCapCtsBCCS the tool cap cts BCCS
	 */
	ToolWindowHider(final ToolCapCtsBCCS toolCapCtsBCCS) {
		this.toolCapCtsBCCS = toolCapCtsBCCS;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Hides without disposing, so ToolWindowCenterer can show the same dialog again.
		this.toolCapCtsBCCS.waitingDialog.setVisible(false);
	}
}
