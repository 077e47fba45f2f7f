/*
 * Builds the first guide window: a 647 by 708 frame that stacks a banner image, a body image and a
 * clickable start image, all loaded from the classpath. It also supplies static handlers that
 * receive the form as a parameter. Clicking start asks the shared toolCap object to show the login
 * form and then hides this frame. Closing disposes the frame and ends the application through
 * exitApplication. main picks the Nimbus look when it is installed and then queues a launcher on
 * the event thread.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class GuideForm
extends JFrame {
    private JPanel contentPanel;
    private JPanel bannerPanel;
    private JLabel bannerLabel;
    private JPanel bodyPanel;
    private JLabel bodyLabel;
    private JPanel buttonPanel;
    /**
     * The label that acts as the start button; the static hover handler sets its cursor through
     * the form it receives.
     */
    JLabel startButtonLabel;
    
    /**
     * The constructor never assigns this field, so whoever creates the form sets it afterwards.
     */
    public ToolCapCtsBCCS toolCap;

    public GuideForm() {
        contentPanel = new JPanel();
        bannerPanel = new JPanel();
        bannerLabel = new JLabel();
        bodyPanel = new JPanel();
        bodyLabel = new JLabel();
        buttonPanel = new JPanel();
        startButtonLabel = new JLabel();
        
        // Window listeners receive windowClosing before this default exit takes effect, so the
        // adapter added below gets the event first.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setBackground(new Color(255, 255, 255));
        // Because a preferred size is set on the frame, pack at the end of the constructor sizes
        // it to 647 by 708 whatever the image sizes are; setResizable(false) keeps that size.
        this.setPreferredSize(new Dimension(647, 708));
        this.setResizable(false);
        this.addWindowListener(new GuideFormWindowAdapter(this));
        
        contentPanel.setBackground(new Color(255, 255, 255));
        
        bannerPanel.setBackground(new Color(255, 255, 255));

        // getResource returns null when an image is not on the classpath, and ImageIcon then
        // throws, so all three images must be packaged for the constructor to finish.
        bannerLabel.setIcon(new ImageIcon(getClass().getResource("/images/guide/1-banner.png")));

        GroupLayout bannerPanelLayout = new GroupLayout(bannerPanel);
        bannerPanel.setLayout(bannerPanelLayout);
        bannerPanelLayout.setHorizontalGroup(
            bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bannerLabel)
        );
        bannerPanelLayout.setVerticalGroup(
            bannerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bannerLabel)
        );

        bodyLabel.setIcon(new ImageIcon(getClass().getResource("/images/guide/1-body-guide-resized.png")));
        GroupLayout bodyPanelLayout = new GroupLayout(bodyPanel);
        bodyPanel.setLayout(bodyPanelLayout);
        bodyPanelLayout.setHorizontalGroup(
            bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bodyLabel)
        );
        bodyPanelLayout.setVerticalGroup(
            bodyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bodyLabel)
        );

        buttonPanel.setBackground(new Color(255, 255, 255));

        startButtonLabel.setIcon(new ImageIcon(getClass().getResource("/images/guide/1-button-start-resized.png")));
        // A motion listener receives pointer moves and a mouse listener receives clicks; both are
        // built with this form so they can reach its state.
        startButtonLabel.addMouseMotionListener(new GuideFormMouseMotionListener(this));
        startButtonLabel.addMouseListener(new GuideFormMouseListener(this));
            
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Horizontally the start image follows a fixed 266-pixel gap from the left, and the
        // trailing container gap stretches to absorb any spare width.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGap(266, 266, 266)
                .addComponent(startButtonLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        // Vertically there is a default container gap above the image and a gap of at least 25
        // pixels below it, which may grow.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(startButtonLabel)
                .addContainerGap(25, Short.MAX_VALUE)
            )
        );

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // All three panels can stretch to the content panel's full width, up to Short.MAX_VALUE,
        // and are trailing-aligned.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bannerPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(bodyPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The panels stack top to bottom at their preferred heights with related-component gaps
        // between them, and a growable gap at the bottom takes any extra height.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addComponent(bannerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bodyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content panel keeps its preferred width on the left, and a gap from 0 to
        // Short.MAX_VALUE fills the rest of the frame width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
            )
        );
        // Vertically the content panel fills the frame height except for a fixed 1-pixel gap at
        // the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(1, 1, 1)
            )
        );
        // pack has to follow every layout setup; here it applies the preferred size set above.
        this.pack();
    }

    public static void main(String[] args) {
        try {
            UIManager.LookAndFeelInfo[] installedLookAndFeels;
            // The installed list is searched by display name; if no Nimbus entry exists, the loop
            // ends without change and the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : installedLookAndFeels = UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of these failures is logged at SEVERE, and startup continues with whatever look
            // and feel is current.
            Logger.getLogger(GuideForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GuideForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GuideForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(GuideForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Queued only after the look and feel is chosen, so the launcher runs on the event
        // dispatch thread with that look in place.
        EventQueue.invokeLater(new GuideFormLauncher());
    }

    /**
     * Disposes the frame first, which releases its native window resources, and then hands off to
     * exitApplication for the rest of shutdown.
     */
    static void onWindowClosing(GuideForm form, WindowEvent evt) {
        form.dispose();
        ToolCapCtsBCCS.exitApplication();
    }

    // Change cursor to HAND_CURSOR when hover on the start button
    static void onStartButtonMouseMoved(GuideForm form, MouseEvent evt) {
        // The cursor belongs to the label, so Swing shows it only while the pointer is over the
        // label and uses the default elsewhere; repeated moves just set it again.
        form.startButtonLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * The frame is hidden rather than disposed, once the login screen is shown, so a failure leaves
     * it on screen. toolCap must be non-null here.
     */
    static void onStartButtonMouseClicked(GuideForm form, MouseEvent evt) {
        form.toolCap.showLoginForm();
        // setVisible(false) keeps the frame and its components, unlike dispose in the closing
        // handler, so the same form can be shown again.
        form.setVisible(false);
    }
}
