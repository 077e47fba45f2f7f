package com.galvotec;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key release events to the login form's password field handler.
 */
final class LoginFormKeyListener extends KeyAdapter {
	
	/** The login form. */
	private LoginForm loginForm;

	/**
	 * Instantiates a new login form key listener.
	 *
	 * @param loginForm the login form
	 */
	LoginFormKeyListener(final LoginForm loginForm) {
		super();
		this.loginForm = loginForm;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public final void keyReleased(final KeyEvent evt) {
		// Only key releases are forwarded. Presses and typed keys fall to the adapter's empty
		// methods.
		this.loginForm.pinFieldKeyReleased(evt);
	}
}
