package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the login form's second action handler.
 */
final class LoginFormSecondActionListener implements ActionListener {
	
	/** The login form. */
	private LoginForm loginForm;

	/**
	 * Instantiates a new login form second action listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormSecondActionListener(final LoginForm loginForm) {
		this.loginForm = loginForm;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt) {
		// Same as LoginFormActionListener but calls refreshButtonActionPerformed. A source gets this
		// listener only if it needs the second handler.
		this.loginForm.refreshButtonActionPerformed(evt);
	}
}
