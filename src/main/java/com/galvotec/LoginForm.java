/*
 * Runs the Swing window where a user picks a USB token and enters its PIN, then reads the token's
 * certificates and passes control to the ToolCapCtsBCCS object held in tool. refreshUsbList fills
 * the combo from tool.tokenMap. The combo and key handlers use checkSelectedUsb and
 * updateLoginButtonState to enable the PIN field and the login label. loginAction then calls
 * getNewSession, TokenManager.openSession, loginToken and getCertCustInfoList in that order,
 * stopping at the first failure with a message. Results are kept in public static fields
 * (certInfoList, selectedUsbName, pinCode) and in fields of tool, which must be assigned before
 * any refresh or login because both read tool.tokenMap.
 */
package com.galvotec;

import com.evvavel.PkcsSession;
import com.evvavel.TokenManager;
import com.evvavel.UsbTokenInfo;
import com.tool.ToolCapCtsBCCS;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * The frame cannot be resized, and each event handler below is reached through a small listener
 * object built with this form, so the handler methods are package-private rather than private.
 */
public class LoginForm extends JFrame {
    /**
     * Set by the caller after construction; every token lookup goes through its tokenMap and every
     * user message through its showMessage.
     */
    public ToolCapCtsBCCS tool;
    static final Logger logger = Logger.getLogger(LoginForm.class);
    /**
     * Certificates from the last successful PIN login. It is set to null at the start of that
     * step, and it is static, so its value is shared across instances and kept after this window
     * is hidden.
     */
    public static List certInfoList;
    private PkcsSession tokenStore = null;
    /**
     * Written as a side effect of getCurrentUsbInfo with the selected combo text, whether or not
     * that text maps to a token.
     */
    public static String selectedUsbName = "";
    /**
     * Holds the PIN text of the last attempt that reached an open session; it keeps that value
     * after pinField is cleared.
     */
    public static String pinCode ="";
    private JLabel bannerLabel;
    public JCheckBox startOsCheckBox;
    private JLabel pinLabel;
    private JLabel titleLabel;
    private JLabel usbLabel;
    private JPanel mainPanel;
    private JPanel bannerPanel;
    private JPanel contentPanel;
    private JPanel spacerPanel;
    /**
     * A JLabel with an icon serves as the button. Mouse events still reach a disabled JLabel,
     * which is why the click and hover handlers test isEnabled themselves.
     */
    JLabel loginButton;
    private JLabel pinErrorLabel;
    JPasswordField pinField;
    JButton refreshButton;
    JLabel backButton;
    /**
     * Whenever tokens are listed, index 0 is a placeholder, so a model of size one or less means
     * there is no token to choose; checkSelectedUsb and getCurrentUsbInfo both rely on this.
     */
    private JComboBox usbComboBox;
    /**
     * Errors are cleared by setting the foreground to ToolCapCtsBCCS.whiteColor rather than hiding
     * the label, so the label keeps its slot in the layout.
     */
    private JLabel usbErrorLabel;
    
    public LoginForm() {
        initComponents();
        // Safe before tool is set: the combo holds only its placeholder, so checkSelectedUsb
        // returns before it reads tool.tokenMap. The button starts disabled.
        updateLoginButtonState();
    }

