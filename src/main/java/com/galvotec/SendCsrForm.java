/*
 * Lets a user pick one of the certificates in LoginForm.certInfoList, enter a phone number and
 * send a request for it. The constructor builds the widgets and calls showData, which fills
 * certTable and hands a row to selectCert. selectCert sets selectedCert and selectedCertRecord,
 * which every later step reads. A send click runs sendCsr: the checks, a confirm dialog, a token
 * login, and signing the record's challenge into signature. generateKeyAction then chains
 * generateKeyPair, generateCsr and sendCsrToBccs, which pass keyId and csr through toolCap, so
 * toolCap, slotMap and tokenHelper must be set before a send.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;
import com.viettel.ca.ws.RequestToolOffsetCertResponse;

import com.bccs.BccsClient;
import com.bccs.ResponseCode;
import com.evvavel.KeyEntryHolder;
import com.evvavel.PkcsSession;
import com.evvavel.TextUtils;
import com.evvavel.TokenLoginResult;
import com.evvavel.TokenManager;
import com.tool.CertInfo;
import com.utils.CertChainVerifier;

import iaik.pkcs.pkcs11.TokenException;
import iaik.utils.RFC2253NameParserException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.rmi.server.LogStream;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;

/**
 * These two suppressions cover the raw Map, List and Vector uses below and the unchecked casts of
 * LoginForm.certInfoList elements to CertInfo.
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public final class SendCsrForm extends javax.swing.JFrame {

    static final Logger logger = Logger.getLogger(SendCsrForm.class);
    // Shared controller for messages, dialogs, navigation and the token session state, and the
    // handoff point for keyId and csr between the three send steps. The constructor never assigns
    // it, so whoever creates the form must set it before any button that reaches it is clicked.
    public ToolCapCtsBCCS toolCap;
    // Certificate of the row last shown by selectCert, and null until a row is selected. sendCsr
    // finds the matching token key by it, and sendCsrToBccs encodes it into the request.
    X509Certificate selectedCert = null;
    // Holds the private key entries read from the token during sendCsr and the one-entry map built
    // around the entry that matches selectedCert. The same holder is reused across sends, so
    // entries from an earlier login remain until a later login with status 3 replaces them.
    final KeyEntryHolder keyHolder = new KeyEntryHolder();
    // sendCsr looks this up by LoginForm.selectedUsbName and casts the value to TextUtils before
    // passing it to tokenHelper.initProvider.
    Map slotMap = null;
    // Token session helper that sendCsr uses to log in, list private key entries and supply the
    // KeyStore whose provider does the signing.
    PkcsSession tokenHelper = null;
    // Entry whose private key signs the challenge. sendCsr sets it each time it reaches the
    // signing block.
    KeyStore.PrivateKeyEntry selectedEntry = null;
    // Because it is static, every instance of this form shares the last number that sendCsrToBccs
    // read from phoneField.
    private static String phoneNumber;
    private String csr = "";
    // Base64 form of the challenge signature, written in sendCsr and read by sendCsrToBccs. If
    // encoding fails it keeps the value it held before, which is the empty string on a first send.
    String signature = "";
    // Currently selected certificate record
    CertInfo selectedCertRecord = null;
    //<editor-fold defaultstate="collapsed" desc="Component variables">
    JLabel backLabel;
    private JLabel infoLabel;
    JLabel installCertLabel;
    JLabel affiliationLabel;
    private JLabel phonePromptLabel;
    private JLabel certInfoTitleLabel;
    private JLabel nameCaptionLabel;
    private JLabel requiredLabel;
    private JLabel serialCaptionLabel;
    private JLabel statusCaptionLabel;
    private JLabel validityCaptionLabel;
    private JLabel expectedValidityCaptionLabel;
    private JLabel affiliationCaptionLabel;
    private JLabel phoneCaptionLabel;
    private JLabel bannerLabel;
    private JPanel mainPanel;
    private JPanel certInfoPanel;
    private JPanel requestPanel;
    private JScrollPane tokenTableScroll;
    private JScrollPane certTableScroll;
    private JScrollPane phoneScroll;
    private JScrollPane certTableContainer;
    private JTable tokenTable;
    JTable certTable;
    // oldCertInfoLabel, messageLabel and infoLabel stay in the layout at all times. They are
    // hidden by painting them white on the white panel, and shown by turning them black when
    // selectCert finds a linked certificate.
    private JLabel oldCertInfoLabel;
    private JLabel messageLabel;
    private JLabel subjectLabel;
    // Always in the layout. clearPhoneError hides it by colour only, so its last message text
    // stays set.
    private JLabel errorLabel;
    // Its text is checked on key release and before a send through checkPhoneNumber, checked again
    // in generateKeyAction, and sent by sendCsrToBccs.
    JTextPane phoneField;
    private JLabel selectHintLabel;
    JLabel sendRequestLabel;
    private JLabel serialValueLabel;
    private JLabel statusValueLabel;
    private JLabel validityValueLabel;
    private JLabel expectedValidityValueLabel;
    //</editor-fold>

    /** Creates new form SendCsrForm */
    public SendCsrForm() {

        // The steps run in this order: create the widgets, configure them, build the nested
        // GroupLayouts, then pack and showData. showData writes to labels and to certTable created
        // here, so it must stay last.
        tokenTableScroll = new JScrollPane();
        tokenTable = new JTable();
        mainPanel = new JPanel();

        bannerLabel = new JLabel();
        requestPanel = new JPanel();
        selectHintLabel = new JLabel();
        requiredLabel = new JLabel();
        errorLabel = new JLabel();
        phoneScroll = new JScrollPane();
        phoneField = new JTextPane();
        phonePromptLabel = new JLabel();
        certTableContainer = new JScrollPane();
        certTableScroll = new JScrollPane();
        certTable = new JTable();
        certInfoPanel = new JPanel();
        validityCaptionLabel = new JLabel();
        statusCaptionLabel = new JLabel();
        serialCaptionLabel = new JLabel();
        affiliationLabel = new JLabel();
        messageLabel = new JLabel();
        nameCaptionLabel = new JLabel();
        oldCertInfoLabel = new JLabel();
        certInfoTitleLabel = new JLabel();
        expectedValidityValueLabel = new JLabel();
        serialValueLabel = new JLabel();
        subjectLabel = new JLabel();
        validityValueLabel = new JLabel();
        statusValueLabel = new JLabel();
        affiliationCaptionLabel = new JLabel();
        expectedValidityCaptionLabel = new JLabel();
        infoLabel = new JLabel();
        backLabel = new JLabel();
        sendRequestLabel = new JLabel();
        installCertLabel = new JLabel();
        phoneCaptionLabel = new JLabel();

        tokenTable.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
        tokenTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{}, new String[]{"STT", "SerialCTS", "Thời hạn"}));
        tokenTable.addMouseListener(new SendCsrFormTokenTableClickListener(this));
        tokenTableScroll.setViewportView(tokenTable);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        // The adapter forwards windowClosing to formWindowClosing.
        addWindowListener(new SendCsrFormWindowClosingAdapter(this));

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setPreferredSize(new java.awt.Dimension(647, 677));

        // If the image is not on the classpath, getResource returns null and ImageIcon throws, so
        // the form cannot be constructed. The same holds for the three button images below.
        bannerLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sendCsr/3-banner.png"))); // NOI18N

        requestPanel.setBackground(new java.awt.Color(255, 255, 255));
        requestPanel.setPreferredSize(new java.awt.Dimension(647, 524));

        selectHintLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        selectHintLabel.setForeground(new java.awt.Color(51, 51, 51));
        selectHintLabel.setText("Quý khách vui lòng nhấn chọn CTS");

        requiredLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        requiredLabel.setForeground(new Color(231, 42, 42));
        requiredLabel.setText("*");

        errorLabel.setForeground(new Color(231, 42, 42));
        // This is only an initial value. showData sets the label to an empty string before the
        // form is shown, and showPhoneError later sets the message that is displayed.
        errorLabel.setText("Số điện thoại di động vui lòng nhập theo định dạng sau: 0xxxxxxxxx");

        phoneField.addHierarchyBoundsListener(new SendCsrFormAncestorListener(this));

        // Each key release goes to phoneFieldKeyReleased, which re-checks the number inline while
        // the user types.
        phoneField.addKeyListener(new SendCsrFormKeyAdapter(this));
        phoneScroll.setViewportView(phoneField);

        phonePromptLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        phonePromptLabel.setForeground(new java.awt.Color(51, 51, 51));
        phonePromptLabel.setText("Quý khách vui lòng nhập Số điện thoại di động để nhận tin nhắn thông báo kết quả xử lý");

        certTable.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // The model has five columns: a 1-based row number that selectCert turns back into a
        // certInfoList index, the subject CN, the hex serial, the expiry date, and the eligible
        // value, which selectCert copies into affiliationLabel.
        certTable.setModel(new CertificateTableModel(this, new Object[][]{}, new String[]{"STT", "Tên", "Serial Number", "Thời hạn", "Thuộc diện"}));
        certTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        certTable.setRowHeight(30);
        // With single selection, certTable.getSelectedRow gives the one row that
        // certTableMouseClicked passes to selectCert.
        certTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        certTable.getTableHeader().setReorderingAllowed(false);
        certTable.setUpdateSelectionOnSort(false);
        certTable.addMouseListener(new SendCsrFormCertTableClickListener(this));
        certTableScroll.setViewportView(certTable);
        certTable.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The model above always declares five columns, so indexes 0 to 4 exist whenever this
        // guard passes.
        if (certTable.getColumnModel().getColumnCount() > 0) {
            certTable.getColumnModel().getColumn(0).setMinWidth(30);
            certTable.getColumnModel().getColumn(0).setPreferredWidth(30);
            certTable.getColumnModel().getColumn(1).setMinWidth(200);
            certTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            certTable.getColumnModel().getColumn(2).setMinWidth(200);
            certTable.getColumnModel().getColumn(2).setPreferredWidth(200);
            certTable.getColumnModel().getColumn(3).setMinWidth(60);
            certTable.getColumnModel().getColumn(3).setPreferredWidth(60);
            certTable.getColumnModel().getColumn(4).setMinWidth(60);
            certTable.getColumnModel().getColumn(4).setPreferredWidth(60);
        }

        certTableContainer.setViewportView(certTableScroll);

        certInfoPanel.setBackground(new java.awt.Color(255, 255, 255));
        certInfoPanel.setBorder(BorderFactory.createEtchedBorder());
        certInfoPanel.setPreferredSize(new Dimension(647, 223));

        validityCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        validityCaptionLabel.setText("Thời hạn:");

        statusCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        statusCaptionLabel.setText("Trạng thái:");

        serialCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        serialCaptionLabel.setText("Serial:");

        affiliationLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        affiliationLabel.setForeground(new java.awt.Color(0, 102, 102));
        affiliationLabel.setText("Thuộc diện");

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // This is sample text only. showData paints it white, and selectCert replaces it when a
        // linked certificate is found.
        messageLabel.setText("aaaaaaaaaaaaaaaaaaaa");

        nameCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        nameCaptionLabel.setText("Tên:");

        oldCertInfoLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        oldCertInfoLabel.setText("aaaaaaaaaaaaaaaaa");

        certInfoTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        certInfoTitleLabel.setText("Thông tin chứng thư số");

        // pack() below runs while these sample values are still set, so they take part in the
        // first sizing. showData then sets every value label to an empty string.
        expectedValidityValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        expectedValidityValueLabel.setForeground(new java.awt.Color(0, 102, 102));
        expectedValidityValueLabel.setText("15-07-2020");

        serialValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        serialValueLabel.setForeground(new java.awt.Color(0, 102, 102));
        serialValueLabel.setText("5404fffeb7033fb316d672201b7e7f86");

        subjectLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        subjectLabel.setForeground(new java.awt.Color(0, 102, 102));
        subjectLabel.setText("Công ty TNHH Một thành viên ABCDE");

        validityValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        validityValueLabel.setForeground(new java.awt.Color(0, 102, 102));
        validityValueLabel.setText("15-07-2020");

        statusValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        statusValueLabel.setForeground(new java.awt.Color(0, 102, 102));
        statusValueLabel.setText("Chưa gửi yêu cầu");

        affiliationCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        affiliationCaptionLabel.setText("Thuộc diện cấp bù:");

        expectedValidityCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        expectedValidityCaptionLabel.setText("Thời hạn dự kiến sau cấp bù:");

        infoLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        infoLabel.setText("Thông tin:");

        GroupLayout certInfoPanelLayout = new GroupLayout(certInfoPanel);
        certInfoPanel.setLayout(certInfoPanelLayout);
        // Horizontally, a centred title sits above two caption and value column pairs. The name,
        // serial, status and info captions are right-aligned beside their values, followed by the
        // validity, affiliation and expected-validity captions with theirs. messageLabel and
        // oldCertInfoLabel stretch across the full value width.
        certInfoPanelLayout.setHorizontalGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, certInfoPanelLayout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(certInfoTitleLabel).addGap(253, 253, 253)).addGroup(certInfoPanelLayout.createSequentialGroup().addContainerGap().addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(nameCaptionLabel).addComponent(serialCaptionLabel).addComponent(statusCaptionLabel).addComponent(infoLabel)).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(oldCertInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(messageLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, certInfoPanelLayout.createSequentialGroup().addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(serialValueLabel).addComponent(statusValueLabel).addComponent(subjectLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(validityCaptionLabel, GroupLayout.Alignment.TRAILING).addComponent(affiliationCaptionLabel, GroupLayout.Alignment.TRAILING).addComponent(expectedValidityCaptionLabel, GroupLayout.Alignment.TRAILING)).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(affiliationLabel).addComponent(expectedValidityValueLabel).addComponent(validityValueLabel)))).addContainerGap()));
        // Vertically: the title, then four baseline-aligned rows (name with affiliation, serial
        // with validity, status with expected validity, info with message), then oldCertInfoLabel
        // on its own row.
        certInfoPanelLayout.setVerticalGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(certInfoPanelLayout.createSequentialGroup().addGap(24, 24, 24).addComponent(certInfoTitleLabel).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameCaptionLabel).addComponent(subjectLabel).addComponent(affiliationLabel).addComponent(affiliationCaptionLabel)).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(serialCaptionLabel).addComponent(serialValueLabel).addComponent(validityCaptionLabel).addComponent(validityValueLabel)).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(statusCaptionLabel).addComponent(statusValueLabel).addComponent(expectedValidityCaptionLabel).addComponent(expectedValidityValueLabel)).addGap(18, 18, 18).addGroup(certInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(messageLabel).addComponent(infoLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(oldCertInfoLabel).addContainerGap(22, Short.MAX_VALUE)));

        // The three buttons are image labels. A mouse-motion listener sets the hand cursor, and a
        // mouse listener calls the matching MouseClicked handler.
        backLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sendCsr/3-back.png"))); // NOI18N
        backLabel.setToolTipText("Quay lại màn hình Đăng nhập");
        backLabel.addMouseMotionListener(new SendCsrFormBackHoverListener(this));
        backLabel.addMouseListener(new SendCsrFormBackClickListener(this));

        sendRequestLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sendCsr/3-send-req.jpg"))); // NOI18N
        sendRequestLabel.setToolTipText("Gửi yêu cầu cấp bù thời hạn chứng thư số");
        // Clicks go to sendRequestLabelMouseClicked, which wraps sendCsr in the waiting dialog.
        sendRequestLabel.addMouseListener(new SendCsrFormSendRequestClickListener(this));
        sendRequestLabel.addMouseMotionListener(new SendCsrFormSendRequestHoverListener(this));

        installCertLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sendCsr/3-install-cert.jpg"))); // NOI18N
        installCertLabel.setToolTipText("Chuyển sang màn hình Cài đặt chứng thư số");
        installCertLabel.addMouseMotionListener(new SendCsrFormInstallCertHoverListener(this));
        installCertLabel.addMouseListener(new SendCsrFormInstallCertClickListener(this));

        phoneCaptionLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        phoneCaptionLabel.setText("Số điện thoại");

        GroupLayout requestPanelLayout = new GroupLayout(requestPanel);
        requestPanel.setLayout(requestPanelLayout);
        requestPanelLayout.setHorizontalGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(requestPanelLayout.createSequentialGroup().addContainerGap().addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(requestPanelLayout.createSequentialGroup().addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(phonePromptLabel).addComponent(selectHintLabel).addGroup(requestPanelLayout.createSequentialGroup().addGap(9, 9, 9).addComponent(phoneCaptionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(requiredLabel).addGap(18, 18, 18).addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(errorLabel).addComponent(phoneScroll, GroupLayout.PREFERRED_SIZE, 254, GroupLayout.PREFERRED_SIZE)))).addGap(0, 0, Short.MAX_VALUE)).addComponent(certInfoPanel, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE).addComponent(certTableContainer)).addContainerGap()).addGroup(GroupLayout.Alignment.TRAILING, requestPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(backLabel).addGap(18, 18, 18).addComponent(sendRequestLabel).addGap(18, 18, 18).addComponent(installCertLabel).addGap(106, 106, 106)));
        // Top to bottom: the hint, the certificate table fixed at 113 pixels high, the phone
        // prompt, the phone row, the format error, the certificate details, then the three buttons
        // aligned on their bottom edges.
        requestPanelLayout.setVerticalGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(requestPanelLayout.createSequentialGroup().addContainerGap().addComponent(selectHintLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(certTableContainer, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(phonePromptLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(phoneScroll, GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE).addComponent(phoneCaptionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(requiredLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(errorLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(certInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(26, 26, 26).addGroup(requestPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(sendRequestLabel).addComponent(installCertLabel).addComponent(backLabel)).addContainerGap(27, Short.MAX_VALUE)));

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(bannerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(requestPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addComponent(bannerLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(requestPanel, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        // The content pane holds mainPanel at its preferred width and a 708-pixel height. With
        // setResizable(false) above, the window keeps the size that pack() gives it.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, 708, GroupLayout.PREFERRED_SIZE));

        // pack() comes before showData, so the window is sized from the sample label texts rather
        // than from the data loaded afterwards.
        pack();

        //Starts to load data for selected certificate
        showData();

    }

    // Loops over every key and keeps the last one seen. With the single-entry map built in sendCsr
    // that is the only key. An empty map gives "", and with several keys the result depends on the
    // map's iteration order.
    private static String getCertName(final Map map) {
        logger.info("----------------SendCSRForm: start getListCertName ---------------");
        String certName = "";
        for (String key : (Set<String>) map.keySet()) {
            certName = key;
        }
        logger.info("SendCSRForm: end getListCertName:certNames=" + certName);

        return certName;
    }

    // Encodes the DER bytes with commons-codec, which adds no line breaks, and turns the ASCII
    // output into a String. An encoding failure returns null, while a null certificate throws
    // NullPointerException, which this catch does not cover.
    private static String getCertBase64(Certificate cts) {
        try {
            logger.info("----------------SendCSRForm: start getX509CertBase64 ---------------");
            byte[] certEncode = Base64.encodeBase64(cts.getEncoded());
            String encodedCert = new String(certEncode, "UTF-8");
            logger.info("----------------SendCSRForm: end getX509CertBase64 ---------------");
            return encodedCert;
        } catch (CertificateEncodingException | UnsupportedEncodingException e) {
            logger.error(e);
            LogStream.log("ERROR: " + e.getMessage());
            return null;
        }
    }

    // Turns a Base64 DER string back into a certificate, the reverse of getCertBase64. Null or
    // empty input returns null without decoding, and a decoding or parsing failure also returns
    // null.
    private static X509Certificate parseX509Cert(String cts) {
        logger.info("----------------SendCSRForm: start getX509Cert ---------------");
        X509Certificate x509Cts = null;
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException ex) {
            logger.error(ex);
        }
        if (cts != null && !cts.isEmpty()) {
            try {
                logger.info("----------------SendCSRForm: end getX509Cert ---------------");
                // Decoding uses the XML-security Base64 while getCertBase64 encodes with
                // commons-codec. Both use the standard Base64 alphabet, so a round trip returns
                // the same bytes.
                byte[] subEncoded = org.apache.xml.security.utils.Base64.decode(cts.getBytes());
                ByteArrayInputStream in = new ByteArrayInputStream(subEncoded);
                x509Cts = (X509Certificate) cf.generateCertificate(in);
                return x509Cts;
            } catch (Base64DecodingException | CertificateException e) {
                logger.error(e);

                return null;
            }
        }
        return null;
    }

    /**
     * Loads the token slots into slotMap and tokenHelper, which sendCsr needs.
     */
    public final void loadData() {
        // doPrivileged runs SignWithTokenAction with this code's own permissions, so callers
        // further up the stack do not need the permissions that its token access checks.
        AccessController.doPrivileged(new SignWithTokenAction(this));
    }

    // Called once, from the constructor. Rows are only appended and never removed, so calling it
    // again would list every certificate twice. Any exception is logged, and the table keeps the
    // rows added before it.
    private void showData() {
        try {
            logger.info("----------------SendCSRForm: start ShowData ---------------");
            subjectLabel.setText("");
            affiliationLabel.setText("");
            serialValueLabel.setText("");
            validityValueLabel.setText("");
            statusValueLabel.setText("");
            expectedValidityValueLabel.setText("");
            // White text on the white certInfoPanel hides the three link labels until selectCert
            // decides to show them.
            infoLabel.setForeground(Color.WHITE);
            messageLabel.setForeground(Color.WHITE);
            oldCertInfoLabel.setForeground(Color.WHITE);
            errorLabel.setText("");
            DefaultTableModel model = (DefaultTableModel) this.certTable.getModel();
            this.certTable.getTableHeader().setFont(new Font("Times New Roman", Font.BOLD, 12));

            // A null or empty list leaves the table empty with nothing selected. selectedCert then
            // stays null, and a send stops at checkCertForGenCsr.
            if (LoginForm.certInfoList != null && !LoginForm.certInfoList.isEmpty()) {
                if (LoginForm.certInfoList.size() == 1) {
                    selectHintLabel.setText("Quý khách vui lòng nhấn chọn CTS");
                } else {
                    // With three certificates, for example, the hint ends with "trong 3 CTS sau".
                    selectHintLabel.setText("Quý khách vui lòng nhấn chọn CTS trong " + LoginForm.certInfoList.size() + " CTS sau");
                    logger.info("Not found CTS");
                }

                // One array serves every row. DefaultTableModel.addRow copies its values into a
                // new row Vector, so writing the next row into rowData does not change rows
                // already added.
                Object[] rowData = new Object[5];
                int beforeFirstRowIndex = -1;
                for (int index = 0; index < LoginForm.certInfoList.size(); index++) {
                    BigInteger cstSerial = ((CertInfo) LoginForm.certInfoList.get(index)).certificate.getSerialNumber();
                    String name = getCommonName(((CertInfo) LoginForm.certInfoList.get(index)).certificate);
                    rowData[0] = index + 1;
                    rowData[1] = name;
                    // BigInteger.toString(16) gives lowercase hex with no leading zeros; serial
                    // 255, for example, becomes "ff". selectCert compares newSerial values against
                    // this same form, so they must be written the same way to match.
                    rowData[2] = cstSerial.toString(16);
                    Date validTo = ((CertInfo) LoginForm.certInfoList.get(index)).certificate.getNotAfter();
                    // A new formatter is made for each row, and the date is printed in the default
                    // time zone.
                    rowData[3] = new SimpleDateFormat("dd-MM-yyyy").format(validTo);
                    // If eligible is null, selectCert's toString on column 4 throws, and its catch
                    // stops filling the remaining labels.
                    rowData[4] = ((CertInfo) LoginForm.certInfoList.get(index)).eligible;
                    model.addRow(rowData);
                    logger.info("SendCSRForm: ShowData:rowData= " + Arrays.toString(rowData));
                    // This preselects the first record whose statusCode is "3", "4" or "7". When
                    // nothing matches, row 0 is selected.
                    if (beforeFirstRowIndex == -1 && ("3".equals(((CertInfo) LoginForm.certInfoList.get(index)).statusCode)
                            || "4".equals(((CertInfo) LoginForm.certInfoList.get(index)).statusCode)
                            || "7".equals(((CertInfo) LoginForm.certInfoList.get(index)).statusCode))) {

                        beforeFirstRowIndex = index;
                    }

                }

                // The model starts empty and rows are added in list order, so a table row index
                // equals the certInfoList index passed here.
                selectCert(Math.max(beforeFirstRowIndex, 0));
            } else {
                selectHintLabel.setText("USB Token không có chứng thư số");
                logger.info("USB khong co chung thu so");
            }

        } catch (Exception e) {
            logger.error(e);
            LogStream.log("ERROR: " + e.getMessage());
        }

        logger.info("----------------SendCSRForm: end ShowData ---------------");
    }

    // Returns the first CN value of the subject. A subject with no CN makes values.get(0) throw
    // ArrayIndexOutOfBoundsException, which is not caught here and ends showData's loop. Only an
    // encoding failure returns null.
    public static String getCommonName(X509Certificate x509) {
        logger.info("----------------SendCSRForm: start getCN ---------------");
        try {
            X509Principal x500name = PrincipalUtil.getSubjectX509Principal(x509);
            Vector values = x500name.getValues(X509Name.CN);
            String s = (String) values.get(0);
            logger.info("----------------SendCSRForm: getCN: string=" + s);
            return (String) values.get(0);
        } catch (CertificateEncodingException e) {
            logger.error(e);
            logger.info("----------------SendCSRForm: end getCN ---------------");
            return null;
        }

    }

    // Shows one row's details and sets selectedCertRecord and selectedCert. An index at or beyond
    // the row count changes nothing. A -1 from getSelectedRow makes setRowSelectionInterval throw
    // IllegalArgumentException, which the catch below logs.
    private void selectCert(int selectedRowIndex) {
        try {
            logger.info("----------------SendCSRForm: start selectCert, selectedRowIndex=" + selectedRowIndex);
            if (selectedRowIndex < certTable.getRowCount()) {

                int position = selectedRowIndex;
                certTable.setRowSelectionInterval(position, position);

                DefaultTableModel model = (DefaultTableModel) certTable.getModel();

                // Column 0 holds the 1-based number from showData, so "3" maps to certInfoList
                // index 2.
                String id = model.getValueAt(selectedRowIndex, 0).toString();
                int certId = Integer.parseInt(id);
                certId = certId - 1;
                selectedCertRecord = (CertInfo) LoginForm.certInfoList.get(certId);

                String subject = model.getValueAt(selectedRowIndex, 1).toString();
                // The label shows TextUtils.truncate(subject, 35) while the tooltip keeps the full
                // subject. The status below is handled the same way.
                subjectLabel.setText(TextUtils.truncate(subject,
                        35));
                subjectLabel.setToolTipText(subject);
                serialValueLabel.setText(model.getValueAt(selectedRowIndex, 2).toString());
                validityValueLabel.setText(model.getValueAt(selectedRowIndex, 3).toString());
                String statusText = selectedCertRecord.statusText;
                statusValueLabel.setText(TextUtils.truncate(statusText, 35));
                statusValueLabel.setToolTipText(statusText);
                selectedCert = selectedCertRecord.certificate;
                affiliationLabel.setText(model.getValueAt(selectedRowIndex, 4).toString());
                expectedValidityValueLabel.setText(selectedCertRecord.expectedValidity);
                // These are reset before the link search so that labels from a previously selected
                // row do not stay visible.
                infoLabel.setForeground(Color.WHITE);
                messageLabel.setForeground(Color.WHITE);
                oldCertInfoLabel.setForeground(Color.WHITE);
                // 0 means no link was found. 1 means the selected record's newSerial names another
                // listed certificate. 2 means another record's newSerial names the selected one.
                int statusCert = 0;
                String validFrom = "";
                String validTo = "";
                String oldSerial = "";
                // Only records whose statusCode is "1" or "0" are cross-linked, and only when the
                // list holds more than one certificate. A single certificate has no partner to
                // match. Every match overwrites validFrom and validTo, so when several records
                // match, the last one in list order decides what is shown.
                if (("1".equals(selectedCertRecord.statusCode)
                        || "0".equals(selectedCertRecord.statusCode)) && LoginForm.certInfoList.size() > 1) {
                    for (CertInfo certA : (List<CertInfo>) LoginForm.certInfoList) {
                        // The match is an exact string comparison. A newSerial written in
                        // uppercase or with leading zeros will not match the lowercase, unpadded
                        // hex from toString(16).
                        if (certA.certificate.getSerialNumber().toString(16).equals(selectedCertRecord.newSerial)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            validFrom = sdf.format(certA.certificate.getNotBefore());
                            sdf = new SimpleDateFormat("dd-MM-yyyy");
                            validTo = sdf.format(certA.certificate.getNotAfter());
                            statusCert = 1;

                        }
                        // This is the reverse link: another record's newSerial holds the selected
                        // certificate's hex serial. Status 2 then shows that other certificate's
                        // serial and dates.
                        if (certA.newSerial != null
                                && certA.newSerial.equals(
                                        selectedCertRecord.certificate.getSerialNumber().toString(16))) {
                            statusCert = 2;
                            oldSerial = certA.certificate.getSerialNumber().toString(16);

                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            validFrom = sdf.format(certA.certificate.getNotBefore());
                            sdf = new SimpleDateFormat("dd-MM-yyyy");
                            validTo = sdf.format(certA.certificate.getNotAfter());

                        }
                    }
                }
                // Example: the selected record has newSerial "a1" and the list holds a certificate
                // whose serial is 0xa1. The status is then 1, and the labels show "a1" with that
                // certificate's start and end dates, now in black so they are visible.
                if (statusCert == 1) {
                    messageLabel.setText("Chứng thư số Quý khách chọn đã được cấp bù, thông tin Chứng thư số mới như sau:");
                    oldCertInfoLabel.setText("Serial: " + selectedCertRecord.newSerial + ".  Thời hạn từ : " + validFrom + " đến "
                            + validTo);

                    infoLabel.setForeground(new Color(0, 0, 0));
                    messageLabel.setForeground(new Color(0, 0, 0));
                    oldCertInfoLabel.setForeground(new Color(0, 0, 0));
                    logger.info("selectedRowIndex=" + selectedRowIndex + "Serial: " + selectedCertRecord.newSerial + ".  Thời hạn từ : " + validFrom + " đến "
                            + validTo);

                } else if (statusCert == 2) {
                    messageLabel.setText("Chứng thư số Quý khách chọn là chứng thư số mới, chứng thư số cũ là:");
                    oldCertInfoLabel.setText("Serial: " + oldSerial + ".  Thời hạn từ : " + validFrom + " đến "
                            + validTo);
                    infoLabel.setForeground(new Color(0, 0, 0));
                    messageLabel.setForeground(new Color(0, 0, 0));
                    oldCertInfoLabel.setForeground(new Color(0, 0, 0));
                    logger.info("selectedRowIndex=" + selectedRowIndex + "Chứng thư số Quý khách chọn là chứng thư số mới, chứng thư số cũ là: Serial: " + oldSerial + ".  Thời hạn từ : " + validFrom + " đến "
                            + validTo);
                } else {
                    infoLabel.setForeground(Color.WHITE);
                    messageLabel.setForeground(Color.WHITE);
                    oldCertInfoLabel.setForeground(Color.WHITE);
                }
            }

        } catch (Exception e) {
            logger.error(e);
            LogStream.log("ERROR: " + e.getMessage());
        }
        logger.info("----------------SendCSRForm: end selectCert ---------------");
    }

    // Always returns true, so in checkPhoneNumber only the trimmed length of 10 and a leading "0"
    // decide the result.
    private static boolean validatePhone(String strPhone) {
        return true;
    }

    // Needs a ready token session; without one it shows a login prompt and returns false. A
    // non-null result from TokenManager.generateKeyPair counts as success.
    final boolean generateKeyPair() {
        logger.info("----------------SendCSRForm: start generateKeyPair ---------------");
        if (!toolCap.isSessionReady()) {
            toolCap.showMessage("Quý khách chưa thực hiện đăng nhập vào Token Manager");
            logger.info("not login USB");
            return false;
        }
        String keyId = "";
        if ((keyId = TokenManager.generateKeyPair(2048)) != null) {
            // The value returned by key generation is stored in toolCap.keyId.
            // generateKeyAction passes it on to generateCsr.
            toolCap.keyId = keyId;
            return true;
        }
        // The 500 ms pause runs only on the failure path, before returning false.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        logger.info("----------------SecureToken3: end genKeyPair ---------------");
        return false;

    }
// Generate CSR

    final boolean generateCsr(String dnList, String pin) {
        // Waits 500 ms first; an interrupted sleep is logged and the method carries on. Only the
        // listed checked exceptions show the failure message and return false. Unchecked
        // exceptions go up through generateKeyAction, and sendCsr's outer catch handles them.
        logger.info("----------------SendCSRForm: start generateCSR ---------------");
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (!toolCap.isSessionReady()) {
            toolCap.showMessage("Quý khách chưa thực hiện đăng nhập vào Token Manager");
            logger.info("NOT LOGIN USB");
            return false;
        }
        String pkcs10;
        try {
            // TokenManager.signCertRequest builds the PKCS#10 request from dnList and pin as
            // given.
            pkcs10 = TokenManager.signCertRequest(dnList, pin);
            logger.info("----------------SendCSRForm generateCSR: csr=" + pkcs10);
            // The PKCS#10 result is kept in toolCap.csr, and sendCsrToBccs reads it back
            // from there as the CSR. generateCsr must succeed before that call.
            toolCap.csr = pkcs10;
            return true;
        } catch (RFC2253NameParserException | InvalidKeyException | NoSuchAlgorithmException | SignatureException | TokenException | IOException e) {
            logger.error(e.getMessage(), e);
            toolCap.showMessage("Sinh CSR không thành công");
        }
        logger.info("----------------SendCSRForm: end generateCSR ---------------");
        return false;

    }

    // Sends the CSR, the selected certificate, the signature and the phone number. It returns
    // false on a failed call, a null response, a missing error code, or any code other than
    // SUCCESS_TOOL_00. The two tool-status codes also hide this form.
    final boolean sendCsrToBccs() {
        logger.info("----------------SendCSRForm: start sendCsrToBCCSWs ---------------");
        RequestToolOffsetCertResponse response;
        try {
            String ctsSerial = "";
            // Reads the CSR left by generateCsr and the signature left by sendCsr, so both steps
            // must have run first in the same send.
            String pkcs10 = toolCap.csr;
            // A null result from getCertBase64 is passed on unchanged as the certificate argument.
            String cert = getCertBase64(selectedCert);
            // The number is read untrimmed at send time. Spaces that the trimmed checks let
            // through, as in " 0123456789 ", are sent exactly as typed.
            phoneNumber = phoneField.getText();
            response = BccsClient.sendCsr(ctsSerial, cert, signature, pkcs10, phoneNumber);

            if (response == null) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: Response = null");
                toolCap.showMessage("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\n"
                        + "Vui lòng kiểm tra kết nối Internet.");
                return false;
            }
            // The null and empty checks come before any equals call on the code, so the
            // comparisons below never see null.
            if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: ErrorCode = null or empty");

                toolCap.showMessage("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\n"
                        + "Vui lòng kiểm tra kết nối Internet.");
                return false;
            } else if (response.getErrorCode().equals("ERR_ACTIVE_TOOL_CAP_BU")) {
                logger.info("Hệ thống đang nâng cấp. isActive=false");

                toolCap.showMessage("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút");
                setVisible(false);
                return false;
            } else if (response.getErrorCode().equals("ERR_VERSION_TOOL_CAP_BU")) {
                logger.info("LOGINForm:loginAction: He thong co phien ban moi");
                toolCap.createVersionDialog();
                toolCap.showVersionDialog();
                setVisible(false);
                return false;
            } else if (!ResponseCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: ErrorCode = "
                        + response.getErrorCode()
                        + "\nDescription:"
                        + response.getDescription());
                // WordUtils.wrap breaks the code and the description at 60 columns. A null
                // description is returned as null by wrap and shows as "null" in the message.
                toolCap.showMessage("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\n"
                        + "Vui lòng kiểm tra kết nối Internet.\n"
                        + "- Mã lỗi: " + WordUtils.wrap(response.getErrorCode(), 60) + "\n"
                        + "- Mô tả lỗi: " + WordUtils.wrap(response.getDescription(), 60));
                return false;
            }

            return true;
        } catch (Exception ex) {
            logger.error(ex);

            toolCap.showMessage("Có lỗi xảy ra trong quá trình gửi CSR tới hệ thống.\nVui lòng kiểm tra kết nối Internet.");
            logger.info("----------------SendCSRForm: end sendCsrToBCCSWs ---------------");
            return false;
        }

    }

    // The parameter shadows the field, so the field is reached as this.toolCap. Passing true also
    // shows a dialog; false keeps the error inline. Examples: " 0123456789 " passes after
    // trimming, "123456789" fails on length, and "1234567890" fails because its first "0" is at
    // index 9.
    private boolean checkPhoneNumber(boolean toolCap) {
        if ((phoneField.getText() == null) || (phoneField.getText().equals(""))
                || (phoneField.getText().trim().length()) != 10
                || phoneField.getText().trim().indexOf("0") != 0
                || !validatePhone(phoneField.getText())) {

            showPhoneError("Số điện thoại di động phải là 10 số định dạng 0xxxxxxxxx");
            if (toolCap) {
                this.toolCap.showMessage("Số điện thoại di động phải là 10 số định dạng 0xxxxxxxxx");
            }
            return false;
        }
        clearPhoneError();
        return true;
    }

    // Sets the message in red and gives the field a coloured line border with 2-pixel top and
    // bottom padding and 5-pixel side padding.
    final void showPhoneError(String message) {
        errorLabel.setText(message);
        errorLabel.setForeground(ToolCapCtsBCCS.redColor);
        LineBorder lineBorder = new LineBorder(ToolCapCtsBCCS.accentColor);
        EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5);
        CompoundBorder compoundBorder = new CompoundBorder(lineBorder, emptyBorder);
        phoneField.setBorder(compoundBorder);
    }

    // Hides the message by colour while leaving its text set, and gives the field a titled border
    // with an empty title.
    final void clearPhoneError() {
        errorLabel.setForeground(ToolCapCtsBCCS.whiteColor);
        phoneField.setBorder(BorderFactory.createTitledBorder(""));
    }

    // selectCert assigns selectedCertRecord before selectedCert. So once selectedCert is non-null,
    // the record is non-null too, and the status reads below never meet a null record.
    private boolean checkCertForGenCsr() {
        logger.info("----------------SendCSRForm: start checkCertForGenCSR ---------------");
        if (selectedCert == null || selectedCert.equals("")) {
            toolCap.showMessage("Quý khách chưa chọn Chứng thư số");
            logger.info("certNow=null");
            return false;
        }
        // Only records whose statusCode is "3", "4" or "7" may send. This is the same set used
        // for preselection in showData and for live phone checks in phoneFieldKeyReleased.
        if (!"3".equals(selectedCertRecord.statusCode) && !"4".equals(selectedCertRecord.statusCode)
                && !"7".equals(selectedCertRecord.statusCode)) {
            toolCap.showMessage("Vui lòng chọn Chứng thư số thuộc diện cấp bù!");
            logger.info("not select valid cert");
            return false;
        }
        // A null valid (request sent) flag counts as not yet sent; only TRUE blocks a second request.
        if (selectedCertRecord.requestSent != null && selectedCertRecord.requestSent) {
            toolCap.showMessage("Chứng thư số đã gửi yêu cầu cấp bù thành công!\nQuý khách vui lòng chuyển sang màn hình cài đặt chứng thư số.");
            logger.info("Đã gửi CSR");
            return false;
        }
        logger.info("----------------SendCSRForm: end checkCertForGenCSR ---------------");
        return true;
    }

    // The certificate check runs first and returns before the phone check, so the user sees at
    // most one dialog. A failed phone check also marks the field inline.
    private boolean checkConditionShowSendLabel() {
        boolean certValid = checkCertForGenCsr();
        logger.info("----------------SendCSRForm: start checkCoditionShowsendLabel ---------------" + certValid);
        if (!certValid) {
            logger.info("checkCertForGenCSR: " + certValid);
            return false;
        }
        boolean phoneValid = checkPhoneNumber(true);
        if (!phoneValid) {
            logger.info("checkPhone: " + phoneValid);
            return false;
        }
        logger.info("----------------SendCSRForm: end checkCoditionShowsendLabel ---------------" + phoneValid);
        return true;
    }

    // Reads toolCap.isSessionReady through doPrivileged, so the check runs with this code's own
    // permissions.
    private boolean isTokenAvailable() {
        logger.info("----------------SendCSRForm: start isTokenAvailble ---------------");
        Boolean available = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                return toolCap.isSessionReady();
            }
        });
        logger.info("----------------SendCSRForm: end isTokenAvailble ---------------" + available);
        return available.booleanValue();
    }

    // Asks CertChainVerifier for a chain from cert up to "RootCA". An empty array means no chain
    // was built, and the method returns false.
    private boolean verifyCert(X509Certificate cert) {
        logger.info("----------------SendCSRForm: start verifyCert ---------------");
        X509Certificate[] chain = CertChainVerifier.getCertChain(cert, "RootCA");
        if (chain.length == 0) {
            logger.error("Thông tin CTS không hợp lệ");
            return false;
        }
        logger.info("----------------SendCSRForm: end verifyCert: true ---------------");
        return true;
    }

    // The checks run in this order: a blank field fails with the not-entered message, a trimmed
    // length other than 10 fails with the format message, and a missing certificate fails with a
    // dialog. The leading-zero rule is not repeated here because sendCsr has already run
    // checkPhoneNumber.
    private void generateKeyAction() {
        logger.info("----------------SendCSRForm: start generateKeyAction ---------------");
        boolean valid = true;
        if (phoneField.getText() != null && !phoneField.getText().trim().isEmpty()) {
            if (phoneField.getText().trim().length() != 10) {
                valid = false;
                showPhoneError("Số điện thoại di động phải là 10 số định dạng 0xxxxxxxxx");
            } else if (selectedCert != null && !selectedCert.equals("")) {
                clearPhoneError();
            } else {
                valid = false;
                toolCap.showMessage("Quý khách chưa chọn Chứng thư số");
            }
        } else {
            valid = false;
            showPhoneError("Quý khách chưa nhập Số điện thoại");
        }
        // The && chain runs each step only if the previous one returned true: key pair, then CSR,
        // then send. The success dialog is queued on the event thread so it shows after this
        // handler returns.
        if (valid && generateKeyPair() && generateCsr(toolCap.keyId, "CN=ABC,L=HN,C=VN") && sendCsrToBccs()) {
            // ConfirmDialogRunnable receives this form and runs on the event thread after the send
            // finishes.
            SwingUtilities.invokeLater(new ConfirmDialogRunnable(this));
        }
    }

    // Runs the whole request. It returns early on failed checks, on cancel, on a blank challenge
    // and on any signing failure. Only a completed signing reaches generateKeyAction.
    private void sendCsr() {
        try {
            logger.info("----------------SendCSRForm: start sendCSR ---------------");
            if (!checkConditionShowSendLabel()) {
                return;
            }
            Object[] options = {"Hủy", "Đồng ý"};
            // showOptionDialog returns the index of the chosen option: 0 for the first button, 1
            // for the second, or -1 when the dialog is closed. -1 matches neither branch, so
            // nothing is sent. With null as the parent, the dialog is centred on the screen.
            int choice = JOptionPane.showOptionDialog(null,
                    "Quý khách có chắc chắn gửi yêu cầu cấp bù chứng thư số?",
                    "Xác nhận", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
            if (choice == 0) {
                // Hủy: nothing is sent.
            } else if (choice == 1) {
                toolCap.showWaitingDialog();
                try {
                    isTokenAvailable();
                } catch (Exception e) {
                    java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(Level.SEVERE, null, e);
                }
                // slotMap and tokenHelper start as null and the constructor does not set them.
                // They must be assigned before a send; a null here throws, and the outermost catch
                // ends the send after logging.
                TextUtils token = (TextUtils) slotMap.get(LoginForm.selectedUsbName);
                try {
                    // Only a login result with status 3 refreshes keyHolder.entries. Any other
                    // status leaves them as they were, and the loop below works on that older
                    // list.
                    TokenLoginResult loginResult = tokenHelper.initProvider(LoginForm.pinCode, token);
                    if (loginResult.status == 3) {
                        keyHolder.entries = tokenHelper.getPrivateKeyEntries();
                    }
                } catch (IOException e) {
                    logger.error(e);
                } catch (Exception e) {
                    java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(Level.SEVERE, null, e);
                }
                try {
                    String dataBase64 = selectedCertRecord.challenge;
                    // A null or blank challenge ends the send here, before any signing, key
                    // generation or network call.
                    if (dataBase64 == null || dataBase64.trim().isEmpty()) {
                        LogStream.log("Data Base64 is EMPTY");
                        return;
                    }
                    X509Certificate cert = selectedCert;
                    PublicKey publicKey = cert.getPublicKey();
                    byte[] data;
                    try {
                        data = Base64.decodeBase64(dataBase64);
                    } catch (Exception e) {
                        logger.error(e);
                        LogStream.log("Data Base64 is INVALID: " + e.getMessage());
                        return;
                    }
                    // The Signature is created with the provider of the token's KeyStore, the same
                    // store the key entries come from.
                    Signature signer = Signature.getInstance("SHA1withRSA", tokenHelper.getKeyStore().getProvider());
                    try {
                        // Find the token key entry that belongs to the selected certificate. Without
                        // one, get(-1) below throws and the send stops.
                        int entryIndex = -1;
                        // Certificate.equals compares encoded forms, so the token's copy matches
                        // selectedCert even when it is a different object.
                        for (int index = 0; index < keyHolder.entries.size(); index++) {
                            X509Certificate certificate = (X509Certificate) ((KeyStore.PrivateKeyEntry) keyHolder.entries
                                    .get(index)).getCertificate();
                            if (selectedCert.equals(certificate)) {
                                entryIndex = index;
                                break;
                            }
                        }
                        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyHolder.entries.get(entryIndex);
                        // The map gets a single key, "<CN> - Thời hạn từ <from> đến <to>", and
                        // getCertName reads that key back, so selectedEntry ends up as the entry
                        // found above. A certificate with no CN makes firstElement throw
                        // NoSuchElementException. The InvalidKeyException catch does not cover it,
                        // so the catch further out ends the send.
                        Map map = new ConcurrentHashMap<>();
                        X509Certificate certificate = (X509Certificate) entry.getCertificate();
                        X509Principal principal = PrincipalUtil.getSubjectX509Principal(certificate);
                        String validFrom = TextUtils.formatDate(certificate.getNotBefore(), "dd/MM/yyyy");
                        String validTo = TextUtils.formatDate(certificate.getNotAfter(), "dd/MM/yyyy");
                        map.put((String) principal.getValues(X509Principal.CN).firstElement()
                                + " - Thời hạn từ " + validFrom + " đến " + validTo, entry);
                        keyHolder.entryMap = (ConcurrentHashMap) map;
                        String certName = getCertName(map);
                        selectedEntry = (KeyStore.PrivateKeyEntry) keyHolder.entryMap.get(certName);
                        // A fresh SecureRandom is passed for the signing operation.
                        signer.initSign(selectedEntry.getPrivateKey(), new SecureRandom());
                    } catch (InvalidKeyException e) {
                        java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(Level.SEVERE, null, e);
                    }
                    try {
                        // If initSign failed, update throws SignatureException here. It is logged,
                        // and the send goes on to sign(), which fails the same way.
                        signer.update(data);
                    } catch (SignatureException e) {
                        java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(Level.SEVERE, null, e);
                    }
                    // If initSign failed above, sign() throws SignatureException here. The outer
                    // catch logs it and the send stops.
                    byte[] signed = signer.sign();
                    signer.initVerify(selectedEntry.getCertificate().getPublicKey());
                    signer.initVerify(publicKey);
                    signer.update(data);
                    try {
                        // commons-codec produces Base64 with no line breaks. The result is stored
                        // in the signature field for sendCsrToBccs.
                        byte[] encodedSignature = Base64.encodeBase64(signed);
                        signature = new String(encodedSignature, "UTF-8");
                        logger.info("Sign SUCCESS");
                    } catch (Exception e) {
                        logger.error("ERROR: Sign Data Fail: " + e.getMessage(), e);
                        logger.info("ERROR: Sign Data Fail: " + e.getMessage());
                    }
                    String certBase64 = getCertBase64(cert);
                    if (certBase64 != null) {
                        signer.initVerify(parseX509Cert(certBase64).getPublicKey());
                        signer.update(data);
                    }
                    verifyCert(cert);
                } catch (Exception e) {
                    java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
                // This is reached only when the signing block finished; a failure in it, or a
                // missing or undecodable dataBase64, ends the send before.
                generateKeyAction();
                logger.info("----------------SendCSRForm: end sendCSR ---------------");
            }
        } catch (Exception e) {
            logger.error(e);
            LogStream.log("ERROR: " + e.getMessage());
        }
    }

    void tokenTableMouseClicked(MouseEvent evt) {
    }

    // windowClosing listeners run before the frame's EXIT_ON_CLOSE default action, so dispose and
    // exitApplication happen before the JVM exits.
    void formWindowClosing(WindowEvent evt) {
        dispose();
        ToolCapCtsBCCS.exitApplication();
    }

    void phoneFieldAncestorResized(HierarchyEvent evt) {
    }

    // Runs on key release, so getText() already holds the typed character. A null
    // selectedCertRecord is caught and logged.
    void phoneFieldKeyReleased(KeyEvent evt) {
        try {
            if ("3".equals(selectedCertRecord.statusCode) || "4".equals(selectedCertRecord.statusCode)
                    || "7".equals(selectedCertRecord.statusCode)) {
                // Passing false keeps the check to the inline label and border, so typing does not
                // open a dialog on each key.
                checkPhoneNumber(false);
                return;
            }
            // A record with any other status cannot be sent, so an earlier phone error is cleared.
            clearPhoneError();
        } catch (Exception e) {
            logger.error(e);
            LogStream.log("ERROR: " + e.getMessage());
        }
    }

    void certTableMouseClicked(MouseEvent evt) {
        // getSelectedRow gives -1 when no row is selected. selectCert then fails and only logs.
        selectCert(certTable.getSelectedRow());
    }

    void backLabelMouseMoved(MouseEvent evt) {
        backLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // The form is hidden, not disposed, so the frame and its current selection stay alive behind
    // the login form.
    void backLabelMouseClicked(MouseEvent evt) {
        toolCap.showLoginForm();
        setVisible(false);
    }

    // sendCsr catches all its exceptions, so hideWaitingDialog is always reached. The whole send runs on
    // the event thread and blocks the UI until it returns.
    void sendRequestLabelMouseClicked(MouseEvent evt) {
        toolCap.showWaitingDialog();
        sendCsr();
        toolCap.hideWaitingDialog();
    }

    void sendRequestLabelMouseMoved(MouseEvent evt) {
        sendRequestLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void installCertLabelMouseMoved(MouseEvent evt) {
        installCertLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // The waiting dialog covers the switch to the install form. This form is hidden, not disposed.
    void installCertLabelMouseClicked(MouseEvent evt) {
        toolCap.showWaitingDialog();
        toolCap.showInstallCertForm();
        setVisible(false);
        toolCap.hideWaitingDialog();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus by name when it is installed and otherwise keeps the default look and
            // feel. Each failure is only logged, and the form is still created afterwards on the
            // event thread.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(SendCsrForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new MainRunnable());
    }

}
