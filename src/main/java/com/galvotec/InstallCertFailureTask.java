package com.galvotec;

/**
 * The Class InstallCertFailureTask.
 */
final class InstallCertFailureTask implements Runnable {
	
	/** The install cert form. */
	private InstallCertForm installCertForm;

	/**
	 * Instantiates a new install cert failure task.
	 *
	 * @param installCertForm the install cert form
	 */
	InstallCertFailureTask(final InstallCertForm installCertForm) {
		this.installCertForm = installCertForm;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Shows the notification, then the generic failure message. Unlike the key-pair task, no
		// cause is named.
		this.installCertForm.toolService.hideWaitingDialog();
		this.installCertForm.toolService.showMessage("Cài đặt chứng thư số không thành công");
	}
}
