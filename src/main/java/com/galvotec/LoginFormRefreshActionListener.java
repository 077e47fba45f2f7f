package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions of the refresh button to the form's refreshButtonActionPerformed.
 */
final class LoginFormRefreshActionListener implements ActionListener {
	
	/** The login form. */
	private LoginForm loginForm;

	/**
	 * Instantiates a new login form refresh action listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormRefreshActionListener(final LoginForm loginForm) {
		this.loginForm = loginForm;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt) {
		// Same as LoginFormStartOsActionListener but calls refreshButtonActionPerformed. A source gets this
		// listener only if it needs the second handler.
		this.loginForm.refreshButtonActionPerformed(evt);
	}
}
