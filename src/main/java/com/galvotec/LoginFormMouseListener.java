package com.galvotec;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse clicks to the login form.
 */
final class LoginFormMouseListener extends MouseAdapter {
	
	/** The login form. */
	private LoginForm loginForm;
	
	/**
	 * Instantiates a new login form mouse listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormMouseListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void mouseClicked(final MouseEvent evt) {
		// Only clicks are forwarded. Press, release, enter and exit use the adapter's empty
		// methods.
		loginForm.loginButtonMouseClicked(evt);
	}
}
