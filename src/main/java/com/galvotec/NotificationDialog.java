package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * Frame telling the user a newer version exists, with two clickable labels that open a web page in
 * the system browser.
 */
public class NotificationDialog extends JFrame {

    static final Logger LOGGER = Logger.getLogger(NotificationDialog.class);
    private JLabel titleLabel;
    private JLabel contentLabel;
    private JLabel instructionLabel;
    private JPanel panel;
    private JLabel versionLabel;
    JLabel newVersionLinkLabel;
    JLabel guideLinkLabel;

    /**
     * Builds and packs the frame but never shows it, so callers must call setVisible. Closing
     * exits the JVM, after the window listener has run.
     */
    public NotificationDialog() {
        // Khoi tao cac components
        panel = new JPanel();
        titleLabel = new JLabel();
        contentLabel = new JLabel();
        versionLabel = new JLabel();
        instructionLabel = new JLabel();
        newVersionLinkLabel = new JLabel();
        guideLinkLabel = new JLabel();

        // Ghi de me thod dong JFrame mac dinh.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Dong form khi nguoi dung an button X
        addWindowListener(new NotificationWindowListener(this));

        // Thiet lap style cho panel
        panel.setBackground(new Color(255, 255, 255));
        // Font style 0 is Font.PLAIN and 1 is Font.BOLD, here and for each label below.
        panel.setFont(new Font("Times New Roman", 0, 14)); // NOI18N
        // This preferred size does not set the frame size, because the content pane layout gives
        // the panel an explicit 449 px width and a fixed 161 px height.
        panel.setPreferredSize(new Dimension(300, 300));

        // Thiet lap text cho tieu de
        titleLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        titleLabel.setText("Thông báo");

        // Hien thi content
        contentLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        contentLabel.setText("Hiện tại hệ thống đã có phiên bản mới nhất: ");

        // Hien thi thong tin ve phien ban moi nhat.
        versionLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // pack() measures the layout with this text in place. It is replaced later without another
        // pack, so the frame keeps the width this text needed.
        versionLabel.setText("2.0");

        // Huong dan nguoi dung
        instructionLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        instructionLabel.setText("Quý khách vui lòng vào link sau để thực hiện cập nhật phiên bản mới nhất:");

        // Link Phien ban moi
        newVersionLinkLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        newVersionLinkLabel.setForeground(new Color(0, 102, 102));
        newVersionLinkLabel.setText("Link Phiên bản mới");

        // Them mouse listener
        newVersionLinkLabel.addMouseMotionListener(new NotificationVersionLinkHoverListener(this));
        newVersionLinkLabel.addMouseListener(new NotificationVersionLinkClickListener(this));

        // Link huong dan cai dat
        guideLinkLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        guideLinkLabel.setForeground(new Color(0, 102, 102));
        guideLinkLabel.setText("Link hướng dẫn cài đặt");

        // Add mouse listener cho link nay
        guideLinkLabel.addMouseListener(new NotificationGuideLinkClickListener(this));
        guideLinkLabel.addMouseMotionListener(new NotificationGuideLinkHoverListener(this));

        // Khai bao luu tru layout cho panel
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Link row: the preferred gap can grow without limit and pushes the guide link right, to
        // 82 px from the edge. The title sits after a fixed 187 px indent.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(newVersionLinkLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(guideLinkLabel).addGap(82, 82, 82)).addGroup(
                        layout.createSequentialGroup().addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(contentLabel).addGap(37, 37, 37).addComponent(versionLabel)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(instructionLabel)).addGroup(layout.createSequentialGroup().addGap(187, 187, 187).addComponent(titleLabel))).addContainerGap(28, Short.MAX_VALUE)));
        // Top to bottom: title, 18 px, content and version on one baseline, instruction, both
        // links on one baseline, then 38 px. The top gap starts at 23 px and takes any extra
        // height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(23, Short.MAX_VALUE).addComponent(titleLabel).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(contentLabel).addComponent(versionLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(instructionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(newVersionLinkLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE).addComponent(guideLinkLabel)).addGap(38, 38, 38)));

        // Pass panel vao ContentPane cua form
        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        // Width prefers 449 px and may grow, while height stays at 161 px whatever the panel asks
        // for.
        layout1.setHorizontalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE));
        layout1.setVerticalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE));

        // Can chinh lai kich thuoc cho cac component trong form.
        pack();

        // Cap nhat version text
        versionLabel.setText(ToolCapCtsBCCS.versionToolWindow);

        // Ghi log.
        LOGGER.info("----------------NotificationDialog: " + ToolCapCtsBCCS.versionToolWindow);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Nimbus is used when installed. If it is absent the loop just ends and the default
            // look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Look-and-feel failures go to java.util.logging, not the log4j LOGGER, and startup
            // still continues.
            java.util.logging.Logger.getLogger(NotificationDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(NotificationDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(NotificationDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(NotificationDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        /* Create and display the form */
        EventQueue.invokeLater(new NotificationDialogLauncher());
    }

    // An form khi nguoi dung an button X
    void formWindowClosing(WindowEvent evt) {
        // Listeners run before the default close operation, so the frame is hidden and
        // EXIT_ON_CLOSE then still ends the JVM.
        setVisible(false);
    }

    // Doi con tro chuot thanh hinh ban tay khi di qua link phien ban moi
    void newVersionLinkLabelMouseMoved(MouseEvent evt) {
        // A component's cursor shows only while the pointer is over it, so nothing has to restore
        // the default cursor on exit.
        newVersionLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // Mo link phien ban moi (phan thu hai cua versionDownloadLink) tren trinh duyet
    void newVersionLinkLabelMouseClicked(MouseEvent evt) {
        // Desktop.getDesktop() throws UnsupportedOperationException where desktop browsing is
        // unavailable, and a link with fewer than two ';'-parts throws too. Neither is caught here
        // and both reach the event thread.
        try {
            Desktop.getDesktop().browse(new URI(ToolCapCtsBCCS.versionDownloadLink.split(";")[1]));
        } catch (URISyntaxException ex) {
            LOGGER.error(ex);
        } catch (IOException ex) {
            LOGGER.error(ex);
        }
    }

    // Doi con tro chuot thanh hinh ban tay khi di qua link huong dan
    void guideLinkLabelMouseMoved(MouseEvent evt) {
        guideLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // Mo trang huong dan cai dat tren trinh duyet
    void guideLinkLabelMouseClicked(MouseEvent evt) {
        // Same error handling as the new-version link.
        try {
            Desktop.getDesktop().browse(new URI("http://acme-trust.example/ho-tro/huong-dan-cai-dat-cts"));
        } catch (URISyntaxException ex) {
            LOGGER.error(ex);
        } catch (IOException ex) {
            LOGGER.error(ex);
        }
    }
}
