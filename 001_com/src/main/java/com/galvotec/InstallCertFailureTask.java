package com.galvotec;

final class InstallCertFailureTask implements Runnable {

    private InstallCertForm form;

    InstallCertFailureTask(InstallCertForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        form.toolService.showMainDialog();
        form.toolService.showMessage("Cài đặt chứng thư số không thành công");
    }
}
