/*
 * A Swing window that lists the certificates held in LoginForm.certInfoList and lets the user
 * install the ones that are ready onto the token. The constructor builds the layout and fills the
 * table through showData. The install button runs installCts, which reads the version and activity
 * flags on ToolCapCtsBCCS and asks for confirmation. It then calls importCertAction once for each
 * ready certificate, handing each one over through the shared toolService.certContent field. Each
 * import result is sent to the server by updateImportStatus, and the list is then reloaded from
 * the login form and shown again.
 */
package com.galvotec;

import com.bccs.BccsClient;
import com.bccs.ResponseCode;
import com.evvavel.TokenManager;
import com.tool.CertInfo;
import com.tool.ToolCapCtsBCCS;
import com.tool.ToolException;
import com.utils.ImportStatus;
import com.viettel.ca.ws.RequestToolOffsetCertResponse;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.UnsupportedAttributeException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

public class InstallCertForm extends JFrame {

    /**
     * Shared service set from outside after construction. Every button handler calls it, so it
     * must be assigned before the user clicks. Its certContent and requestCode fields carry the
     * current certificate from installCts into importCertAction.
     */
    public ToolCapCtsBCCS toolService;
    /**
     * log4j logger for progress and errors. Several catch blocks below log through
     * java.util.logging instead, so their output goes to a different sink.
     */
    static final Logger logger = Logger.getLogger(InstallCertForm.class);

    /**
     * The fields without access modifiers are package-private, so listener classes in this package
     * that are given this form can reach them.
     */
    JLabel backLabel;
    JLabel installCtsLabel;
    private JLabel titleLabel;
    private JLabel successLabel;
    private JLabel guideLabel;
    private JLabel noteLabel;
    private JLabel updateLabel;
    private JLabel tailLabel;
    private JLabel thanksLabel;
    private JLabel warningLabel;
    private JLabel bannerLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JScrollPane outerScrollPane;
    private JScrollPane tableScrollPane;
    private JTable certTable;
    JLabel guideLinkLabel;

    /**
     * Builds the window and fills the table straight away from LoginForm.certInfoList, so that
     * list should be loaded before the form is created.
     */
    public InstallCertForm() {
        initComponents();
    }

