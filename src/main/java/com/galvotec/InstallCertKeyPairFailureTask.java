package com.galvotec;

/**
 * The Class InstallCertKeyPairFailureTask.
 */
final class InstallCertKeyPairFailureTask implements Runnable {
	
	/** The install cert form. */
	private InstallCertForm installCertForm;

	/**
	 * Instantiates a new install cert key pair failure task.
	 *
	 * @param installCertForm the install cert form
	 */
	InstallCertKeyPairFailureTask(final InstallCertForm installCertForm) {
		this.installCertForm = installCertForm;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Swing calls on the tool, so run this on the event dispatch thread. The notification is
		// shown before the key-pair failure message.
		this.installCertForm.toolService.hideWaitingDialog();
		this.installCertForm.toolService.showMessage("Cài đặt chứng thư số không thành công: Không tìm thấy cặp khóa tương ứng với CTS");
	}
}
