package com.galvotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the login form.
 */
final class LoginFormStartOsActionListener implements ActionListener {
	
	/** The login form. */
	private LoginForm loginForm;

	/**
	 * Instantiates a new login form start OS action listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormStartOsActionListener(final LoginForm loginForm) {
		this.loginForm = loginForm;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt) {
		// Delegates straight to the form, so the handler logic stays in LoginForm. Each listener
		// instance is bound to one form.
		this.loginForm.startOsCheckBoxActionPerformed(evt);
	}
}