    private void initComponents() {
        mainPanel = new JPanel();
        bannerLabel = new JLabel();
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        installCtsLabel = new JLabel();
        outerScrollPane = new JScrollPane();
        tableScrollPane = new JScrollPane();
        certTable = new JTable();
        backLabel = new JLabel();
        successLabel = new JLabel();
        updateLabel = new JLabel();
        guideLabel = new JLabel();
        guideLinkLabel = new JLabel();
        thanksLabel = new JLabel();
        noteLabel = new JLabel();
        tailLabel = new JLabel();
        warningLabel = new JLabel();

        // EXIT_ON_CLOSE ends the JVM once the close has been handled. The listener added next is
        // constructed with this form, so it can reach formWindowClosing.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        addWindowListener(new InstallCertFormWindowListener(this));

        mainPanel.setBackground(new Color(255, 255, 255));

        // Every icon is loaded from the classpath. A missing image gives a null URL, and ImageIcon
        // rejects it, so construction fails.
        bannerLabel.setIcon(new ImageIcon(this.getClass().getResource("/images/installCert/4-banner.png")));

        contentPanel.setBackground(new Color(255, 255, 255));
        // The fixed preferred size keeps the content area at one size. The main layout below also
        // pins its height to 362 px.
        contentPanel.setPreferredSize(new Dimension(647, 552));

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setForeground(new Color(231, 42, 42));
        titleLabel.setText("Quý khách vui lòng nhấn Cài đặt CTS khi nhận được tin nhắn báo thành công từ hệ thống");

        installCtsLabel.setIcon(new ImageIcon(this.getClass().getResource("/images/sendCsr/3-install-cert.jpg")));
        // The motion listener and the click listener are separate objects. They call back into
        // installCtsLabelMouseMoved and installCtsLabelMouseClicked on this form.
        installCtsLabel.addMouseMotionListener(new InstallCertFormInstallHoverListener(this));
        installCtsLabel.addMouseListener(new InstallCertFormInstallClickListener(this));

        certTable.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // The model starts with no rows and five columns. showData fills them with a running
        // index, the common name, the hex serial, the expiry date and the eligibility value from
        // CertInfo.
        certTable.setModel(new CertTableModel(this, new Object[][]{

        },

                new String[]{"STT", "Tên", "SerialNumber", "Thời hạn", "Thuộc diện"}

        ));
        certTable.setRowHeight(30);
        // Single selection is set here for rows and again below for columns, so at most one cell
        // range can be picked.
        certTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certTable.getTableHeader().setReorderingAllowed(false);
        certTable.setUpdateSelectionOnSort(false);
        // certTableMouseClicked on this form has an empty body, so table clicks have no visible
        // effect.
        certTable.addMouseListener(new InstallCertFormTableMouseListener(this));
        tableScrollPane.setViewportView(certTable);
        certTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The guard protects the index lookups below. With five header names the model always has
        // five columns, so indexes 0 to 4 exist.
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
        // The table's scroll pane is itself placed inside a second scroll pane. The outer one is
        // the component that the content layout positions.
        outerScrollPane.setViewportView(tableScrollPane);

        backLabel.setIcon(new ImageIcon(this.getClass().getResource("/images/sendCsr/3-back.png")));
        // The back image is given a preferred size of 134 by 38, but the horizontal group below
        // sizes it at a fixed 145 px width.
        backLabel.setPreferredSize(new Dimension(134, 38));
        backLabel.addMouseMotionListener(new InstallCertFormBackHoverListener(this));
        backLabel.addMouseListener(new InstallCertFormBackClickListener(this));

        successLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        successLabel.setText("Khi chứng thư số của Quý khách đã được cài đặt thành công: ");

        updateLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        updateLabel.setText("Quý khách vui lòng cập nhật thông tin Chứng thư số mới trên các hệ thống ký số như: Thuế, Hải Quan, Bảo   ");

        guideLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        guideLabel.setText("hiểm Xã hội,... tham khảo hướng dẫn tại đây: ");

        guideLinkLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        guideLinkLabel.setForeground(new Color(0, 102, 102));
        guideLinkLabel.setText("Link Hướng dẫn cập nhật Chứng thư số mới trên 1 số hệ thống ký số");
        guideLinkLabel.addMouseMotionListener(new InstallCertFormGuideLinkHoverListener(this));
        guideLinkLabel.addMouseListener(new InstallCertFormGuideLinkClickListener(this));

        // Horizontal layout of the content panel, with gaps in pixels. The table fills the width,
        // and the three text lines are left-aligned. The back and install buttons sit side by
        // side, right-aligned with a 172 px trailing gap, and the guide link has a 125 px trailing
        // gap. The title is right-aligned with a 75 px gap.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(
                                                contentPanelLayout.createSequentialGroup()
                                                        .addComponent(outerScrollPane)
                                                        .addContainerGap()
                                        )
                                        .addGroup(
                                                contentPanelLayout.createSequentialGroup()
                                                        .addGroup(
                                                                contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                                                        .addComponent(successLabel)
                                                                        .addComponent(updateLabel)
                                                                        .addComponent(guideLabel)
                                                        )
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                        )
                                        .addGroup(Alignment.TRAILING,
                                                contentPanelLayout.createSequentialGroup()
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                                        .addGroup(
                                                                contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                                                        .addGroup(Alignment.TRAILING,
                                                                                contentPanelLayout.createSequentialGroup()
                                                                                        .addComponent(backLabel, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                                                                                        .addGap(18, 18, 18)
                                                                                        .addComponent(installCtsLabel)
                                                                                        .addGap(172, 172, 172)
                                                                        )
                                                                        .addGroup(Alignment.TRAILING,
                                                                                contentPanelLayout.createSequentialGroup()
                                                                                        .addComponent(guideLinkLabel)
                                                                                        .addGap(125, 125, 125)
                                                                        )
                                                        )
                                        )
                                )
                        )
                        .addGroup(
                                Alignment.TRAILING,
                                contentPanelLayout.createSequentialGroup()
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(titleLabel)
                                        .addGap(75, 75, 75)
                        )
        );
        // Vertical order from the top: a 19 px gap, the title, the two buttons in one row (back is
        // at least 45 px tall), and the table fixed at 147 px. The three text lines and the 15 px
        // guide link follow.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(19, 19, 19)
                                .addComponent(titleLabel)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(installCtsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(backLabel, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addComponent(outerScrollPane, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(successLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(updateLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(guideLabel)
                                .addPreferredGap(ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                                .addComponent(guideLinkLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        )
        );

        thanksLabel.setFont(new Font("Tahoma", Font.ITALIC, 12));
        thanksLabel.setText("Cảm ơn quý khách đã tin tưởng và sử dụng dịch vụ chứng thư số của Example-Sign!");

        noteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        noteLabel.setText("Chú ý: Với hệ thống Hải quan, theo quy định CTS mới sau 24h thì CTS của Quý khách mới được cập nhật và có ");

        tailLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        tailLabel.setText("thể làm thủ tục thông quan tiếp được.");

        warningLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        warningLabel.setForeground(new Color(231, 42, 42));
        warningLabel.setText("Do đó cập nhật trước khi thông quan ít nhất 1 ngày làm việc.");

        // Main panel: the banner stacked on the content panel, both stretched to the widest of the
        // two, then the notice lines and the thanks line. The thanks line is fixed at 458 px wide.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(bannerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(noteLabel)
                                        .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addComponent(tailLabel)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(warningLabel))
                                        .addComponent(thanksLabel, GroupLayout.PREFERRED_SIZE, 458, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The content panel's height is pinned to 362 px here, which overrides the 552 px
        // preferred height set on it earlier.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(bannerLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 362, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(noteLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(tailLabel)
                                        .addComponent(warningLabel))
                                .addGap(18, 18, 18)
                                .addComponent(thanksLabel)
                                .addContainerGap(25, Short.MAX_VALUE))
        );

        // The frame's content pane holds only the main panel, at its preferred width, with any
        // extra width left empty.
        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(0, 0, 0))
        );

        // pack sizes the frame from the preferred sizes before any rows exist. Adding rows later
        // does not resize the window, because the table area has a fixed height and scrolls.
        this.pack();
        // A raw List whose elements showData and installCts cast to CertInfo.
        List listInfoCert = LoginForm.certInfoList;

        showData(listInfoCert);
    }

    /**
     * Clears all rows, then adds one row per CertInfo in list order. Any exception, such as a null
     * list, a non-CertInfo element or a null certificate, ends the loop and is logged; rows
     * already added stay in the table. For example, with two entries the first column reads 1 and
     * 2.
     */
    final void showData(List listInfoCert) {
        logger.info("----------------InstallCertForm: START showData cho table---------------");
        try {
            DefaultTableModel dtm = (DefaultTableModel) certTable.getModel();
            // Resetting the row count first makes repeated calls, such as the refresh after
            // installing, replace the rows instead of appending to them.
            dtm.setRowCount(0);
            certTable.getTableHeader().setFont(new Font("Times New Roman", Font.BOLD, 12));
            // One array is reused for every row. This works because DefaultTableModel.addRow
            // copies the array's values into a new row vector.
            Object[] rowData = new Object[5];
            for (int i = 0; i < listInfoCert.size(); i++) {
                BigInteger serialNumber = ((CertInfo) listInfoCert.get(i)).certificate.getSerialNumber();
                String commonName = SendCsrForm.getCommonName(((CertInfo) listInfoCert.get(i)).certificate);

                rowData[0] = i + 1;
                rowData[1] = commonName;
                // BigInteger.toString(16) gives lowercase hex without leading zeros, so serial
                // 4096 shows as "1000" and 255 as "ff". installCts builds the serials in its
                // prompt the same way.
                rowData[2] = serialNumber.toString(16);
                Date validTo = ((CertInfo) listInfoCert.get(i)).certificate.getNotAfter();

                // The pattern gives day, month and four-digit year separated by dashes. It is
                // formatted in the JVM's default time zone.
                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                String dateFormatted = formatter.format(validTo);
                rowData[3] = dateFormatted;

                rowData[4] = ((CertInfo) listInfoCert.get(i)).eligible;

                dtm.addRow(rowData);
                logger.info("-----InstallCertForm: rowData=" + rowData[0] + "," + rowData[1] + "," + rowData[2] + ","
                        + rowData[3] + "," + rowData[4]);
            }

        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        logger.info("----------------InstallCertForm: End showData cho table---------------");
    }

    /**
     * Reports an import outcome to the server by sending the certificate content and a status from
     * ImportStatus through BccsClient.requestToolOffsetCert. The reply counts as a success only
     * when its error code equals ResponseCode.SUCCESS_TOOL_00.code. Any other reply is logged with
     * its code and description wrapped at 60 characters. Exceptions are caught and logged, never
     * thrown, so the calling import flow goes on whatever the server answers.
     */
    static void updateImportStatus(String certContent, Long status) {
        logger.info("----------------InstallCertForm: START updateStatusImportCertBCCSWs ---------------");
        String isdn = "";
        try {
            RequestToolOffsetCertResponse response = BccsClient.requestToolOffsetCert(isdn, certContent, status);
            if (response != null && response.getErrorCode() != null && ResponseCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) {
                logger.info("Cập nhật trạng thái cài đặt CTS thành công");
            } else {
                logger.info("Cập nhật trạng thái cài đặt CTS không thành công"
                        + "\n- Mã lỗi: " + WordUtils.wrap(response.getErrorCode(), 60)
                        + "\n- Mô tả lỗi: " + WordUtils.wrap(response.getDescription(), 60));
            }
        } catch (Exception ex) {
            logger.error("Có lỗi xảy ra trong quá trình cập nhật trạng thái cài đặt CTS với BCCS", ex);
        }
    }


    /**
     * Chooses the Nimbus look and feel when it is installed and keeps the default otherwise. Any
     * failure in setting it is logged, and startup continues.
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
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The window itself is built by the launcher on the AWT event thread, as Swing components
        // must be.
        java.awt.EventQueue.invokeLater(new InstallCertFormLauncher());
    }

    /**
     * Releases the window's resources first, then hands shutdown to ToolCapCtsBCCS.
     */
    void formWindowClosing(WindowEvent evt) {
        dispose();
        ToolCapCtsBCCS.exitApplication();
    }

    void installCtsLabelMouseMoved(MouseEvent evt) {
        installCtsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * The waiting dialog brackets the whole install run, which happens synchronously inside this
     * handler. It is hidden only after installCts returns.
     */
    void installCtsLabelMouseClicked(MouseEvent evt) {
        logger.info("----------------InstallCertForm: START installCTSLabelMouseClicked ---------------");
        toolService.showWaitingDialog();
        installCts();
        toolService.hideWaitingDialog();
        logger.info("----------------InstallCertForm: END installCTSLabelMouseClicked ---------------");
    }

    /**
     * Reads the shared list, refreshes the status flags, and stops if a newer version exists or
     * the service is inactive. Otherwise it offers to install every certificate whose status code
     * is "5" or "6", imports each one if the user agrees, and finally reloads the list and checks
     * the flags again.
     */
    private void installCts() {
        List listInfoCert = LoginForm.certInfoList;
        logger.info("----------------InstallCertForm: START installCTS: list size=" + listInfoCert.size());
        try {
            // The flags read next are static fields on ToolCapCtsBCCS. If this check throws, the
            // error is logged and the flags are read as they stand.
            toolService.checkCertificates(listInfoCert);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (!ToolCapCtsBCCS.versionOk) {
            logger.info("LOGINForm:loginAction: He thong co phien ban moi");
            toolService.createVersionDialog();
            toolService.showVersionDialog();
            // With a newer version available, this form is hidden after the version dialog is
            // shown, and nothing is installed.
            setVisible(false);
        } else if (!ToolCapCtsBCCS.toolActive) {
            toolService.showMessage("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút");
            logger.info("LOGINForm:loginAction: He thong dang nang cap");
            setVisible(false);
        } else if (ToolCapCtsBCCS.versionOk && ToolCapCtsBCCS.toolActive) {
            // Collects the ready certificates together with their hex serials, which are listed in
            // the confirmation prompt. For example, two ready certificates with serials 1a and 2b
            // give the count 2 and the text "1a, 2b".
            List<CertInfo> listCanInstall = new ArrayList<>();
            List<String> listSerial = new ArrayList<>();
            for (CertInfo certInfo : (List<CertInfo>) listInfoCert) {
                // only certificates in status 5 or 6 are ready to be installed
                if (!"5".equals(certInfo.statusCode) && !"6".equals(certInfo.statusCode)) {
                    continue;
                }
                listCanInstall.add(certInfo);
                listSerial.add(certInfo.certificate.getSerialNumber().toString(16));
            }
            logger.info("---InstallCertForm:installCTS:listCanInstall size=" + listCanInstall.size());
            if (listCanInstall.size() > 0) {
                Object[] options = {"Hủy", "Đồng ý"};
                // The options array sets the button order: index 0 cancels and index 1 accepts,
                // and accept is preselected. showOptionDialog returns the chosen index, or
                // CLOSED_OPTION if the dialog is dismissed. The null parent centres the dialog on
                // the screen.
                int choice = JOptionPane.showOptionDialog(null,
                        "Hiện tại USB có " + listCanInstall.size() + " chứng thư số " + StringUtils.join(listSerial, ", ")
                                + " đã được cấp bù thành công\nQuý khách có chắc chắn cài đặt chứng thư số?",
                        "Xác nhận", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
                // proceed unless the user picked cancel (index 0) or closed the dialog
                if (choice != 0 && choice != JOptionPane.CLOSED_OPTION) {
                    toolService.showWaitingDialog();
                    for (CertInfo certInfo : listCanInstall) {
                        // importCertAction reads the certificate from toolService.certContent, so
                        // this field must be set before each call. Each pass overwrites the value
                        // left by the one before.
                        toolService.certContent = certInfo.newCert;
                        toolService.requestCode = certInfo.challenge;
                        importCertAction();
                    }
                    toolService.hideWaitingDialog();
                }
            } else {
                // Shown when the list has no certificate in status "5" or "6", meaning nothing is
                // ready to install yet.
                toolService.showMessage("Hệ thống đang thực hiện cấp chứng thư số.\nQuý khách vui lòng trở lại sau khi có tin nhắn thông báo thành công.");
            }
            // The reload runs whether the user confirmed, cancelled or had nothing to install. It
            // fetches the list again through the login form.
            try {
                List lstNew = toolService.loginForm.getCertCustInfoList();
                // Replaces the shared static list, so later clicks and any new InstallCertForm
                // work from the reloaded data.
                LoginForm.certInfoList = lstNew;
                logger.info("---InstallCertForm:installCTS:Danh sách sau khi cài đặt CTS lstNew size=" + lstNew.size());
                toolService.checkCertificates(lstNew);
                if (!ToolCapCtsBCCS.versionOk) {
                    logger.info("LOGINForm:loginAction: He thong co phien ban moi");
                    toolService.createVersionDialog();
                    toolService.showVersionDialog();
                    setVisible(false);
                } else if (!ToolCapCtsBCCS.toolActive) {
                    toolService.showMessage("Hệ thống đang thực hiện nâng cấp. Quý khách vui lòng trở lại sau ít phút");
                    logger.info("LOGINForm:loginAction: He thong dang nang cap");
                } else {
                    // The table is refreshed only when both flags are still true after the reload.
                    showData(lstNew);
                }
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(InstallCertForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        logger.info("----------------InstallCertForm: END installCTS ---------------");
    }

    /**
     * Imports the certificate held in toolService.certContent onto the token and reports the
     * outcome through updateImportStatus. ToolException maps to IMPORT_ERROR and
     * CertificateException to CERT_ERROR. Provider, file, token, algorithm or attribute failures
     * map to TOKEN_ERROR. A failure returns early, so no success message is shown and SUCCESS is
     * never sent for that certificate; the calling loop still goes on with the next one.
     */
    private void importCertAction() {
        logger.info("----------------InstallCertForm: START importCertAction ---------------");
        String certContent = toolService.certContent;
        try {
            logger.info("----------------InstallCertForm: importCertAction : importCertificate--");
            // Writes the certificate onto the token. Each checked exception type it throws selects
            // the status reported in the matching catch block below.
            TokenManager.importCertificate(certContent);
        } catch (ToolException ex) {
            logger.error(ex.getMessage(), ex);
            logger.info("importCertificate: update status import cts to bccs:status= " + ImportStatus.IMPORT_ERROR);
            updateImportStatus(certContent, ImportStatus.IMPORT_ERROR);
            // The error dialog is queued on the event thread rather than shown here. The 500 ms
            // sleep after it delays the return to the install loop.
            SwingUtilities.invokeLater(new InstallCertKeyNotFoundTask(this));
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return;
        } catch (CertificateException ex) {
            logger.error(ex.getMessage(), ex);
            logger.info("importCertificate: update status import cts to bccs:status= " + ImportStatus.CERT_ERROR);
            updateImportStatus(certContent, ImportStatus.CERT_ERROR);
            SwingUtilities.invokeLater(new InstallCertErrorTask(this));
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return;
        } catch (NoSuchProviderException | FileNotFoundException | TokenException | NoSuchAlgorithmException | UnsupportedAttributeException ex) {
            logger.error(ex.getMessage(), ex);
            updateImportStatus(certContent, ImportStatus.TOKEN_ERROR);
            logger.info("importCertificate: update status import cts to bccs:status= " + ImportStatus.TOKEN_ERROR);
            SwingUtilities.invokeLater(new InstallCertFailureTask(this));
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return;
        }
        logger.info("Hoàn thành cài đặt chứng thư số...");
        // The serial in the success message is parsed again from toolService.certContent and
        // printed in hex, matching the format of the table and the prompt.
        toolService.showMessage("Cài đặt chứng thư số thành công.\n Serial chứng thư số mới là: "
                + ToolCapCtsBCCS.parseCertificate(toolService.certContent).getSerialNumber().toString(16) + ".");
        // SUCCESS is sent only after the success message has been shown. Each failure path above
        // reports its own status instead and returns before reaching this line.
        updateImportStatus(certContent, ImportStatus.SUCCESS);
        logger.info("importCertificate: update status import cts to bccs:status= " + ImportStatus.SUCCESS);
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        logger.info("----------------InstallCertForm: end importCertAction ---------------");
    }

    void certTableMouseClicked(MouseEvent evt) {
    }

    void backLabelMouseMoved(MouseEvent evt) {
        backLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Switches back to the send-CSR form through toolService, then hides this form. The waiting
     * dialog covers the switch.
     */
    void backLabelMouseClicked(MouseEvent evt) {
        logger.info("----------------InstallCertForm: START backLabelMouseClicked ---------------");
        toolService.showWaitingDialog();
        toolService.showSendCsrForm();
        setVisible(false);
        toolService.hideWaitingDialog();
        logger.info("----------------InstallCertForm: END backLabelMouseClicked ---------------");
    }

    void guideLinkLabelMouseMoved(MouseEvent evt) {
        guideLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Opens the guide page in the system's default browser. A malformed address or an I/O failure
     * is only logged, and the form stays as it is.
     */
    void guideLinkLabelMouseClicked(MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI("http://example-sign.example/tin-tuc/thong-bao-cap-nhat-thoi-han-chu-ky-so"));
        } catch (URISyntaxException | IOException ex) {
            logger.error(ex);
        }
    }

}
