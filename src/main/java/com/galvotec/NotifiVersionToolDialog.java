/*
 * Builds a small non-resizable frame that reports a newer tool version, shows the version string
 * read from ToolCapCtsBCCS.versionToolWindow, and offers two clickable text links. Separate
 * listener classes handle the links. The new-version click listener fills linkParts and linkUrl
 * here from ToolCapCtsBCCS.versionDownloadLink and opens that address. The guide click listener
 * opens a fixed help page, and two hover listeners set a hand cursor on the link labels. On
 * closing, VersionDialogWindowListener disposes the frame and calls exitApplication. main picks
 * Nimbus if installed and queues VersionDialogLauncher, which creates and shows the dialog.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class NotifiVersionToolDialog
extends JFrame {
    /**
     * Static log4j logger that the listener classes also write through.
     */
    static final Logger logger = Logger.getLogger(NotifiVersionToolDialog.class);
    /**
     * Set by the new-version click listener to versionDownloadLink split on ';'.
     */
    String[] linkParts;
    /**
     * Set by the new-version click listener to the split part at index 1, which is the address it
     * opens.
     */
    String linkUrl;
    /**
     * Copied from ToolCapCtsBCCS.versionToolWindow once, at the end of construction; later changes
     * to that static field do not update the label.
     */
    private String version;
    
    public ToolCapCtsBCCS toolCap;
    
    private JPanel contentPanel;
    private JLabel descriptionLabel;
    private JLabel versionTitleLabel;
    private JLabel versionValueLabel;
    private JLabel statusLabel;
    /**
     * Package-private so VersionDialogLinkHoverListener can set its cursor.
     */
    JLabel newVersionLinkLabel;
    /**
     * Package-private so VersionDialogGuideHoverListener can set its cursor.
     */
    JLabel installGuideLinkLabel;
    
    public NotifiVersionToolDialog() {
        contentPanel = new JPanel();
        versionTitleLabel = new JLabel();
        versionValueLabel = new JLabel();
        descriptionLabel = new JLabel();
        newVersionLinkLabel = new JLabel();
        installGuideLinkLabel = new JLabel();
        statusLabel = new JLabel();
        
        // Closing the window exits the JVM; the listener added next does its own cleanup first.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setResizable(false);
        this.addWindowListener(new VersionDialogWindowListener(this));
        
        contentPanel.setBackground(new Color(255, 255, 255));
        contentPanel.setFont(new Font("Times New Roman", 0, 14));
        // The frame layout below passes an explicit preferred size of 472 by 131 for this panel,
        // which takes precedence over this 300 by 300.
        contentPanel.setPreferredSize(new Dimension(300, 300));
        // The second Font argument is the style: 0 plain, 1 bold, 2 italic, so the titles and
        // status are bold and both links are italic.
        versionTitleLabel.setFont(new Font("Tahoma", 1, 13));
        versionTitleLabel.setText("Phiên bản:");
        versionValueLabel.setFont(new Font("Tahoma", 1, 13));
        // Initial text, replaced with the value of versionToolWindow after pack.
        versionValueLabel.setText("2.0");
        descriptionLabel.setFont(new Font("Tahoma", 0, 13));
        descriptionLabel.setText("Quý khách vui lòng vào link sau để thực hiện cập nhật phiên bản mới:");
        newVersionLinkLabel.setFont(new Font("Tahoma", 2, 13));
        newVersionLinkLabel.setForeground(new Color(0, 102, 102));
        newVersionLinkLabel.setText("Link Phiên bản mới");
        // Each link gets a click listener and a motion listener; the motion listeners only set the
        // hand cursor.
        newVersionLinkLabel.addMouseListener(new VersionDialogLinkClickListener(this));
        newVersionLinkLabel.addMouseMotionListener(new VersionDialogLinkHoverListener(this));
        installGuideLinkLabel.setFont(new Font("Tahoma", 2, 13));
        installGuideLinkLabel.setForeground(new Color(0, 102, 102));
        installGuideLinkLabel.setText("Link hướng dẫn cài đặt");
        installGuideLinkLabel.addMouseListener(new VersionDialogGuideClickListener(this));
        installGuideLinkLabel.addMouseMotionListener(new VersionDialogGuideHoverListener(this));
        statusLabel.setFont(new Font("Tahoma", 1, 13));
        statusLabel.setText("Hiện tại hệ thống đã có phiên bản mới. ");

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally there is a 37-pixel left margin, then a trailing-aligned column. The
        // status, version title and version value row ends 41 pixels short of that column's right
        // edge. Below it, a non-resizable group holds the description and the two links, which are
        // 118 and 137 pixels wide, with a stretchable gap that pushes the guide link to the right.
        // At least 39 pixels remain on the right.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(statusLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(versionTitleLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(versionValueLabel)
                        .addGap(41, 41, 41)
                    )
                    .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                            .addComponent(newVersionLinkLabel, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(installGuideLinkLabel, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                        )
                        .addComponent(descriptionLabel)
                    )
                )
                .addContainerGap(39, Short.MAX_VALUE)
            )
        );
        // Vertically the layout has a 25-pixel top margin and the status row aligned on text
        // baselines. An unrelated gap follows, then the description, 18 pixels, and the link row,
        // where the new-version link is fixed at 15 pixels tall. At least 29 pixels remain at the
        // bottom.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabel)
                    .addComponent(versionTitleLabel)
                    .addComponent(versionValueLabel)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(descriptionLabel)
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(newVersionLinkLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .addComponent(installGuideLinkLabel)
                )
                .addContainerGap(29, Short.MAX_VALUE)
            )
        );

        GroupLayout contentWrapperLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentWrapperLayout);
        // The content panel fills the content pane with a preferred width of 472, and vertically
        // with a preferred height of 131.
        contentWrapperLayout.setHorizontalGroup(
            contentWrapperLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
        );
        contentWrapperLayout.setVerticalGroup(
            contentWrapperLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
        );
        // pack runs before the version text is set below, so the frame size is computed from the
        // initial label text and is not recomputed afterwards.
        this.pack();
        
        // Read during construction, so the dialog has to be created after versionToolWindow holds
        // the value to show.
        version = ToolCapCtsBCCS.versionToolWindow;
        versionValueLabel.setText(version);
        logger.info("----------------NotifiVersionToolDialog: versionToolWindow: " + version);
    }

    public static void main(String[] args) {
        try {
            UIManager.LookAndFeelInfo[] installedLookAndFeels;
            // Nimbus is chosen only if it is installed. The failures below are logged through
            // java.util.logging rather than the log4j logger above, and startup continues.
            for (UIManager.LookAndFeelInfo info : installedLookAndFeels = UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(NotifiVersionToolDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(NotifiVersionToolDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(NotifiVersionToolDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(NotifiVersionToolDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Queued after the look and feel is chosen; VersionDialogLauncher creates and shows a new
        // dialog on the event dispatch thread.
        EventQueue.invokeLater(new VersionDialogLauncher());
    }
}
