package com.tool;

/**
 * The Class SendCsrFormHider.
 */
public final class SendCsrFormHider implements Runnable {
	
	/** The tool cap cts BCCS. */
	private ToolCapCtsBCCS toolCapCtsBCCS;

	/**
	 * Instantiates a new send CSR form hider.
	 *
	 * @param toolCapCtsBCCS the tool cap cts BCCS
	 */
	public SendCsrFormHider(final ToolCapCtsBCCS toolCapCtsBCCS) {
		this.toolCapCtsBCCS = toolCapCtsBCCS;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Hides the CSR form without disposing it. Public so code outside com.tool can schedule
		// it.
		this.toolCapCtsBCCS.sendCsrForm.setVisible(false);
	}
}
