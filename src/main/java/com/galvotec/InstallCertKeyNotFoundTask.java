/*
 * Hides the form's waiting dialog, then shows a fixed message saying the certificate install
 * failed because no key pair matching the certificate was found.
 */
package com.galvotec;

final class InstallCertKeyNotFoundTask implements Runnable {

    private InstallCertForm form;

    InstallCertKeyNotFoundTask(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        form.toolService.hideWaitingDialog();
        form.toolService.showMessage("Cài đặt chứng thư số không thành công: Không tìm thấy cặp khóa tương ứng với CTS");
    }
}
