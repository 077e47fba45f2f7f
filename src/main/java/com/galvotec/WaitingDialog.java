package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * Frame with a busy message and an animated loader. The constructor packs it but never shows it.
 */
public class WaitingDialog extends JFrame {

    private static final Logger log = Logger.getLogger(WaitingDialog.class);
    public ToolCapCtsBCCS ctsTool;
    private JLabel messageLabel;
    private JPanel panel;
    private JLabel loaderLabel;

    /**
     * Creates new form WaitingDialog
     */
    public WaitingDialog() {
        // Khoi tao cac components
        panel = new JPanel();
        messageLabel = new JLabel();
        loaderLabel = new JLabel();

        // Ghi de me thod dong JFrame mac dinh
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Dong form khi nguoi dung an button X
        addWindowListener(new WaitingDialogWindowAdapter(this));

        // Dinh nghia cac style cho panel
        panel.setBackground(new Color(255, 255, 255));
        // Font style 0 is plain and 1 is bold.
        panel.setFont(new Font("Times New Roman", 0, 14)); // NOI18N
        // This does not size the frame, because the content pane fixes the panel at 242 by 181 px.
        panel.setPreferredSize(new Dimension(300, 300));

        // Dinh nghia noi dung message
        messageLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        messageLabel.setText("Hệ thống đang xử lý. ");

        // Dinh nghia ve loader
        loaderLabel.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        loaderLabel.setForeground(new Color(35, 31, 32));
        // Loaded from the classpath. getResource returns null for a missing image, and ImageIcon
        // then throws NullPointerException.
        loaderLabel.setIcon(new ImageIcon(getClass().getResource("/images/Loader.gif")));

        // Dinh nghia layout cho panel
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // The loader is fixed at 194 px wide with at least 38 px after it. The message is pushed
        // right and ends 52 px from the edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(loaderLabel, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE).addContainerGap(38, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(messageLabel).addGap(52, 52, 52)));
        // The growing top gap pushes the message and the fixed 149 px loader to the bottom of the
        // panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(loaderLabel, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)));

        // Pass panel vao contentpane cua form
        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        // A fixed 242 by 181 px, so the packed frame size never depends on the panel's own
        // preferred size.
        layout1.setHorizontalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE));
        layout1.setVerticalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE));

        // Can chinh cac component ve kich thuoc toi uu
        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Nimbus is used when installed. Otherwise the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Failures are logged through java.util.logging and startup continues.
            java.util.logging.Logger.getLogger(WaitingDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(WaitingDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(WaitingDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(WaitingDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        /* Create and display the form */
        EventQueue.invokeLater(new WaitingDialogStarter());
    }

    // An form khi nguoi dung an button X
    void formWindowClosing(WindowEvent evt) {
        // Runs before the default close operation, so EXIT_ON_CLOSE still ends the JVM after
        // hiding.
        setVisible(false);
    }
}
