/*
 * Runs after a request is sent. It hides the waiting dialog, then shows a two-choice message; the
 * first choice marks the form's selected record as sent, and the second opens the install form and
 * queues hiding of the send form.
 */
package com.galvotec;

import com.tool.CertInfo;
import com.tool.SendCsrFormHider;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class ConfirmDialogRunnable implements Runnable {

    private SendCsrForm form;

    ConfirmDialogRunnable(SendCsrForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        form.toolCap.hideWaitingDialog();
        Object[] options = {"Đóng", "Cài đặt CTS"};
        // The returned value is the button index: 0 for the first option, which equals YES_OPTION,
        // and 1 for the second.
        int selectedOption = JOptionPane.showOptionDialog(null, "Gửi yêu cầu thành công.\nQuý khách vui lòng chờ tin nhắn thông báo kết quả của hệ thống gửi về số điện thoại đã đăng ký", "Thông báo", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
        if (selectedOption == JOptionPane.YES_OPTION) {
            CertInfo info;
            info = form.selectedCertRecord;
            info.requestSent = Boolean.TRUE;
            return;
        } else if (selectedOption != JOptionPane.CLOSED_OPTION) {
            form.toolCap.showInstallCertForm();
            SwingUtilities.invokeLater(new SendCsrFormHider(form.toolCap));
        }
    }
}
