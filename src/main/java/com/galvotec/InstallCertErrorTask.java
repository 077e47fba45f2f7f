/*
 * Hides the form's waiting dialog, then shows a fixed message saying the certificate install
 * failed; it reads the form's shared toolService when run.
 */
package com.galvotec;

final class InstallCertErrorTask implements Runnable {

    private InstallCertForm form;

    InstallCertErrorTask(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        form.toolService.hideWaitingDialog();
        form.toolService.showMessage("Cài đặt chứng thư số không thành công");
    }
}
