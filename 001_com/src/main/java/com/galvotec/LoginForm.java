package com.galvotec;

import com.evvavel.PkcsSession;
import com.evvavel.TokenManager;
import com.evvavel.UsbTokenInfo;
import com.tool.ToolCapCtsBCCS;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

public class LoginForm extends JFrame {

    /**
     * Creates new form LoginForm
     */
    public LoginForm() {
        // Components must exist before updateLoginButtonState reads them. At this point tokenTool
        // is still unset, but the combo holds only its placeholder, so checkSelectedUsb returns
        // before touching tokenTool.certMap.
        initComponents();
        updateLoginButtonState();
    }

    /**
     * Rebuilds the token list from scratch. The model is emptied and the PIN field is cleared and
     * disabled first, so a failed or partial discovery never leaves a stale token or PIN behind.
     */
    public final void refreshUsbList() {
        try {
            log.info("----------------LOGINForm: START refreshUsbList ---------------");
            usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>());
            resetUsbError();
            pinField.setText("");
            pinField.setEnabled(false);
            resetPinError();
            //lay danh sach USB
            tokenTool.clientSession = TokenManager.discoverTokens();
            tokenTool.certMap=TokenManager.getTokenMap();
            // A null map is the only case that shows a popup. An empty name list and a thrown
            // exception both just leave the combo empty.
            if (tokenTool.certMap == null) {
                log.info("----------------LOGINForm: refreshUsbList: Không tìm thấy USB ---------------");
                tokenTool.showMessage("Không tìm thấy USB");
            } else {
                try {
                    String[] a = TokenManager.getTokenNames(tokenTool.certMap);
                    if (a.length > 0) {
                        // Slot 0 always holds the placeholder. Every size check in this form
                        // treats a model of one item or fewer as "no USB chosen".
                        String[] tempData = new String[a.length + 1];
                        tempData[0] = "----------- Lựa chọn USB -----------";
                        // Names are copied in reverse order after the placeholder. With a = {A, B,
                        // C}: tempData[1]=C, tempData[2]=B, tempData[3]=A.
                        for (int i = a.length; i > 0; i--) {
                            tempData[tempData.length - i] = a[i - 1];
                        }
                        usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(tempData));
                        usbErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
                        usbComboBox.setBorder(BorderFactory.createTitledBorder(""));
                        // With exactly one token it is selected at once. setSelectedIndex fires
                        // the combo's item and action listeners, which enable the PIN field.
                        if (a.length == 1) {
                            usbComboBox.setSelectedIndex(1);
                        }
                    } else {
                        usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>());
                    }
                } catch (Exception e) {
                    usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>());
                    log.error(e);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }

    }

    //get USB hien tai
    private UsbTokenInfo getCurrentUsbInfo() {
        log.info("----------------LOGINForm: START getCurrentUsbInfo ---------------");
        // A size of 1 or less means only the placeholder, or nothing, is present.
        if (usbComboBox.getModel().getSize() <= 1) {
            log.info("LOGINForm: getCurrentUsbInfo:usbComboBox.getModel().getSize()= " + usbComboBox.getModel().getSize());
            return null;
        } else {
            selectedUsbName = usbComboBox.getSelectedItem().toString();
        }
        if (selectedUsbName == null) {
            log.info("No USB");
            return null;
        } else {
            try {
                // When the placeholder row is selected, the result depends on the map having no
                // entry under the placeholder text.
                UsbTokenInfo selectedToken = (UsbTokenInfo) tokenTool.certMap.get(selectedUsbName);
                log.info("LOGINForm: getCurrentUsbInfo:tokenName= " + selectedUsbName);
                if (selectedToken != null) {
                    return selectedToken;
                } else {
                    log.info("LOGINForm: getCurrentUsbInfo:selectedToken= null");
                    return null;
                }
            } catch (Exception e) {
                log.error("Create new session failed", e);
                return null;
            }
        }
    }

    //check tinh hop le cua USB hien tai
    final String checkSelectedUsb() {
        log.info("----------------LOGINForm: START checkSelectedUSB ---------------");
        if (usbComboBox.getModel().getSize() <= 1) {
            log.info("LOGINForm: Chưa chọn USB");
            return "Quý khách chưa lựa chọn USB";
        }
        String tokenName = usbComboBox.getSelectedItem().toString();
        if (tokenName == null) {
            log.info("No USB");
            return "Quý khách chưa lựa chọn USB";
        }
        try {
            UsbTokenInfo selectedToken = (UsbTokenInfo) tokenTool.certMap.get(tokenName);
            if (selectedToken == null) {
                return "Quý khách chưa lựa chọn USB";
            }
            return null;
        } catch (Exception e) {
            log.error("Create new session failed", e);
            // Only an exception from the lookup gets this wording. A plain miss is reported as
            // "not chosen".
            return "USB đã chọn không phù hợp";
        }
    }

    //tao session moi
    private boolean openNewSession() {
        String tokenName = usbComboBox.getSelectedItem().toString();
        log.info("----------------LOGINForm: start getNewSession, TOKENnAME=" + tokenName);
        try {
            UsbTokenInfo selectedToken = (UsbTokenInfo) tokenTool.certMap.get(tokenName);
            if (selectedToken != null) {
                String ver = TokenManager.getDriverVersion(selectedToken);
                // The driver version string is stored in tokenTool.userName.
                tokenTool.userName = ver;
                String status = TokenManager.selectToken(selectedToken);
                log.info("getNewSession, currentVersionUsb=" + ver + "status=" + status);
                if (status.compareTo("0") == 0) {
                    log.info("Load PKCS#11 library successfully");
                    return true;
                } else {
                    log.error("Load PKCS#11 failed: " + status);
                }
            } else {
                log.error("Create new session failed");
            }
        } catch (Exception e) {
            log.error("Create new session failed", e);
        }
        log.info("----------------LOGINForm: END getNewSession ---------------");
        return false;
    }

    //login token
    private int loginToken(String imei) throws PKCS11Exception {
        try {
            log.info("----------------LOGINForm: start loginToken ---------------");
            boolean status1 = TokenManager.login(imei.toCharArray());
            log.info("loginToken: status1=" + status1);
            if (!status1) {
                return 0;
            } else {
                return 1;
            }
        } catch (PKCS11Exception e) {
            log.error(e);
            throw e;
        }
    }

    //reset thong bao lỗi USB
    final void resetUsbError() {
        usbErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
        usbComboBox.setBorder(BorderFactory.createTitledBorder(""));
    }

    //hien thi thong bao loi PIN        
    private void showPinError(String message) {
        pinErrorLabel.setText(message);
        pinErrorLabel.setForeground(ToolCapCtsBCCS.alertRed);
        Border line1 = new LineBorder(ToolCapCtsBCCS.brandRed);
        Border empty1 = new EmptyBorder(2, 5, 2, 5);
        CompoundBorder border1 = new CompoundBorder(line1, empty1);
        pinField.setBorder(border1);
    }

    //reset loi PIN
    private void resetPinError() {
        pinErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
        pinField.setBorder(BorderFactory.createTitledBorder(""));
    }

    /**
     * Returns null if listing or conversion throws. Callers must check for both null and empty.
     */
    public final List getCertCustInfoList() {
        log.info("----------------LOGINForm: start getCertCustInfoList ---------------");
        List custInfoList = null;
        try {
            List certList = TokenManager.listCertificates();
            custInfoList = TokenManager.toCustomerInfoList(certList);
            log.info("getCertCustInfoList: certList.size=" + certList.size());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return custInfoList;
    }

    //login
    final void loginAction() {
        log.info("----------------LOGINForm: start loginAction ---------------");
        String messageCheckUsb = checkSelectedUsb();
        if (messageCheckUsb != null) {
            usbErrorLabel.setText(messageCheckUsb);
            usbErrorLabel.setForeground(ToolCapCtsBCCS.alertRed);
            Border line1 = new LineBorder(ToolCapCtsBCCS.brandRed);
            Border empty1 = new EmptyBorder(2, 5, 2, 5);
            CompoundBorder border1 = new CompoundBorder(line1, empty1);
            usbComboBox.setBorder(border1);
            tokenTool.showMessage(messageCheckUsb);
            log.info("LOGINForm loginAction: messageCheckUsb=" + messageCheckUsb);
        } else {
            resetUsbError();
            if (pinField.getText() == null || pinField.getText().isEmpty()) {
                tokenTool.showMessage("Quý khách chưa nhập Mã PIN.");
                showPinError("Quý khách chưa nhập Mã PIN.");
                log.info("LOGINForm:loginAction: PIN is empty");
            } else {
                resetPinError();
                // The return value is unused. The call is kept for its side effect of setting
                // selectedUsbName.
                getCurrentUsbInfo();
                boolean isOpenSession = openNewSession();
                if (isOpenSession) {
                    long session = TokenManager.openSession();
                    // openSession signals failure with -1.
                    if (session != -1) {
                        log.info("Connect Token OK: Session = " + session);
                        pinCode = pinField.getText();

                        try {
                            int result = loginToken(pinCode);
                            if (result == 1) {
                                String serialnumber = TokenManager.getTokenSerial();
                                tokenTool.password = serialnumber;
                                if (serialnumber != null) {
                                    // The PIN field is cleared as soon as the token serial is
                                    // read.
                                    pinField.setText("");
                                    certInfoList = getCertCustInfoList();
                                    // versionOk and toolActive are read below only after
                                    // checkCertificates has run with the loaded list.
                                    tokenTool.checkCertificates(certInfoList);
                                    pinField.setText("");
                                    tokenTool.certList = certInfoList;
                                    log.info("LOGINFORM:loginAction: serialnumber=" + serialnumber);
                                }
                                // An outdated version hides this form, but execution continues.
                                // The toolActive and certificate checks below can still show
                                // messages.
                                if (tokenTool.versionOk == false) {
                                    log.info("LOGINFORM:loginAction: He thong co phien ban moi");
                                    tokenTool.showNotifiDialog();
                                    this.tokenTool.scheduleInstallCert();
                                    LoginForm.this.setVisible(false);
                                }
                                if (tokenTool.toolActive == false) {
                                    tokenTool.showMessage("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút");
                                    log.info("LOGINFORM:loginAction: He thong dang nang cap");
                                }
                                // The CSR form opens only when certificates exist and both flags
                                // are true. The "no certificate" message is shown whatever the
                                // flags are.
                                if (certInfoList != null && !certInfoList.isEmpty()) {
                                    if (tokenTool.versionOk && tokenTool.toolActive){
                                        tokenTool.sendCsrForm = null;
                                        this.tokenTool.showSendCsrForm();
                                        LoginForm.this.setVisible(false);
                                    }
                                } else {
                                    tokenTool.showMessage("USB Token không có chứng thư số, vui lòng chọn USB Token khác!");
                                }
                            } else {
                                showPinError("Mã PIN không đúng");
                                tokenTool.showMessage("Đăng nhập không thành công. Quý khách vui lòng kiểm tra lại Mã PIN.");
                                log.info("LOGINFORM:loginAction: Nhap sai ma pin");
                            }
                        } catch (PKCS11Exception pe) {
                            log.error(pe.getMessage(), pe);
                            // Only error code 0xA4 is reported as a locked token. Every other
                            // PKCS#11 error gets the same wrong-PIN message as a rejected login.
                            if (pe.getErrorCode() == 0x000000a4) {
                                tokenTool.showMessage("USB Token đã bị khóa. Hãy liên hệ tổng đài CSKH 18000000 nhánh 1 để được giúp đỡ");
                                log.info("LOGINFORM:loginAction: USB bi khoa");
                            } else {
                                showPinError("Mã PIN không đúng");
                                tokenTool.showMessage("Đăng nhập không thành công. Quý khách vui lòng kiểm tra lại Mã PIN.");
                                log.info("LOGINFORM:loginAction: Ma PIN sai");
                            }
                        }
                    } else {
                        tokenTool.showMessage("Kết nối USB không thành công");
                        log.info("LOGINFORM:loginAction: Kết nối USB không thành công");
                    }
                } else {
                    tokenTool.showMessage("Tạo phiên làm việc với USB không thành công");
                    log.info("LOGINFORM:loginAction: Tạo phiên làm việc với USB không thành công");
                }
                log.info("----------------LOGINFORM: END loginAction ---------------");
            }
        }
    }

    //bat/tat nut dang nhap theo USB va PIN
    public final void updateLoginButtonState() {
        boolean state = true;
        String messageCheckUsb = checkSelectedUsb();
        if (messageCheckUsb == null) {
            resetUsbError();
        } else {
            state = false;
        }
        String pin = pinField.getText();
        if (pin == null || pin.isEmpty()) {
            state = false;
        } else {
            resetPinError();
            if (pin.length() < 8) {
                state = false;
            }
        }
        // loginLabel is a JLabel, and disabling a label does not stop mouse events. The click,
        // hover and Enter handlers therefore check isEnabled themselves.
        loginLabel.setEnabled(state);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */

        try {
            // Uses Nimbus only if installed. Otherwise the default look and feel stays. Any
            // failure here is logged and startup continues.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new LoginForm().setVisible(true);
            }
        });
    }

    public ToolCapCtsBCCS tokenTool;
    final static Logger log = Logger.getLogger(LoginForm.class);
    /**
     * These fields are static, so they are shared by every LoginForm instance. They keep their
     * values after this form is hidden.
     */
    public static List certInfoList = null;
    private PkcsSession pkcsSession = null;
    public static String selectedUsbName = "";
    public static String pinCode = "";

    /**
     * Leaves only the placeholder, so the size checks treat the form as having no USB selected.
     * The PIN field's enabled state is not changed here.
     */
    public final void resetForm() {
        String[] tempData = new String[]{"----------------- Lựa chọn USB -----------------"};
        usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(tempData));
        resetUsbError();
        pinField.setText("");
        resetPinError();
    }

    private void initComponents() {
        emptyPanel = new JPanel();
        rootPanel = new JPanel();
        bannerPanel = new JPanel();
        bannerLabel = new JLabel();
        bodyPanel = new JPanel();
        titleLabel = new JLabel();
        pinErrorLabel = new JLabel();
        usbLabel = new JLabel();
        refreshButton = new JButton();
        usbErrorLabel = new JLabel();
        pinLabel = new JLabel();
        pinField = new JPasswordField();
        loginLabel = new JLabel();
        backLabel = new JLabel();
        usbComboBox = new JComboBox<>();
        GroupLayout emptyPanelLayout = new GroupLayout(emptyPanel);
        emptyPanel.setLayout(emptyPanelLayout);
        emptyPanelLayout.setHorizontalGroup(
                emptyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );
        emptyPanelLayout.setVerticalGroup(
                emptyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setResizable(false);

        addWindowListener(new LoginFormWindowListener(this));

        rootPanel.setBackground(new Color(255, 255, 255));
        rootPanel.setPreferredSize(new Dimension(647, 677));
        bannerPanel.setBackground(new Color(255, 255, 255));
        bannerLabel.setIcon(new ImageIcon(getClass().getResource("/images/login/2-banner.png")));
        GroupLayout bannerPanelLayout = new GroupLayout(bannerPanel);
        bannerPanel.setLayout(bannerPanelLayout);
        bannerPanelLayout.setHorizontalGroup(
                bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(bannerLabel)
        );
        bannerPanelLayout.setVerticalGroup(
                bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bannerPanelLayout.createSequentialGroup()
                                .addComponent(bannerLabel)
                                .addGap(0, 0, Short.MAX_VALUE))
        );
        bodyPanel.setBackground(new Color(255, 255, 255));
        bodyPanel.setPreferredSize(new Dimension(647, 521));
        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        titleLabel.setForeground(new Color(51, 51, 51));
        titleLabel.setText("Đăng nhập USB Token");
        pinErrorLabel.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
        pinErrorLabel.setForeground(new Color(255, 51, 51));
        pinErrorLabel.setText("Bạn chưa nhập Mã PIN");
        usbLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));
        usbLabel.setForeground(new Color(51, 51, 51));
        usbLabel.setText("USB");
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/images/login/2-icon-reload-2.png")));
        refreshButton.setContentAreaFilled(false);
        refreshButton.addMouseMotionListener(new LoginFormMouseMotionListener(this));
        refreshButton.addActionListener(new LoginFormActionListener2(this));
        usbErrorLabel.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
        usbErrorLabel.setForeground(new Color(255, 51, 51));
        usbErrorLabel.setText("Bạn chưa lựa chọn USB");
        pinLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));
        pinLabel.setForeground(new Color(51, 51, 51));
        pinLabel.setText("Mã PIN");
        pinField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        pinField.setForeground(new Color(102, 102, 102));
        // The form starts with this 8-character text and the field disabled. The field is cleared
        // once a USB is picked or the list is refreshed.
        pinField.setText("12345678");
        // An empty titled border is the normal state. resetPinError and resetUsbError restore this
        // same border.
        pinField.setBorder(BorderFactory.createTitledBorder(""));
        pinField.setEnabled(false);
        pinField.setMargin(new Insets(2, 5, 2, 5));
        pinField.addKeyListener(new LoginFormKeyListener(this));
        loginLabel.setIcon(new ImageIcon(getClass().getResource("/images/login/2-button-login-2.png")));
        loginLabel.addMouseMotionListener(new LoginFormMouseMotionListener2(this));
        loginLabel.addMouseListener(new LoginFormMouseListener(this));
        backLabel.setIcon(new ImageIcon(getClass().getResource("/images/login/2-button-back.png")));
        backLabel.addMouseMotionListener(new LoginFormMouseMotionListener3(this));
        backLabel.addMouseListener(new LoginFormMouseAdapter(this));
        usbComboBox.setFont(new Font("Tahoma", Font.ITALIC, 12));
        usbComboBox.setForeground(new Color(102, 102, 102));
        usbComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"- Lựa chọn USB -"}));
        usbComboBox.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        usbComboBox.setOpaque(false);
        // The item and action listeners run the same logic, so one selection change may run it
        // twice. That logic must stay repeatable with no extra effect.
        usbComboBox.addItemListener(new LoginFormItemListener(this));
        usbComboBox.addActionListener(new LoginFormActionListener(this));
        GroupLayout bodyPanelLayout = new GroupLayout(bodyPanel);
        bodyPanel.setLayout(bodyPanelLayout);
        bodyPanelLayout.setHorizontalGroup(
                bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bodyPanelLayout.createSequentialGroup()
                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(bodyPanelLayout.createSequentialGroup()
                                                .addGap(20, 20, 20)
                                                .addComponent(titleLabel))
                                        .addGroup(bodyPanelLayout.createSequentialGroup()
                                                .addGap(120, 120, 120)
                                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(usbLabel)
                                                        .addComponent(pinLabel))
                                                .addGap(24, 24, 24)
                                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(pinField, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                                                        .addComponent(usbErrorLabel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(bodyPanelLayout.createSequentialGroup()
                                                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(pinErrorLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(backLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(loginLabel))
                                                        .addComponent(usbComboBox, 0, 308, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        bodyPanelLayout.setVerticalGroup(
                bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(bodyPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(titleLabel)
                                .addGap(36, 36, 36)
                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(usbLabel)
                                                .addComponent(usbComboBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(usbErrorLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(pinField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pinLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pinErrorLabel)
                                .addGap(28, 28, 28)
                                .addGroup(bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(backLabel)
                                        .addComponent(loginLabel))
                                .addContainerGap(279, Short.MAX_VALUE))
        );
        GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
        rootPanel.setLayout(rootPanelLayout);
        rootPanelLayout.setHorizontalGroup(
                rootPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rootPanelLayout.createSequentialGroup()
                                .addGroup(rootPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(bodyPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(bannerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(0, 0, Short.MAX_VALUE))
        );
        rootPanelLayout.setVerticalGroup(
                rootPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rootPanelLayout.createSequentialGroup()
                                .addComponent(bannerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(bodyPanel, GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE))
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rootPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        // The window is not resizable, so the fixed sizes above set its final dimensions.
        pack();
    }

    //xu ly su kien cua so
    void onWindowClose(WindowEvent evt) {
        // Closing the window ends the whole application, not just this form.
        ToolCapCtsBCCS.exitApplication();
    }

    void refreshButtonMouseMoved(MouseEvent evt) {
        refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void refreshButtonActionPerformed(ActionEvent evt) {
        log.info("----------------LOGINFORM: START refreshBtnActionPerformed ---------------");
        // startProcessing and endProcessing wrap the refresh.
        tokenTool.startProcessing();
        refreshUsbList();
        tokenTool.endProcessing();
        log.info("----------------LOGINFORM: end refreshBtnActionPerformed ---------------");
    }

    //Enter de dang nhap, phim khac cap nhat trang thai nut dang nhap
    void pinFieldKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (loginLabel.isEnabled()) {
                try {
                    loginAction();
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            updateLoginButtonState();
        }
    }

    void loginLabelMouseMoved(MouseEvent evt) {
        if (loginLabel.isEnabled()) {
            loginLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            loginLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    void loginLabelMouseClicked(MouseEvent evt) {
        if (loginLabel.isEnabled()) {
            try {
                tokenTool.startProcessing();
                loginAction();
                tokenTool.endProcessing();
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    void backLabelMouseMoved(MouseEvent evt) {
        backLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * The home form is shown before this one is hidden, so one window stays visible throughout.
     */
    void backLabelMouseClicked(MouseEvent evt) {
        tokenTool.showHomeForm();
        setVisible(false);
    }

    /**
     * A valid selection enables and clears the PIN field. An invalid one clears and disables it
     * and turns login off. Any typed PIN is dropped whenever the selection changes.
     */
    void usbComboBoxItemStateChanged(ItemEvent evt) {
        if (checkSelectedUsb() == null) {
            resetUsbError();
            pinField.setEnabled(true);
            pinField.setText("");
        } else {
            pinField.setText("");
            pinField.setEnabled(false);
            loginLabel.setEnabled(false);
        }
    }

    void usbComboBoxActionPerformed(ActionEvent evt) {
        if (checkSelectedUsb() == null) {
            resetUsbError();
            pinField.setEnabled(true);
            pinField.setText("");
        } else {
            pinField.setText("");
            pinField.setEnabled(false);
            loginLabel.setEnabled(false);
        }
    }

    private JLabel bannerLabel;
    private JLabel pinLabel;
    private JLabel titleLabel;
    private JLabel usbLabel;
    private JPanel rootPanel;
    private JPanel bannerPanel;
    private JPanel bodyPanel;
    private JPanel emptyPanel;
    JLabel loginLabel;
    private JLabel pinErrorLabel;
    JPasswordField pinField;
    JButton refreshButton;
    JLabel backLabel;
    private JComboBox usbComboBox;
    private JLabel usbErrorLabel;

}
