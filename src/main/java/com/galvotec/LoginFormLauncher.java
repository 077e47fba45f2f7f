/*
 * Calls the shared look-and-feel setup, creates a LoginForm, centres it on the screen and shows
 * it, then sets its icon and title.
 */
package com.galvotec;

import com.tool.ToolCapCtsBCCS;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * The Class LoginFormLauncher.
 */
final class LoginFormLauncher implements Runnable {
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
		@Override
		public final void run() {
			ToolCapCtsBCCS.applyLookAndFeel();
			LoginForm cap = new LoginForm();
			// Centralizing the JFrame
			Dimension dim = Toolkit.getDefaultToolkit()
					.getScreenSize();
			// Halving the spare space centres the frame, e.g. a 1080-pixel screen and 400-pixel
			// form give y = 340; an unsized form would put its corner at the centre.
			cap.setLocation(
					(dim.width - cap.getWidth()) / 2,
					(dim.height - cap.getHeight()) / 2);

			cap.setVisible(true);
			cap.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
			cap.setTitle("Phần mềm cấp bù thời hạn chứng thư số ExampleTrust phiên bản 1.0");
		}
	}