    /**
     * Builds the widgets and wires each to a listener that calls back into this form. It nests
     * three GroupLayouts: contentPanel below bannerPanel inside mainPanel, and mainPanel in the
     * content pane. pack then sizes the frame from the preferred sizes.
     */
    private void initComponents() {

        spacerPanel = new JPanel();
        mainPanel = new JPanel();
        bannerPanel = new JPanel();
        bannerLabel = new JLabel();
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        pinErrorLabel = new JLabel();
        usbLabel = new JLabel();
        refreshButton = new JButton();
        usbErrorLabel = new JLabel();
        pinLabel = new JLabel();
        pinField = new JPasswordField();
        loginButton = new JLabel();
        backButton = new JLabel();
        usbComboBox = new JComboBox();
        startOsCheckBox = new JCheckBox();
        
        GroupLayout spacerPanelLayout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerPanelLayout);
        spacerPanelLayout.setHorizontalGroup(
                spacerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));
        spacerPanelLayout.setVerticalGroup(
                spacerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));
        
        // The window listener added below runs ToolCapCtsBCCS.exitApplication on closing, before this
        // close operation ends the JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);
        addWindowListener(new LoginFormWindowListener(this));
        mainPanel.setBackground(new Color(255, 255, 255));
        mainPanel.setPreferredSize(new Dimension(647, 677));

        bannerPanel.setBackground(new Color(255, 255, 255));

        // Images load from the classpath. A missing resource makes getResource return null, and
        // the ImageIcon constructor then throws, so the form cannot be built.
        bannerLabel.setIcon(new ImageIcon(getClass().getResource("/images/login/2-banner.png")));

        GroupLayout bannerPanelLayout = new GroupLayout(bannerPanel);
        bannerPanel.setLayout(bannerPanelLayout);
        bannerPanelLayout.setHorizontalGroup(
                bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(bannerLabel));
        bannerPanelLayout.setVerticalGroup(
                bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(bannerPanelLayout.createSequentialGroup()
                .addComponent(bannerLabel)
                .addGap(0, 0, Short.MAX_VALUE)));

        contentPanel.setBackground(new Color(255, 255, 255));
        contentPanel.setPreferredSize(new Dimension(647, 521));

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
        refreshButton.addMouseMotionListener(new LoginFormRefreshHoverListener(this));
        refreshButton.addActionListener(new LoginFormRefreshActionListener(this));

        usbErrorLabel.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
        usbErrorLabel.setForeground(new Color(255, 51, 51));
        usbErrorLabel.setText("Bạn chưa lựa chọn USB");

        pinLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));
        pinLabel.setForeground(new Color(51, 51, 51));
        pinLabel.setText("Mã PIN");

        pinField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        pinField.setForeground(new Color(102, 102, 102));
        // The field starts disabled. Only the combo handlers enable it, and they clear this text
        // first; refreshUsbList and resetUsbSelection clear it too.
        pinField.setText("12345678");
        pinField.setBorder(BorderFactory.createTitledBorder(""));
        pinField.setEnabled(false);
        pinField.setMargin(new Insets(2, 5, 2, 5));
        // Each key release goes to pinFieldKeyReleased, which either logs in on Enter or
        // recomputes the login label's state.
        pinField.addKeyListener(new LoginFormKeyListener(this));

        loginButton.setIcon(new ImageIcon(getClass().getResource("/images/login/2-button-login-2.png")));
        loginButton.addMouseListener(new LoginFormLoginClickListener(this));
        loginButton.addMouseMotionListener(new LoginFormLoginHoverListener(this));

        backButton.setIcon(new ImageIcon(getClass().getResource("/images/login/2-button-back.png")));
        backButton.addMouseListener(new LoginFormBackClickListener(this));
        backButton.addMouseMotionListener(new LoginFormBackHoverListener(this));

        usbComboBox.setFont(new Font("Tahoma", Font.ITALIC, 12));
        usbComboBox.setForeground(new Color(102, 102, 102));
        // This one-entry model has size 1, so checkSelectedUsb reports that no USB is chosen until
        // refreshUsbList loads tokens.
        usbComboBox.setModel(new DefaultComboBoxModel(new String[]{"- Lựa chọn USB -"}));
        usbComboBox.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        usbComboBox.setOpaque(false);
        // Item and action events both re-run checkSelectedUsb and set the PIN field from its
        // result.
        usbComboBox.addItemListener(new LoginFormItemListener(this));
        usbComboBox.addActionListener(new LoginFormUsbActionListener(this));

        startOsCheckBox.setBackground(new Color(255, 255, 255));
        startOsCheckBox.setFont(new Font("Tahoma", Font.PLAIN, 13));
        // The box starts checked without reading the stored isConfigToolStartupOs value.
        // setSelected fires no action event, so only a user click reaches
        // startOsCheckBoxActionPerformed.
        startOsCheckBox.setSelected(true);
        startOsCheckBox.setText("Khởi động cùng hệ điều hành");
        startOsCheckBox.addActionListener(new LoginFormStartOsActionListener(this));

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Labels are right-aligned in a column starting 120 px from the left. After a 24 px gap
        // comes the field column, 308 px by default and shared by the combo, PIN field, error
        // labels and buttons, and then the 28 px refresh button.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(titleLabel))
                .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(120, 120, 120)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(usbLabel)
                .addComponent(pinLabel))
                .addGap(24, 24, 24)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(pinField, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                .addComponent(usbErrorLabel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(pinErrorLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(backButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(loginButton))
                .addComponent(usbComboBox, 0, 308, Short.MAX_VALUE)
                .addComponent(startOsCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        // Rows run from top to bottom: title, USB row (combo and refresh both 30 px high), USB
        // error, PIN row, PIN error, checkbox, then back and login side by side. A trailing gap of
        // at least 261 px fills the rest.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(36, 36, 36)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(usbLabel)
                .addComponent(usbComboBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(usbErrorLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(pinField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addComponent(pinLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pinErrorLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(startOsCheckBox, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(backButton)
                .addComponent(loginButton))
                .addContainerGap(261, Short.MAX_VALUE))
                );
                                
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(contentPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(bannerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, Short.MAX_VALUE))
                );
        // The banner keeps its preferred height, and the content panel below it takes the
        // remaining space, 515 px by default.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(bannerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE))
                );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                );
        pack();
    }

    
    
    /**
     * Refresh USB list - tìm kiếm và hiển thị danh sách USB có trên máy
     */
    public final void refreshUsbList() {
        // The combo, errors and PIN field are cleared first, so a failed scan leaves an empty
        // model and a disabled PIN field. Exceptions are only logged.
        try {
            logger.info("----------------LOGINForm: START refreshUsbList ---------------");
            usbComboBox.setModel(new DefaultComboBoxModel());
            resetUsbError();
            pinField.setText("");
            pinField.setEnabled(false);
            resetPinError();
            // The client and token map are fetched fresh on every refresh. Later lookups by name
            // use tool.tokenMap.
            tool.clientSession = TokenManager.discoverTokens();
            tool.tokenMap= TokenManager.getTokenMap();
            // A null map skips the listing; the combo stays empty from the first step and the user
            // sees a message.
            if (tool.tokenMap != null) {
                //Hien thi danh sach USB
                try {
                    String[] tokenNames = null;
                    tokenNames = TokenManager.getTokenNames(tool.tokenMap);
                    // An empty name array also leaves the combo empty, but without any message.
                    if (tokenNames.length > 0) {
                        String[] tokenNamesWithDefault = new String[tokenNames.length + 1];
                        tokenNamesWithDefault[0] = "----------- Lựa chọn USB -----------";
                        // Copies the names in order after the placeholder. With 3 names the array
                        // length is 4, and i = 3, 2, 1 writes slot 4-3=1 from name 0, slot 2 from
                        // name 1 and slot 3 from name 2.
                        for (int i = tokenNames.length; i > 0; i--) {
                            tokenNamesWithDefault[tokenNamesWithDefault.length - i] = tokenNames[i - 1];
                        }
                        usbComboBox.setModel(new DefaultComboBoxModel(tokenNamesWithDefault));
                        usbErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
                        usbComboBox.setBorder(BorderFactory.createTitledBorder(""));
                        // A single token is preselected. setSelectedIndex fires the combo's
                        // listeners, which enable the PIN field when the name maps to a token.
                        if (tokenNames.length == 1) {
                            usbComboBox.setSelectedIndex(1);
                        }

                    } else {
                        usbComboBox.setModel(new DefaultComboBoxModel());
                    }

                } catch (Exception ex) {
                    // Any failure while listing names leaves the combo empty and is only logged.
                    usbComboBox.setModel(new DefaultComboBoxModel());
                    logger.error(ex);
                }
            } else {
                logger.info("----------------LOGINForm: refreshUsbList: Không tìm thấy USB ---------------");
                tool.showMessage("Không tìm thấy USB");
            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Looks up the selected combo text in tool.tokenMap. It returns null for an empty or
     * placeholder-only combo, for a name with no entry, or when the lookup throws.
     */
    private UsbTokenInfo getCurrentUsbInfo() {
        logger.info("----------------LOGINForm: START getCurrentUsbInfo ---------------");
        if (usbComboBox.getModel().getSize() <= 1) {
            logger.info("LOGINForm: getCurrentUsbInfo:usbComboBox.getModel().getSize()= " + usbComboBox.getModel().getSize());
            return null;
        } else {
            UsbTokenInfo selectedToken = null;
            // The chained assignment stores the name in the static selectedUsbName before any
            // check, so it records even a placeholder choice.
            String tokenName = selectedUsbName = usbComboBox.getSelectedItem().toString();
            if (tokenName == null) {
                logger.info("No USB");
                return null;
            }
            try {
                selectedToken = (UsbTokenInfo) tool.tokenMap.get(tokenName);
                logger.info("LOGINForm: getCurrentUsbInfo:tokenName= " + tokenName);
                if (selectedToken != null) {
                    return selectedToken;							
                } else {
                    logger.info("LOGINForm: getCurrentUsbInfo:selectedToken= null");
                    return null;
                }
            } catch (Exception ex) {
                logger.error("Create new session failed", ex);
                return null;
            }
        }
    }

    /**
     * Returns null when the selected name maps to a token in tool.tokenMap. Otherwise it returns
     * the message to show the user.
     */
    final String checkSelectedUsb() {
        logger.info("----------------LOGINForm: START checkSelectedUSB ---------------");

        String messageCheckUsb = "Quý khách chưa lựa chọn USB";
        if (usbComboBox.getModel().getSize() <= 1) {
            logger.info("LOGINForm: Chưa chọn USB");
            return messageCheckUsb;
        }
        String tokenName = usbComboBox.getSelectedItem().toString();
        if (tokenName == null) {
            logger.info("No USB");
//-----------   chưa lựa chọn USB----------------------------
            return messageCheckUsb;
        } else {

            try {
                // A selected text with no entry in the map, which is the case for the placeholder
                // unless the map holds that text, gives the not-chosen message.
                UsbTokenInfo selectedToken = (UsbTokenInfo) tool.tokenMap.get(tokenName);
                if (selectedToken != null) {
                    return null;

                } else {
//-----------   chưa lựa chọn USB----------------------------
                    return messageCheckUsb;
                }
            } catch (Exception ex) {
                // A lookup that throws gives a different message from a missing entry.
                logger.error("Create new session failed", ex);

                messageCheckUsb = "USB đã chọn không phù hợp";
                return messageCheckUsb;
            }
        }
    }

    /**
     * Returns true only when the token's PKCS#11 library reports "0" from selectToken. Any other
     * status, a missing token or an exception gives false.
     */
    private boolean getNewSession() {

        String tokenName = usbComboBox.getSelectedItem().toString();
        logger.info("----------------LOGINForm: start getNewSession, TOKENnAME=" + tokenName);
        try {

            UsbTokenInfo selectedTokenInfo = (UsbTokenInfo) tool.tokenMap.get(tokenName);
            if (selectedTokenInfo != null) {
                // The driver version is stored in tool before selection, so it is set even when
                // selectToken fails.
                String currentVersionUsb = TokenManager.getDriverVersion(selectedTokenInfo);
                tool.driverVersion = currentVersionUsb;
                String result = TokenManager.selectToken(selectedTokenInfo);
                logger.info("getNewSession, currentVersionUsb=" + currentVersionUsb + "status=" + result);
                // compareTo returning 0 means the status equals "0". A null status throws here, is
                // caught below and yields false.
                if (result.compareTo("0") == 0) {
                    logger.info("Load PKCS#11 library successfully");

                    return true;
                } else {
                    logger.error("Load PKCS#11 failed: " + result);
                }
            } else {
                logger.error("Create new session failed");
            }

        } catch (Exception e) {
            logger.error("Create new session failed", e);
        }
        logger.info("----------------LOGINForm: END getNewSession ---------------");
        return false;
    }

    /**
     * Maps the boolean from TokenManager.login to 1 or 0. PKCS#11 errors are logged and rethrown
     * so that loginAction can tell a locked PIN from a wrong one.
     */
    private int loginToken(String pin) throws PKCS11Exception {
        boolean loggedIn = false;
        try {
            logger.info("----------------LOGINForm: start loginToken ---------------");
            char[] password = pin.toCharArray();
            loggedIn = TokenManager.login(password);
            logger.info("loginToken: loggedIn=" + loggedIn);
            if (loggedIn) {
                return 1;
            } else {
                return 0;
            }
        } catch (PKCS11Exception ex) {
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * Undoes the error look that loginAction gives the combo, and shares the label-colouring rule
     * with resetPinError.
     */
    final void resetUsbError() {
        usbErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
        usbComboBox.setBorder(BorderFactory.createTitledBorder(""));

    }

    /**
     * Marks the field with an accent line border plus 2/5 px padding, which matches the Insets
     * given to the field's margin.
     */
    private void showPinError(String message) {
        pinErrorLabel.setText(message);
        pinErrorLabel.setForeground(ToolCapCtsBCCS.redColor);

        Border borderStyle = new LineBorder(ToolCapCtsBCCS.accentColor);
        Border borderSpace = new EmptyBorder(2, 5, 2, 5);
        pinField.setBorder(new CompoundBorder(borderStyle, borderSpace));

    }

    /**
     * Restores the titled border that the field had when it was built, replacing the error border
     * set by showPinError.
     */
    private void resetPinError() {
        pinErrorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
        pinField.setBorder(BorderFactory.createTitledBorder(""));
    }

    /**
     * Hàm thực hiện lấy thông tin các chứng thư số có trên USB Token
     * @return Danh sách chứng thư số có trên USB Token
     */
    public final List getCertCustInfoList() {
        // Returns null when listing or conversion throws; loginAction then treats the token as
        // having no certificates.
        logger.info("----------------LOGINForm: start getCertCustInfoList ---------------");
        List certListLocal = null;
        try {
            List tokenCerts = TokenManager.listCertificates();
            certListLocal = TokenManager.toCustomerInfoList(tokenCerts);
            // The logged size is that of the raw certificate list, not of the converted list that
            // is returned.
            logger.info("getCertCustInfoList: certList.size=" + tokenCerts.size());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        return certListLocal;
    }

    /**
     * On full success with certificates, an up-to-date version and an active tool, the CSR form is
     * shown and this window is hidden. Other outcomes leave the window open except for the version
     * dialog case.
     */
    final void loginAction() {
        logger.info("----------------LOGINForm: start loginAction ---------------");

        // Checks the selection again here because the Enter path acts on the label's enabled state
        // as last computed, not on fresh data.
        String messageCheckUsb = checkSelectedUsb();
        if (messageCheckUsb != null) {
            usbErrorLabel.setText(messageCheckUsb);
            usbErrorLabel.setForeground(ToolCapCtsBCCS.redColor);

            Border borderStyle = new LineBorder(ToolCapCtsBCCS.accentColor);
            Border borderSpace = new EmptyBorder(2, 5, 2, 5);
            usbComboBox.setBorder(new CompoundBorder(borderStyle, borderSpace));
            //-----xử lý mess trả về
            tool.showMessage(messageCheckUsb);
            logger.info("LOGINForm loginAction: messageCheckUsb=" + messageCheckUsb);
            return;
        }
        resetUsbError();
        // Only a non-empty PIN is required here; the 8-character minimum applies only through the
        // login label's enabled state.
        if(pinField.getText() == null || pinField.getText().isEmpty()) {
            tool.showMessage("Quý khách chưa nhập Mã PIN.");
            //Loi ma pin
            showPinError("Quý khách chưa nhập Mã PIN.");
            logger.info("LOGINForm:loginAction: PIN is empty");
            return;
        } else {            
            resetPinError();
        }
        // Called only so that selectedUsbName records the chosen name; the returned token is not
        // used.
        getCurrentUsbInfo();
        boolean getNewSessionOk = getNewSession();
        if (getNewSessionOk) {
            // -1 is the value that signals failure to open a session.
            long sessionHandle = TokenManager.openSession();
            if (sessionHandle != -1) {
                logger.info("Connect Token OK: Session = " + sessionHandle);
                String pinText = pinCode =pinField.getText();
                try {
                    int status = loginToken(pinText);
                    // Status 1 is a successful login; 0 means TokenManager.login returned false,
                    // which is reported the same way as a wrong PIN.
                    if (status == 1) {
                        String serialText = TokenManager.getTokenSerial();
                        tool.tokenSerial = serialText;

                        // Certificates are read only when a serial number came back. Otherwise the
                        // list of an earlier login is dropped, so the checks below find none.
                        certInfoList = null;
                        // With a null serial the certificate list stays null, so the later check
                        // reports that the token has no certificates.
                        if (serialText != null) {
                            pinField.setText("");
                            certInfoList = getCertCustInfoList();
                            tool.checkCertificates(certInfoList);
                            pinField.setText("");
                            
                            tool.certInfos = certInfoList;
                            logger.info("LOGINFORM:loginAction: serialnumber=" + serialText);
                        }
                        // Kiem tra phien ban Tool
                        if (!ToolCapCtsBCCS.versionOk) {
                            logger.info("LOGINFORM:loginAction: He thong co phien ban moi");
                            tool.createVersionDialog();
                            tool.showVersionDialog();
                            this.setVisible(false);
                        }

                        // Kiem tra trang thai Tool (active, deactive)
                        if (ToolCapCtsBCCS.toolActive == false) {
                            tool.showMessage("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút");
                            logger.info("LOGINFORM:loginAction: He thong dang nang cap");
                        }

                        // Kiem tra trang thai cua chung thu so
                        if (certInfoList == null || certInfoList.isEmpty()) {
                            //Khong tim thay chung thu so
                            tool.showMessage("USB Token không có chứng thư số, vui lòng chọn USB Token khác!");
                        } else {
                            // Kiem tra khi la phien ban moi va Tool active
                            if (ToolCapCtsBCCS.versionOk && ToolCapCtsBCCS.toolActive) {
                                tool.sendCsrForm = null;
                                tool.showSendCsrForm();
                                this.setVisible(false);
                            }
                        }
                    } else {
                        // Loi ma pin
                        showPinError("Mã PIN không đúng");
                        tool.showMessage("Đăng nhập không thành công. Quý khách vui lòng kiểm tra lại Mã PIN.");
                        logger.info("LOGINFORM:loginAction: Nhap sai ma pin");

                    }

                } catch (PKCS11Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    // Only CKR_PIN_LOCKED is told apart; every other PKCS#11 error is reported as
                    // a wrong PIN.
                    if (ex.getErrorCode() == PKCS11Constants.CKR_PIN_LOCKED) {
                        tool.showMessage("USB Token đã bị khóa. Hãy liên hệ tổng đài CSKH 1800555000 nhánh 1 để được giúp đỡ");
                        logger.info("LOGINFORM:loginAction: USB bi khoa");
                    } else {
                        // Loi ma pin
                        showPinError("Mã PIN không đúng");
                        tool.showMessage("Đăng nhập không thành công. Quý khách vui lòng kiểm tra lại Mã PIN.");
                        logger.info("LOGINFORM:loginAction: Ma PIN sai");
                    }

                }

            } else {
                tool.showMessage("Kết nối USB không thành công");
                logger.info("LOGINFORM:loginAction: Kết nối USB không thành công");
            }
        } else {
            tool.showMessage("Tạo phiên làm việc với USB không thành công");
            logger.info("LOGINFORM:loginAction: Tạo phiên làm việc với USB không thành công");
        }
        logger.info("----------------LOGINFORM: END loginAction ---------------");
    }

    /**
     * Enables login only when the selection maps to a token and the PIN has at least 8 characters.
     * For example, a valid token with a 7-character PIN stays disabled, while 8 characters enable
     * it. Errors are cleared as each part passes, and nothing is marked red here.
     */
    public final void updateLoginButtonState() {
        boolean enableLogin = true;

        String messageCheckUsb = checkSelectedUsb();
        if (messageCheckUsb == null) {
            resetUsbError();
        } else {
            enableLogin = false;
        }

        String pinText = pinField.getText();
        if (pinText == null || pinText.isEmpty()) {
            enableLogin = false;
        } else {
            resetPinError();

            if (pinText.length() < 8) {
                enableLogin = false;
            }
        }
        loginButton.setEnabled(enableLogin);
    }

    /**
     * Nimbus is used when it is installed; otherwise, or when setting it fails, the default look
     * and feel stays. LoginFormLauncher is then queued on the event dispatch thread.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
        }

        EventQueue.invokeLater(new LoginFormLauncher());
    }

    /**
     * Puts the combo back to a single placeholder entry, so checkSelectedUsb fails until the next
     * refresh. Errors and PIN text are cleared too.
     */
    public final void resetUsbSelection() {
        String[] tokenNamesWithDefault = {"----------------- Lựa chọn USB -----------------"};
        usbComboBox.setModel(new DefaultComboBoxModel(tokenNamesWithDefault));
        resetUsbError();
        pinField.setText("");
        resetPinError();
    }

    void formWindowClosing(WindowEvent evt) {
        ToolCapCtsBCCS.exitApplication();
    }

    /**
     * A component's cursor shows only while the pointer is over it, so no reset is needed when the
     * pointer leaves.
     */
    void refreshButtonMouseMoved(MouseEvent evt) {
        refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Shows the busy state around the token scan. refreshUsbList catches its own exceptions, so
     * hideWaitingDialog is reached.
     */
    void refreshButtonActionPerformed(ActionEvent evt) {
        // The waiting dialog is shown before the scan and hidden after it.
        logger.info("----------------LOGINFORM: START refreshBtnActionPerformed ---------------");
        tool.showWaitingDialog();
        refreshUsbList();
        tool.hideWaitingDialog();
        logger.info("----------------LOGINFORM: end refreshBtnActionPerformed ---------------");
    }

    void pinFieldKeyReleased(KeyEvent evt) {
        // Enter logs in when the button is enabled; any other key re-validates the form
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter does not recompute the label's state first, so it acts on the state left by
            // the last other key release.
            if (loginButton.isEnabled()) {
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

    /**
     * The waiting dialog is hidden both on a normal return and when loginAction throws.
     */
    void loginButtonMouseClicked(MouseEvent evt) {
        if (loginButton.isEnabled()) {
            try {
                tool.showWaitingDialog();
                loginAction();
                tool.hideWaitingDialog();
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, ex);
                tool.hideWaitingDialog();
            }
        }
    }

    /**
     * A disabled login label shows the default cursor, so it does not look clickable.
     */
    void loginButtonMouseMoved(MouseEvent evt) {
        if (loginButton.isEnabled()) {
            loginButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }
        loginButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Shows the guide form before hiding this one; the combo, PIN field and any open token session
     * are left as they are.
     */
    void backButtonMouseClicked(MouseEvent evt) {
        tool.showGuideForm();
        setVisible(false);
    }

    void backButtonMouseMoved(MouseEvent evt) {
        backButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * A valid choice enables and clears the PIN field and leaves the login label for the next key
     * release to recompute. An invalid choice clears and disables the field and disables the
     * label.
     */
    void usbComboBoxItemStateChanged(ItemEvent evt) {
        if (checkSelectedUsb() == null) {
            resetUsbError();
            pinField.setEnabled(true);
            pinField.setText("");
            return;
        }
        pinField.setText("");
        pinField.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * Applies the same rules as usbComboBoxItemStateChanged, here for the combo's action events.
     */
    void usbComboBoxActionPerformed(ActionEvent evt) {
        if (checkSelectedUsb() == null) {
            resetUsbError();
            pinField.setEnabled(true);
            pinField.setText("");
            return;
        }
        pinField.setText("");
        pinField.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * Adds or removes autostart to match the box, then stores the choice as the text "true" or
     * "false" under isConfigToolStartupOs.
     */
    void startOsCheckBoxActionPerformed(ActionEvent evt) {
        if (startOsCheckBox.isSelected()) {
            ToolCapCtsBCCS.addToStartup();
        } else {
            ToolCapCtsBCCS.removeFromStartup();
        }
        ToolCapCtsBCCS.setSystemProperty("isConfigToolStartupOs", String.valueOf(startOsCheckBox.isSelected()));
    }
}
