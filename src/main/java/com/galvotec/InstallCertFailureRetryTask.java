package com.galvotec;

/**
 * The Class InstallCertFailureRetryTask.
 */
final class InstallCertFailureRetryTask implements Runnable {
	
	/** The install cert form. */
	private InstallCertForm installCertForm;

	/**
	 * Instantiates a new install cert failure retry task.
	 *
	 * @param installCertForm the install cert form
	 */
	InstallCertFailureRetryTask(final InstallCertForm installCertForm) {
		this.installCertForm = installCertForm;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Shows the same notification and generic message as InstallCertFailureTask. Nothing here
		// schedules another attempt.
		this.installCertForm.toolService.hideWaitingDialog();
		this.installCertForm.toolService.showMessage("Cài đặt chứng thư số không thành công");
	}
}
