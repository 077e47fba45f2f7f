/*
 * Loads the configured tokens and maps their slots by name, storing both on the shared form for
 * later steps. It runs as a privileged action whose Object result is a Boolean. TRUE comes back
 * only when the lookup finishes without error and yields a map; a null map first shows a
 * no-USB-token message to the user.
 */
package com.galvotec;

import com.evvavel.TokenLoginResult;
import com.evvavel.TokenManager;

import java.rmi.server.LogStream;
import java.security.PrivilegedAction;

final class SignWithTokenAction implements PrivilegedAction {

  private SendCsrForm form;

  SignWithTokenAction(SendCsrForm form) {
    this.form = form;
  }

  @Override
  public final Object run() {
    try {
      form.tokenHelper = TokenManager.loadConfiguredTokens();
      // slotsByName reads the token set stored on the line above, so the two lines must stay in
      // this order; a null result means no token was found.
      form.slotMap = form.keyHolder.slotsByName(form.tokenHelper);

      if (form.slotMap == null) {
        // NOT_FOUND_USB
        TokenLoginResult result = new TokenLoginResult();
        // Status 1 picks the no-USB-token text from the switch below.
        result.status = 1;
        String message;
        switch (result.status) {
          case 1:
            message = "Không phát hiện thiết bị USB token";
            break;
          case 2:
            message = "Sai mã số pin!";
            break;
          case 3:
            message = "Tờ khai đã được gửi thành công tới Acme-Net";
            break;
          case 4:
            message = "Có lỗi khi xác thực chứng thư số";
            break;
          case 7:
            message = "Chứng thư số chưa được đăng ký với Acme-Net.";
            break;
          case 8:
            message = "Bảng kê đã được ký thành công";
            break;
          case 9:
            message = "Tờ khai có nhiều hơn một chữ ký, vui lòng kiểm tra lại.";
            break;
          case 10:
            message = "Bảng kê có nhiều hơn một chữ ký, vui lòng kiểm tra lại.";
            break;
          default:
            message = "Có lỗi xảy ra trong quá trình ký.";
            break;
        }
        form.toolCap.showMessage(message);
        SendCsrForm.logger.info("NOT_FOUND_USB");
        return Boolean.FALSE;
      }

    } catch (Exception ex) {
      SendCsrForm.logger.error(ex);
      LogStream.log("ERROR: " + ex.getMessage());
      return Boolean.FALSE;
    }
    // Any caught exception is logged and returns FALSE, as a null map does.
    return Boolean.TRUE;
  }
}
